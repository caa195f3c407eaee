/*
 * Registers the /caravan command tree with Brigadier and carries out each subcommand in a static
 * handler that reads its arguments from the CommandContext and replies through the
 * CommandSourceStack. The handlers fall into three groups. The config editor covers settings, loot
 * tiers and their entries, caravan types and guard kits; it changes the live objects returned by
 * ConfigManager.get() and then calls ConfigManager.save(). Route management reads and writes
 * routes in the server-wide CaravanState, using waypoints collected on a wand item. Spawning and
 * inspection hand off to CaravanManager or read WagonEntity state. Suggestion providers run again
 * on each completion request, so they always reflect the config and routes as they are at that
 * moment.
 */
package com.cynemex.command;

import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.config.ItemSpec;
import com.cynemex.config.LootTierDef;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.entity.WagonEntity;
import com.cynemex.item.CaravanWandItem;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.network.OpenConfigPacket;
import com.cynemex.registry.ModItems;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanRoute;
import com.cynemex.route.CaravanState;
import com.cynemex.route.RouteGenerator;
import com.cynemex.route.VirtualCaravan;
import com.cynemex.spawn.CaravanAlerts;
import com.cynemex.spawn.CaravanManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** {@code /caravan} — spawning, route management and the live config editor. */
public final class CaravanCommand {

    /**
     * Suggests the keys of the route map held by the CaravanState of the source's server. The map
     * is read on every completion request, so a route saved a moment ago is offered at once.
     */
    private static final SuggestionProvider<CommandSourceStack> ROUTE_NAMES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(
                    CaravanState.get(ctx.getSource().m_81377_()).routes().keySet(), builder);

    /**
     * Builds the tier id list afresh on every request, in config order. A tier created with "tier
     * add" is therefore suggested without a reload.
     */
    private static final SuggestionProvider<CommandSourceStack> TIER_IDS = (ctx, builder) -> {
        // A fresh list per call keeps no state between requests and reflects removals as well as
        // additions.
        List<String> ids = new ArrayList<>();
        for (LootTierDef tier : ConfigManager.get().lootTiers) ids.add(tier.id);
        return SharedSuggestionProvider.m_82970_(ids, builder);
    };

    /**
     * Does the same for caravan type ids. Serves "type copy", "type remove", the bare type
     * argument, "spawn" and "sendtype".
     */
    private static final SuggestionProvider<CommandSourceStack> TYPE_IDS = (ctx, builder) -> {
        List<String> ids = new ArrayList<>();
        for (CaravanType type : ConfigManager.get().caravanTypes) ids.add(type.id);
        return SharedSuggestionProvider.m_82970_(ids, builder);
    };

    /**
     * The setting paths accepted by "config get" and "config set" come straight from
     * ConfigManager.paths().
     */
    private static final SuggestionProvider<CommandSourceStack> CONFIG_PATHS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(ConfigManager.paths(), builder);

    /**
     * Offers kit names exactly as stored. requireKit matches names without regard to case, so a
     * player may type a different case from the one suggested.
     */
    private static final SuggestionProvider<CommandSourceStack> KIT_NAMES = (ctx, builder) -> {
        List<String> names = new ArrayList<>();
        for (GuardKit kit : ConfigManager.get().guards.kits) names.add(kit.name);
        return SharedSuggestionProvider.m_82970_(names, builder);
    };

    /**
     * This provider runs while the value argument is being typed, so "path" has already been
     * parsed and can be read here.
     */
    private static final SuggestionProvider<CommandSourceStack> CURRENT_VALUE = (ctx, builder) -> {
        // An unknown path makes getValue return null, and the value argument then gets no
        // suggestion.
        String path = StringArgumentType.getString(ctx, "path");
        String current = ConfigManager.getValue(path);
        // Offers only the setting's current value, which gives the player a starting point to edit
        // instead of typing it from scratch.
        if (current != null) SharedSuggestionProvider.m_82970_(List.of(current), builder);
        // The builder's future is returned on both branches, so completion still answers, possibly
        // with nothing, when the path is unknown.
        return builder.buildFuture();
    };

    /**
     * Suggests one-based positions that match the index argument of "loot <tier> remove", which
     * subtracts one. A tier with three entries suggests "1", "2" and "3".
     */
    private static final SuggestionProvider<CommandSourceStack> LOOT_INDICES = (ctx, builder) -> {
        LootTierDef tier = ConfigManager.tier(StringArgumentType.getString(ctx, "tier"));
        // An unknown tier id gives no suggestions instead of an error; removeLoot reports the bad
        // tier once the command is run.
        if (tier != null) {
            List<String> indices = new ArrayList<>();
            for (int i = 0; i < tier.entries.size(); i++) indices.add(String.valueOf(i + 1));
            SharedSuggestionProvider.m_82970_(indices, builder);
        }
        return builder.buildFuture();
    };

    /**
     * Walks every entity type in the Forge registry and suggests its full namespaced key. Used for
     * the greedy ids argument of "kit <kit> entities".
     */
    private static final SuggestionProvider<CommandSourceStack> ENTITY_IDS = (ctx, builder) -> {
        List<String> ids = new ArrayList<>();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // Types without a registry key are skipped, so no null string reaches the suggestion
            // list.
            if (key != null) ids.add(key.toString());
        }
        return SharedSuggestionProvider.m_82970_(ids, builder);
    };

    /**
     * "food" is not an EquipmentSlot. setKitSlot handles it first, and the other words must match
     * one of the slot names checked in slotByName.
     */
    private static final SuggestionProvider<CommandSourceStack> SLOT_NAMES = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(List.of("mainhand", "offhand", "head", "chest", "legs", "feet", "food"), builder);

    /**
     * Static holder for the command tree and its handlers; it is never instantiated.
     */
    private CaravanCommand() {
    }

    /**
     * Both registrations use the root literal "caravan". Brigadier merges the children of
     * same-named nodes, so "alerts" and the admin subcommands end up as siblings under one node.
     * The merged node keeps the first registration's requirement, so the operator check sits on
     * each admin child rather than on the root.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // alerts: open to everyone.
        dispatcher.register(Commands.m_82127_("caravan")
                .then(Commands.m_82127_("alerts").executes(CaravanCommand::toggleAlerts)));

        // admin tree.
        dispatcher.register(Commands.m_82127_("caravan")
                .then(Commands.m_82127_("wand").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)).executes(CaravanCommand::giveWand))
                .then(routeNode().requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)))
                // --- live config editor ---
                .then(configNode().requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)))
                .then(lootNode().requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)))
                .then(tierNode().requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)))
                .then(Commands.m_82127_("type").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION))
                        .executes(CaravanCommand::listTypes)
                        .then(Commands.m_82127_("list").executes(CaravanCommand::listTypes))
                        .then(Commands.m_82127_("copy")
                                .then(Commands.m_82129_("from", StringArgumentType.word()).suggests(TYPE_IDS)
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(CaravanCommand::copyType))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(TYPE_IDS)
                                        .executes(CaravanCommand::removeType)))
                        .then(Commands.m_82129_("type", StringArgumentType.word()).suggests(TYPE_IDS)
                                .executes(CaravanCommand::showType)))
                .then(kitNode().requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)))
                .then(Commands.m_82127_("info").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)).executes(CaravanCommand::caravanInfo))
                .then(Commands.m_82127_("help").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)).executes(CaravanCommand::help))
                .then(Commands.m_82127_("spawn").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION))
                        .executes(ctx -> spawn(ctx, null, null, null))
                        .then(Commands.m_82129_("route", StringArgumentType.word()).suggests(ROUTE_NAMES)
                                .executes(ctx -> spawn(ctx, StringArgumentType.getString(ctx, "route"), null, null))
                                .then(Commands.m_82129_("tier", StringArgumentType.word()).suggests(TIER_IDS)
                                        .executes(ctx -> spawn(ctx,
                                                StringArgumentType.getString(ctx, "route"),
                                                StringArgumentType.getString(ctx, "tier"), null))
                                        .then(Commands.m_82129_("type", StringArgumentType.word()).suggests(TYPE_IDS)
                                                .executes(ctx -> spawn(ctx,
                                                        StringArgumentType.getString(ctx, "route"),
                                                        StringArgumentType.getString(ctx, "tier"),
                                                        StringArgumentType.getString(ctx, "type")))))))
                .then(Commands.m_82127_("sendtype").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION))
                        .then(Commands.m_82129_("type", StringArgumentType.word()).suggests(TYPE_IDS)
                                .executes(ctx -> spawn(ctx, null, null,
                                        StringArgumentType.getString(ctx, "type")))))
                .then(Commands.m_82127_("simulate").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)).executes(CaravanCommand::spawnSimulated))
                .then(Commands.m_82127_("stop").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)).executes(CaravanCommand::stopAll))
                .then(Commands.m_82127_("list").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION)).executes(CaravanCommand::listActive))
                .then(Commands.m_82127_("next").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION))
                        .executes(CaravanCommand::nextSpawn)
                        .then(Commands.m_82127_("now").executes(CaravanCommand::spawnNow)))
                // lists entity ids in a namespace, for filling guard kits.
                .then(Commands.m_82127_("probe").requires(src -> src.m_6761_(CaravanNetwork.ADMIN_PERMISSION))
                        .then(Commands.m_82129_("namespace", StringArgumentType.word())
                                .executes(CaravanCommand::probe))));
    }

    // ----------------------------------------------------------- config editor

    private static LiteralArgumentBuilder<CommandSourceStack> configNode() {
        // A bare "config" opens the GUI. The value argument of "set" is a greedy string, so a
        // value may contain spaces, and nothing can follow it in the command.
        return Commands.m_82127_("config")
                .executes(CaravanCommand::openConfigGui)
                .then(Commands.m_82127_("reload").executes(CaravanCommand::reloadConfig))
                .then(Commands.m_82127_("save").executes(CaravanCommand::saveConfig))
                .then(Commands.m_82127_("get")
                        .then(Commands.m_82129_("path", StringArgumentType.word()).suggests(CONFIG_PATHS)
                                .executes(CaravanCommand::getSetting)))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("path", StringArgumentType.word()).suggests(CONFIG_PATHS)
                                .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                        .suggests(CURRENT_VALUE)
                                        .executes(CaravanCommand::setSetting))));
    }

    /**
     * Sends the whole current config, serialised to JSON, to the calling player in an
     * OpenConfigPacket. Only a player source has a client to receive it.
     */
    private static int openConfigGui(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        // Console and command-block sources have no player, so they get the player_only message
        // and a result of 0.
        if (player == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.player_only"));
            return 0;
        }
        // The JSON is taken from the live ConfigManager.get() object, so any edit made earlier by
        // command shows up in the GUI even if it was never reloaded from disk.
        CaravanNetwork.toPlayer(player, new OpenConfigPacket(ConfigManager.toJson(ConfigManager.get())));
        return 1;
    }

    /**
     * Loads the config, then resets the warnings tracked by CaravanGuards, so the reset happens
     * against the newly loaded config. The reply gives the number of tiers and kits just loaded.
     */
    private static int reloadConfig(CommandContext<CommandSourceStack> ctx) {
        ConfigManager.load();
        CaravanGuards.resetWarnings();
        // Both counts are read after load(), so they describe the new config, not the one it
        // replaced.
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.reloaded",
                ConfigManager.get().lootTiers.size(),
                ConfigManager.get().guards.kits.size()).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Writes the live config to disk. A false result from save() is reported as save_failed with a
     * result of 0.
     */
    private static int saveConfig(CommandContext<CommandSourceStack> ctx) {
        if (!ConfigManager.save()) {
            ctx.getSource().m_81352_(Component.m_237115_("cynemex.config.save_failed"));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237115_("cynemex.config.saved")
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * A null from getValue means the path names no setting. The reply then echoes the path the
     * player typed inside the no_setting message.
     */
    private static int getSetting(CommandContext<CommandSourceStack> ctx) {
        String path = StringArgumentType.getString(ctx, "path");
        String value = ConfigManager.getValue(path);
        if (value == null) {
            ctx.getSource().m_81352_(Component.m_237110_("cynemex.config.no_setting", path));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.value", path, value), false);
        return 1;
    }

    /**
     * Applies one setting from its path and raw text, then saves. setValue returns null on success
     * or a message that is shown to the player.
     */
    private static int setSetting(CommandContext<CommandSourceStack> ctx) {
        String path = StringArgumentType.getString(ctx, "path");
        String raw = StringArgumentType.getString(ctx, "value");
        // When setValue returns an error, nothing is saved and the failure is reported with both
        // the path and that message.
        String error = ConfigManager.setValue(path, raw);
        if (error != null) {
            ctx.getSource().m_81352_(Component.m_237110_("cynemex.config.set_failed", path, error));
            return 0;
        }
        // Every editor command below writes to disk straight after changing the live ConfigManager
        // objects. There is no separate staging step. A failed write is reported as in saveConfig.
        if (!ConfigManager.save()) {
            ctx.getSource().m_81352_(Component.m_237115_("cynemex.config.save_failed"));
            return 0;
        }
        // The value is read back instead of echoing the raw text, so the reply shows the value as
        // ConfigManager holds it after setValue has processed it.
        String applied = ConfigManager.getValue(path);
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.value", path, applied)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ------------------------------------------------------------- loot editor

    private static LiteralArgumentBuilder<CommandSourceStack> lootNode() {
        // A bare "loot" lists the tiers. "add" with no arguments uses weight 10, count 1 to 1 and
        // chance 1. Weight must be at least 1; min and max must be at least 0 and are given
        // together; chance lies between 0 and 1 and can only follow max.
        return Commands.m_82127_("loot")
                .executes(CaravanCommand::listTiers)
                .then(Commands.m_82129_("tier", StringArgumentType.word()).suggests(TIER_IDS)
                        .executes(CaravanCommand::listLoot)
                        .then(Commands.m_82127_("list").executes(CaravanCommand::listLoot))
                        .then(Commands.m_82127_("clear").executes(CaravanCommand::clearLoot))
                        .then(Commands.m_82127_("add")
                                .executes(ctx -> addLoot(ctx, 10, 1, 1, 1f))
                                .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1))
                                        .executes(ctx -> addLoot(ctx,
                                                IntegerArgumentType.getInteger(ctx, "weight"), 1, 1, 1f))
                                        .then(Commands.m_82129_("min", IntegerArgumentType.integer(0))
                                                .then(Commands.m_82129_("max", IntegerArgumentType.integer(0))
                                                        .executes(ctx -> addLoot(ctx,
                                                                IntegerArgumentType.getInteger(ctx, "weight"),
                                                                IntegerArgumentType.getInteger(ctx, "min"),
                                                                IntegerArgumentType.getInteger(ctx, "max"), 1f))
                                                        .then(Commands.m_82129_("chance", FloatArgumentType.floatArg(0f, 1f))
                                                                .executes(ctx -> addLoot(ctx,
                                                                        IntegerArgumentType.getInteger(ctx, "weight"),
                                                                        IntegerArgumentType.getInteger(ctx, "min"),
                                                                        IntegerArgumentType.getInteger(ctx, "max"),
                                                                        FloatArgumentType.getFloat(ctx, "chance"))))))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(1)).suggests(LOOT_INDICES)
                                        .executes(CaravanCommand::removeLoot))));
    }

    /**
     * A bare "tier" and "tier list" both list the tiers. The id of "add" is free text, while the
     * id of "remove" is suggested from the existing tiers.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> tierNode() {
        return Commands.m_82127_("tier")
                .executes(CaravanCommand::listTiers)
                .then(Commands.m_82127_("list").executes(CaravanCommand::listTiers))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).executes(CaravanCommand::addTier)))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(TIER_IDS)
                                .executes(CaravanCommand::removeTier)));
    }

    // ----------------------------------------------------------------- alerts

    private static int toggleAlerts(CommandContext<CommandSourceStack> ctx) {
        // Alerts are the one subcommand with no permission requirement, but they still need a
        // player, because the mute state is stored per player.
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.player_only"));
            return 0;
        }
        // CaravanAlerts.toggle flips the player's state and returns the new one. True selects the
        // muted message in gray; false selects unmuted in green.
        boolean muted = CaravanAlerts.toggle(player);
        src.m_288197_(() -> Component.m_237115_(muted
                        ? "cynemex.alert.muted" : "cynemex.alert.unmuted")
                .m_130940_(muted ? ChatFormatting.GRAY : ChatFormatting.GREEN), false);
        return 1;
    }

    // --------------------------------------------------------------- type editor

    private static int listTypes(CommandContext<CommandSourceStack> ctx) {
        // Prints a header with the type count, then one line per type in config order. The result
        // is the number of types, which is 0 for an empty list.
        CommandSourceStack src = ctx.getSource();
        List<CaravanType> types = ConfigManager.get().caravanTypes;
        src.m_288197_(() -> Component.m_237110_("cynemex.config.type_header", types.size())
                .m_130940_(ChatFormatting.GOLD), false);
        for (CaravanType type : types) {
            String escort;
            // With no escort entries the type falls back to its per-wagon guard range. For
            // example, min 1 and max 3 prints "1-3 any".
            if (type.escort.isEmpty()) {
                escort = type.minGuardsPerWagon + "-" + type.maxGuardsPerWagon + " any";
            } else {
                // Otherwise each entry is printed as "kit min-max" and the entries are joined with
                // ", ", for example "archers 1-2, spears 0-1".
                StringBuilder sb = new StringBuilder();
                for (CaravanType.EscortEntry entry : type.escort) {
                    // A separator goes in only once something has been written, so the first entry
                    // has no leading comma.
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(entry.kit).append(' ').append(entry.min).append('-').append(entry.max);
                }
                escort = sb.toString();
            }
            src.m_288197_(() -> Component.m_237110_("cynemex.config.type_entry",
                            type.label(), type.id, type.weight, type.wagonCount, escort)
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return types.size();
    }

    /**
     * Copies an existing type under a new id. The source id is looked up as typed, but the new id
     * is lower-cased before the duplicate check and before copyAs, which receives it for both
     * arguments.
     */
    private static int copyType(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CaravanType from = ConfigManager.type(StringArgumentType.getString(ctx, "from"));
        if (from == null) {
            src.m_81352_(Component.m_237110_("cynemex.config.no_type", StringArgumentType.getString(ctx, "from")));
            return 0;
        }
        // Lower-cased with the ROOT locale, so the result does not depend on the server's locale.
        // "Heavy" becomes "heavy".
        String id = StringArgumentType.getString(ctx, "id").toLowerCase(Locale.ROOT);
        // An id that already exists is refused before anything is copied, so the list never gets
        // two entries from this path.
        if (ConfigManager.type(id) != null) {
            src.m_81352_(Component.m_237110_("cynemex.config.type_exists", id));
            return 0;
        }
        // The copy is appended to the end of caravanTypes and saved; the source type is not
        // changed.
        CaravanType copy = from.copyAs(id, id);
        ConfigManager.get().caravanTypes.add(copy);
        ConfigManager.save();
        src.m_288197_(() -> Component.m_237110_("cynemex.config.type_copied", from.label(), id)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Removes a type by id, but never the last remaining one, so this command cannot leave
     * caravanTypes empty.
     */
    private static int removeType(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "id");
        CaravanType type = ConfigManager.type(id);
        if (type == null) {
            src.m_81352_(Component.m_237110_("cynemex.config.no_type", id));
            return 0;
        }
        // Checked after the lookup, so an unknown id is reported as no_type even when only one
        // type exists.
        if (ConfigManager.get().caravanTypes.size() <= 1) {
            src.m_81352_(Component.m_237115_("cynemex.config.last_type"));
            return 0;
        }
        ConfigManager.get().caravanTypes.remove(type);
        ConfigManager.save();
        src.m_288197_(() -> Component.m_237110_("cynemex.config.type_removed", id)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Prints a type's details over several lines: the heading, the wagon figures, the cargo tiers,
     * and then either one escort range or one line per escort entry.
     */
    private static int showType(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "type");
        CaravanType type = ConfigManager.type(id);
        if (type == null) {
            src.m_81352_(Component.m_237110_("cynemex.config.no_type", id));
            return 0;
        }
        src.m_288197_(() -> Component.m_237110_("cynemex.config.type_detail",
                        type.label(), type.id, type.weight).m_130940_(ChatFormatting.GOLD), false);
        src.m_288197_(() -> Component.m_237110_("cynemex.config.type_detail_wagons",
                        type.wagonCount, type.wagonHealth, type.wagonArmor).m_130940_(ChatFormatting.GRAY), false);
        // An empty lootTiers list is shown as "any"; otherwise the tier ids are joined with ", ".
        src.m_288197_(() -> Component.m_237110_("cynemex.config.type_detail_cargo",
                        type.lootTiers.isEmpty() ? "any" : String.join(", ", type.lootTiers))
                .m_130940_(ChatFormatting.GRAY), false);
        // This mirrors listTypes: with no escort entries the generic min and max guards per wagon
        // are shown instead.
        if (type.escort.isEmpty()) {
            src.m_288197_(() -> Component.m_237110_("cynemex.config.type_detail_escort_any",
                            type.minGuardsPerWagon, type.maxGuardsPerWagon).m_130940_(ChatFormatting.GRAY), false);
        } else {
            for (CaravanType.EscortEntry entry : type.escort) {
                src.m_288197_(() -> Component.m_237110_("cynemex.config.type_detail_escort",
                                entry.kit, entry.min, entry.max).m_130940_(ChatFormatting.GRAY), false);
            }
        }
        return 1;
    }

    /**
     * Used both for a bare "loot" and for "tier" and "tier list". The result is the tier count.
     */
    private static int listTiers(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<LootTierDef> tiers = ConfigManager.get().lootTiers;
        src.m_288197_(() -> Component.m_237110_("cynemex.config.tier_header", tiers.size())
                .m_130940_(ChatFormatting.GOLD), false);
        for (LootTierDef tier : tiers) {
            // Each line carries the tier's label, id, weight, number of entries and its min and
            // max stack values.
            src.m_288197_(() -> Component.m_237110_("cynemex.config.tier_entry",
                    tier.label(), tier.id, tier.weight, tier.entries.size(),
                    tier.minStacks, tier.maxStacks), false);
        }
        return tiers.size();
    }

    /**
     * Shared lookup of the "tier" argument. It sends no_tier to the source itself, so callers only
     * need to return 0 when it gives null.
     */
    @Nullable
    private static LootTierDef requireTier(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "tier");
        LootTierDef tier = ConfigManager.tier(id);
        if (tier == null) {
            ctx.getSource().m_81352_(Component.m_237110_("cynemex.config.no_tier", id));
        }
        return tier;
    }

    /**
     * Lists one tier's entries with one-based numbers, the same numbers that "remove" and the
     * LOOT_INDICES suggestions use.
     */
    private static int listLoot(CommandContext<CommandSourceStack> ctx) {
        LootTierDef tier = requireTier(ctx);
        if (tier == null) return 0;
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> Component.m_237110_("cynemex.config.loot_header",
                tier.label(), tier.entries.size()).m_130940_(ChatFormatting.GOLD), false);
        for (int i = 0; i < tier.entries.size(); i++) {
            ItemSpec spec = tier.entries.get(i);
            // A fresh effectively-final local per loop pass is needed because the lambda passed to
            // the source captures it.
            int index = i + 1;
            src.m_288197_(() -> Component.m_237110_("cynemex.config.loot_entry",
                    index, spec.item, spec.min, spec.max, spec.weight, spec.chance)
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return tier.entries.size();
    }

    /**
     * Adds the caller's held item as a loot entry of the named tier. The tier is checked before
     * the player, so a console caller with a bad tier id sees no_tier.
     */
    private static int addLoot(CommandContext<CommandSourceStack> ctx,
                               int weight, int min, int max, float chance) {
        LootTierDef tier = requireTier(ctx);
        if (tier == null) return 0;
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.player_only"));
            return 0;
        }
        ItemStack held = player.m_21205_();
        // An empty hand is refused, since an entry needs an item to build its ItemSpec from.
        if (held.m_41619_()) {
            src.m_81352_(Component.m_237115_("cynemex.config.no_held_item"));
            return 0;
        }
        // The weight argument goes into ItemSpec.of. The count range is overwritten only when min
        // and max are not both 1, so the default call keeps whatever of() set.
        ItemSpec spec = ItemSpec.of(held, weight);
        // Arguments given in the wrong order are put right: min 5 and max 2 store min 2 and max 5.
        if (min != 1 || max != 1) {
            spec.min = Math.min(min, max);
            spec.max = Math.max(min, max);
        }
        // The chance is always written, including the default 1 when it was not given.
        spec.chance = chance;
        // The new entry goes to the end of the list, so it gets the highest one-based index shown
        // by listLoot.
        tier.entries.add(spec);
        ConfigManager.save();
        src.m_288197_(() -> Component.m_237110_("cynemex.config.loot_added",
                held.m_41786_(), tier.label(), spec.weight).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Removes one entry by its one-based index. Brigadier already rejects values below 1, and
     * anything above the entry count is reported as no_loot_entry.
     */
    private static int removeLoot(CommandContext<CommandSourceStack> ctx) {
        LootTierDef tier = requireTier(ctx);
        if (tier == null) return 0;
        // Converts to a zero-based list index: "remove 1" removes entries.get(0).
        int index = IntegerArgumentType.getInteger(ctx, "index") - 1;
        if (index < 0 || index >= tier.entries.size()) {
            ctx.getSource().m_81352_(Component.m_237115_("cynemex.config.no_loot_entry"));
            return 0;
        }
        // The removed spec is kept so that the reply can name its item.
        ItemSpec removed = tier.entries.remove(index);
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.loot_removed",
                removed.item, tier.label()).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Empties a tier's entry list but keeps the tier itself. The result is the number of entries
     * removed, which is 0 if the tier was already empty.
     */
    private static int clearLoot(CommandContext<CommandSourceStack> ctx) {
        LootTierDef tier = requireTier(ctx);
        if (tier == null) return 0;
        // The size is read before clear(), because afterwards it would always be 0.
        int size = tier.entries.size();
        tier.entries.clear();
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.loot_cleared",
                size, tier.label()).m_130940_(ChatFormatting.GREEN), true);
        return size;
    }

    /**
     * Creates a tier whose id is lower-cased first and is also passed as the second constructor
     * argument, along with the fixed values "WHITE" and 10.
     */
    private static int addTier(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id").toLowerCase(Locale.ROOT);
        // An existing id is refused. Because the id is lower-cased first, "Rare" is checked as
        // "rare".
        if (ConfigManager.tier(id) != null) {
            ctx.getSource().m_81352_(Component.m_237110_("cynemex.config.tier_exists", id));
            return 0;
        }
        ConfigManager.get().lootTiers.add(new LootTierDef(id, id, "WHITE", 10));
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.tier_added", id)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Removes a tier by its id as typed, but never the last remaining tier, so lootTiers cannot be
     * emptied this way.
     */
    private static int removeTier(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        LootTierDef tier = ConfigManager.tier(id);
        if (tier == null) {
            ctx.getSource().m_81352_(Component.m_237110_("cynemex.config.no_tier", id));
            return 0;
        }
        // Like removeType, an unknown id is reported before the last-tier rule is checked.
        if (ConfigManager.get().lootTiers.size() <= 1) {
            ctx.getSource().m_81352_(Component.m_237115_("cynemex.config.last_tier"));
            return 0;
        }
        ConfigManager.get().lootTiers.remove(tier);
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.tier_removed", id)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ---------------------------------------------------------------- kit editor

    private static LiteralArgumentBuilder<CommandSourceStack> kitNode() {
        // Brigadier prefers a literal child that matches the input, so the words "list" and "add"
        // reach those literals and are never read as the kit argument. The ids argument is greedy,
        // so it takes the rest of the line.
        return Commands.m_82127_("kit")
                .executes(CaravanCommand::listKits)
                .then(Commands.m_82127_("list").executes(CaravanCommand::listKits))
                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).executes(CaravanCommand::addKit)))
                .then(Commands.m_82129_("kit", StringArgumentType.word()).suggests(KIT_NAMES)
                        .executes(CaravanCommand::showKit)
                        .then(Commands.m_82127_("remove").executes(CaravanCommand::removeKit))
                        .then(Commands.m_82127_("gear")
                                .then(Commands.m_82129_("slot", StringArgumentType.word()).suggests(SLOT_NAMES)
                                        .executes(CaravanCommand::setKitSlot)))
                        .then(Commands.m_82127_("entities")
                                .then(Commands.m_82129_("ids", StringArgumentType.greedyString())
                                        .suggests(ENTITY_IDS)
                                        .executes(CaravanCommand::setKitEntities))));
    }

    /**
     * Lists the kits with one-based numbers, their weights and their entity ids joined with ", ".
     * The result is the kit count.
     */
    private static int listKits(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<GuardKit> kits = ConfigManager.get().guards.kits;
        src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_header", kits.size())
                .m_130940_(ChatFormatting.GOLD), false);
        for (int i = 0; i < kits.size(); i++) {
            GuardKit kit = kits.get(i);
            int index = i + 1;
            src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_entry",
                    index, kit.name, kit.weight, String.join(", ", kit.entities))
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return kits.size();
    }

    /**
     * Finds the first kit whose name equals the "kit" argument, ignoring case. addKit does not
     * check for duplicates, so when two kits share a name, the one earlier in the list is always
     * the one found.
     */
    @Nullable
    private static GuardKit requireKit(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "kit");
        for (GuardKit kit : ConfigManager.get().guards.kits) {
            // Kits with a null name are skipped instead of causing an exception in
            // equalsIgnoreCase.
            if (kit.name != null && kit.name.equalsIgnoreCase(name)) return kit;
        }
        // Reached only when no kit matched. The error is sent here, so callers just return 0 on
        // null.
        ctx.getSource().m_81352_(Component.m_237110_("cynemex.config.no_kit_named", name));
        return null;
    }

    /**
     * Prints one line for every EquipmentSlot value and then one line for food, all with the same
     * slot message key.
     */
    private static int showKit(CommandContext<CommandSourceStack> ctx) {
        GuardKit kit = requireKit(ctx);
        if (kit == null) return 0;
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_detail_header",
                kit.name, kit.weight).m_130940_(ChatFormatting.GOLD), false);
        src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_detail_entities",
                String.join(", ", kit.entities)).m_130940_(ChatFormatting.GRAY), false);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemSpec spec = kit.slot(slot);
            // A slot with no spec, or with an empty spec, is shown as "-" instead of an item id.
            String shown = spec == null || spec.isEmpty() ? "-" : spec.item;
            src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_detail_slot",
                    slot.m_20751_(), shown).m_130940_(ChatFormatting.GRAY), false);
        }
        // Food is stored apart from the equipment slots, so it is formatted here with the same "-"
        // rule.
        String food = kit.food == null || kit.food.isEmpty() ? "-" : kit.food.item;
        src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_detail_slot",
                "food", food).m_130940_(ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * Creates a kit with the name exactly as typed (not lower-cased) and weight 10, and calls
     * normalise() on it before appending. No duplicate check is made, so two kits can end up with
     * the same name.
     */
    private static int addKit(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        GuardKit kit = new GuardKit(name, 10);
        kit.normalise();
        ConfigManager.get().guards.kits.add(kit);
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.kit_added", kit.name)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Removes the kit found by requireKit, so when names repeat it is the first match that goes.
     */
    private static int removeKit(CommandContext<CommandSourceStack> ctx) {
        GuardKit kit = requireKit(ctx);
        if (kit == null) return 0;
        ConfigManager.get().guards.kits.remove(kit);
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.kit_removed", kit.name)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Sets one equipment slot, or food, from the caller's held item. The kit is checked first,
     * then the player, then the slot name.
     */
    private static int setKitSlot(CommandContext<CommandSourceStack> ctx) {
        GuardKit kit = requireKit(ctx);
        if (kit == null) return 0;
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.player_only"));
            return 0;
        }
        // Lower-cased so that "food" matches whatever case was typed; slotByName ignores case
        // anyway.
        String slotName = StringArgumentType.getString(ctx, "slot").toLowerCase(Locale.ROOT);
        ItemStack held = player.m_21205_();
        // An empty hand stores a blank ItemSpec, which clears the slot; showKit then prints it as
        // "-". A held item is stored with weight 1.
        ItemSpec spec = held.m_41619_() ? new ItemSpec() : ItemSpec.of(held, 1);

        // Food is not an EquipmentSlot, so it must be tested before slotByName, which would
        // otherwise reject it.
        if ("food".equals(slotName)) {
            kit.food = spec;
        } else {
            EquipmentSlot slot = slotByName(slotName);
            if (slot == null) {
                src.m_81352_(Component.m_237110_("cynemex.config.no_slot", slotName));
                return 0;
            }
            // Nothing has been changed by the time an unknown slot name is rejected, so the
            // failure path leaves the kit untouched.
            kit.setSlot(slot, spec);
        }
        // Saved only after a valid slot or food has been assigned.
        ConfigManager.save();
        src.m_288197_(() -> Component.m_237110_("cynemex.config.kit_slot_set",
                slotName, kit.name,
                held.m_41619_() ? Component.m_237115_("cynemex.config.nothing") : held.m_41786_())
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Finds the EquipmentSlot whose reported name equals the given text, ignoring case, or returns
     * null when none does.
     */
    @Nullable
    private static EquipmentSlot slotByName(String name) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20751_().equalsIgnoreCase(name)) return slot;
        }
        return null;
    }

    /**
     * Replaces the kit's whole entity list with the ids parsed from the greedy argument, and
     * returns how many were stored.
     */
    private static int setKitEntities(CommandContext<CommandSourceStack> ctx) {
        GuardKit kit = requireKit(ctx);
        if (kit == null) return 0;
        List<String> ids = new ArrayList<>();
        // Splits on any run of commas and whitespace: "mod:a, mod:b  mod:c" gives three ids. A
        // leading separator produces an empty first token, which the blank check drops.
        for (String id : StringArgumentType.getString(ctx, "ids").split("[,\\s]+")) {
            if (!id.isBlank()) ids.add(id.trim());
        }
        // The ids are stored as typed. They are not checked against the entity registry, so the
        // probe and ENTITY_IDS suggestions are how a player finds valid ones.
        kit.entities = ids;
        ConfigManager.save();
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.config.kit_entities_set",
                kit.name, String.join(", ", ids)).m_130940_(ChatFormatting.GREEN), true);
        return ids.size();
    }

    // ------------------------------------------------------- routes & spawning

    private static LiteralArgumentBuilder<CommandSourceStack> routeNode() {
        // Route subcommands. "save" takes a free-text name, while "info", "show" and "delete"
        // suggest the names already saved.
        return Commands.m_82127_("route")
                .then(Commands.m_82127_("save")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).executes(CaravanCommand::saveRoute)))
                .then(Commands.m_82127_("list").executes(CaravanCommand::listRoutes))
                .then(Commands.m_82127_("info")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(ROUTE_NAMES)
                                .executes(CaravanCommand::routeInfo)))
                .then(Commands.m_82127_("show")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(ROUTE_NAMES)
                                .executes(CaravanCommand::showRoute)))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(ROUTE_NAMES)
                                .executes(CaravanCommand::deleteRoute)));
    }

    /**
     * Adds a new caravan wand to the caller's inventory. A wand is needed to collect waypoints
     * before "route save".
     */
    private static int giveWand(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.player_only"));
            return 0;
        }
        player.m_150109_().m_150079_(new ItemStack(ModItems.CARAVAN_WAND.get()));
        src.m_288197_(() -> Component.m_237115_("cynemex.command.wand_given"), false);
        return 1;
    }

    /**
     * Turns the waypoints held on the caller's wand into a named route in CaravanState, passes
     * that name to a bound merchant master if one is found, and then wipes the wand.
     */
    private static int saveRoute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.player_only"));
            return 0;
        }

        // The first wand found in the inventory is used, so with several wands only that one is
        // read and cleared.
        ItemStack wand = findWand(player);
        if (wand.m_41619_()) {
            src.m_81352_(Component.m_237115_("cynemex.command.no_wand"));
            return 0;
        }
        List<BlockPos> waypoints = CaravanWandItem.waypoints(wand);
        // A route needs a start and an end. This is also why listRoutes can safely read the first
        // and last waypoints of routes saved here.
        if (waypoints.size() < 2) {
            src.m_81352_(Component.m_237115_("cynemex.command.route_too_short"));
            return 0;
        }

        // Route names are stored lower-cased with the ROOT locale: "Coast" is saved as "coast".
        String name = StringArgumentType.getString(ctx, "name").toLowerCase(Locale.ROOT);
        // An empty dimension string on the wand falls back to the dimension of the level the
        // player is in when saving; otherwise the string is parsed as a resource location for a
        // level key.
        String dimStr = CaravanWandItem.dimension(wand);
        ResourceLocation dimId = dimStr.isEmpty() ? null : ResourceLocation.m_135820_(dimStr);
        ResourceKey<Level> dim = dimId == null
                ? player.m_9236_().m_46472_()
                : ResourceKey.m_135785_(Registries.f_256858_, dimId);

        CaravanState state = CaravanState.get(src.m_81377_());
        state.putRoute(new CaravanRoute(name, dim, waypoints));

        // If the wand is bound to a master, give that master the saved route.
        UUID masterId = CaravanWandItem.boundMaster(wand);
        // The master's UUID is looked up only in the player's current level. A master in another
        // dimension, or one that cannot be found there, is silently not updated.
        if (masterId != null && player.m_9236_() instanceof ServerLevel lvl
                && lvl.m_8791_(masterId) instanceof MerchantMasterEntity master) {
            master.setRouteName(name);
            src.m_288197_(() -> Component.m_237110_("cynemex.master.route_set",
                    master.getTitle(), name).m_130940_(ChatFormatting.GREEN), true);
        }
        // Both the master binding and the waypoints are cleared whether or not a master was found,
        // so the next route starts from a blank wand.
        CaravanWandItem.clearMaster(wand);
        CaravanWandItem.clear(wand);

        int count = waypoints.size();
        src.m_288197_(() -> Component.m_237110_("cynemex.command.route_saved",
                name, count).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Scans the player's inventory list and returns the first stack that is a caravan wand. It
     * returns the shared empty stack instead of null, so callers test for emptiness.
     */
    private static ItemStack findWand(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.CARAVAN_WAND.get())) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Lists every saved route with its waypoint count, its dimension id and the short form of its
     * first and last positions. The result is the route count, or 0 with a message when there are
     * none.
     */
    private static int listRoutes(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CaravanState state = CaravanState.get(src.m_81377_());
        if (state.routes().isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("cynemex.command.no_routes"), false);
            return 0;
        }
        src.m_288197_(() -> Component.m_237110_("cynemex.command.route_list_header",
                state.routes().size()).m_130940_(ChatFormatting.GOLD), false);
        for (CaravanRoute route : state.routes().values()) {
            // Both reads assume a non-empty waypoint list, which saveRoute guarantees by refusing
            // fewer than two points.
            BlockPos first = route.waypoints().get(0);
            BlockPos last = route.waypoints().get(route.waypoints().size() - 1);
            src.m_288197_(() -> Component.m_237110_("cynemex.command.route_list_entry",
                    route.name(), route.waypoints().size(),
                    route.dimension().m_135782_().toString(),
                    first.m_123344_(), last.m_123344_()).m_130940_(ChatFormatting.GRAY), false);
        }
        return state.routes().size();
    }

    /**
     * Lists a single route's waypoints with one-based numbers and x, y, z coordinates. It reuses
     * the list header with a count of 1.
     */
    private static int routeInfo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CaravanState state = CaravanState.get(src.m_81377_());
        CaravanRoute route = state.route(StringArgumentType.getString(ctx, "name"));
        if (route == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.route_missing"));
            return 0;
        }
        // The route-list header is reused with a fixed count of 1, since exactly one route is
        // being shown.
        src.m_288197_(() -> Component.m_237110_("cynemex.command.route_list_header", 1)
                .m_130940_(ChatFormatting.GOLD), false);
        List<BlockPos> waypoints = route.waypoints();
        for (int i = 0; i < waypoints.size(); i++) {
            BlockPos pos = waypoints.get(i);
            int index = i + 1;
            src.m_288197_(() -> Component.m_237110_("cynemex.wand.entry",
                            index, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                    .m_130940_(ChatFormatting.GRAY), false);
        }
        return waypoints.size();
    }

    /**
     * Deletes a route by the name as typed. removeRoute returning false is reported as
     * route_missing.
     */
    private static int deleteRoute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name");
        CaravanState state = CaravanState.get(src.m_81377_());
        if (!state.removeRoute(name)) {
            src.m_81352_(Component.m_237115_("cynemex.command.route_missing"));
            return 0;
        }
        src.m_288197_(() -> Component.m_237110_("cynemex.command.route_deleted", name), true);
        return 1;
    }

    /**
     * Draws a route with particles in its own dimension. The stored waypoints are first expanded
     * by RouteGenerator.densify, so the gaps between them are filled too.
     */
    private static int showRoute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CaravanState state = CaravanState.get(src.m_81377_());
        CaravanRoute route = state.route(StringArgumentType.getString(ctx, "name"));
        if (route == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.route_missing"));
            return 0;
        }
        ServerLevel level = src.m_81377_().m_129880_(route.dimension());
        // A route whose dimension is not loaded on the server gets the same route_missing message
        // as an unknown name.
        if (level == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.route_missing"));
            return 0;
        }
        List<BlockPos> dense = RouteGenerator.densify(level, route.waypoints());
        for (BlockPos pos : dense) {
            // Each point is offset by 0.5 on x and z to sit in the centre of the block, and by 1.0
            // on y to rise above it.
            level.m_8767_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                    6, 0.2, 0.6, 0.2, 0.0);
        }
        src.m_288197_(() -> Component.m_237110_("cynemex.command.route_shown", dense.size()), false);
        // The result is the number of densified points, not the number of stored waypoints.
        return dense.size();
    }

    /**
     * Shared by "spawn" (with 0 to 3 arguments) and "sendtype" (type only). Any argument left out
     * is passed on to CaravanManager.spawnCaravan as null.
     */
    private static int spawn(CommandContext<CommandSourceStack> ctx,
                             @Nullable String routeName, @Nullable String tierId, @Nullable String typeId) {
        CommandSourceStack src = ctx.getSource();
        CaravanState state = CaravanState.get(src.m_81377_());

        CaravanRoute route = null;
        // The default level is the source's own level. It is replaced only when a route is named
        // and that route's dimension is loaded.
        ServerLevel level = src.m_81372_();
        if (routeName != null) {
            route = state.route(routeName);
            if (route == null) {
                src.m_81352_(Component.m_237115_("cynemex.command.route_missing"));
                return 0;
            }
            ServerLevel routeLevel = src.m_81377_().m_129880_(route.dimension());
            // If the route's dimension is not loaded, the caravan is still spawned, but in the
            // source's level.
            if (routeLevel != null) level = routeLevel;
        }

        // Tier and type ids are checked before anything is spawned, so a bad id never leaves a
        // part-built caravan.
        if (tierId != null && ConfigManager.tier(tierId) == null) {
            src.m_81352_(Component.m_237110_("cynemex.config.no_tier", tierId));
            return 0;
        }

        // The caller's position is handed to spawnCaravan as the "around" location.
        BlockPos around = BlockPos.m_274446_(src.m_81371_());
        if (typeId != null && ConfigManager.type(typeId) == null) {
            src.m_81352_(Component.m_237110_("cynemex.config.no_type", typeId));
            return 0;
        }
        // A null wagon means CaravanManager could not spawn the caravan; the reason is not passed
        // back here.
        WagonEntity wagon = CaravanManager.spawnCaravan(level, route, tierId, around, typeId);
        if (wagon == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.spawn_failed"));
            return 0;
        }

        // The reply reports where the wagon actually ended up, which may differ from the caller's
        // own position.
        BlockPos pos = wagon.m_20183_();
        src.m_288197_(() -> Component.m_237110_("cynemex.command.spawned",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Asks CaravanManager to start a simulated caravan near the caller. The reply gives the total
     * simulated count afterwards, not just the one that was added.
     */
    private static int spawnSimulated(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        BlockPos around = BlockPos.m_274446_(src.m_81371_());
        if (!CaravanManager.spawnSimulated(src.m_81372_(), around)) {
            src.m_81352_(Component.m_237115_("cynemex.command.spawn_failed"));
            return 0;
        }
        // Read after the spawn, so the new caravan is included in the number.
        long count = CaravanState.get(src.m_81377_()).simulatedCount();
        src.m_288197_(() -> Component.m_237110_("cynemex.command.simulated", count)
                .m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    private static int stopAll(CommandContext<CommandSourceStack> ctx) {
        // Clears and counts the simulated cynemex as well as the live ones.
        CaravanState state = CaravanState.get(ctx.getSource().m_81377_());
        // Must be read before the virtual list is cleared, since afterwards the count would read
        // 0.
        long simulated = state.simulatedCount();
        state.virtual().clear();
        // Live caravans stopped by CaravanManager plus the simulated ones cleared: 2 live and 3
        // simulated reports 5. The long is narrowed to int for the command result.
        int stopped = CaravanManager.stopAll(ctx.getSource().m_81377_()) + (int) simulated;
        ctx.getSource().m_288197_(() -> Component.m_237110_("cynemex.command.stopped", stopped), true);
        return stopped;
    }

    /**
     * Prints the simulated caravans that are not live, then the active list. The result is the
     * active count only, so it is 0 when only simulated caravans exist.
     */
    private static int listActive(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        MinecraftServer server = src.m_81377_();
        CaravanState state = CaravanState.get(server);
        List<ActiveCaravan> active = state.active();

        long simulated = state.simulatedCount();
        // The simulated section is skipped entirely when the count is 0, so no empty header is
        // printed.
        if (simulated > 0) {
            src.m_288197_(() -> Component.m_237110_(
                            "cynemex.command.simulated_header", simulated)
                    .m_130940_(ChatFormatting.DARK_AQUA), false);
            for (VirtualCaravan v : state.virtual()) {
                if (v.live) continue; // only cynemex that are not live are listed here
                src.m_288197_(() -> Component.m_237110_(
                                "cynemex.command.simulated_entry",
                                v.caravanName, v.blockPosition().m_123344_(),
                                v.waypointIndex(), v.route.size())
                        .m_130940_(ChatFormatting.GRAY), false);
            }
        }

        // Returns early with none_active even after simulated entries were printed above.
        if (active.isEmpty()) {
            src.m_288197_(() -> Component.m_237115_("cynemex.command.none_active"), false);
            return 0;
        }
        src.m_288197_(() -> Component.m_237110_("cynemex.command.active_header", active.size())
                .m_130940_(ChatFormatting.GOLD), false);
        // Each entry's wagon is looked up by UUID in the entry's own dimension. When it cannot be
        // found there, every field stays "?", unless the entry is finished, which shows "-" and
        // "ended".
        for (ActiveCaravan entry : active) {
            ServerLevel level = server.m_129880_(entry.dimension);
            String name = "?";
            String pos = "?";
            String progress = "?";
            String status = "?";
            if (level != null && level.m_8791_(entry.wagonId) instanceof WagonEntity w) {
                // A blank caravan name is shown as "?" rather than as an empty field.
                name = w.getCaravanName().isBlank() ? "?" : w.getCaravanName();
                pos = w.m_20183_().m_123344_();
                // Progress is shown as routeIndex/routeSize, for example "4/12".
                progress = w.getRouteIndex() + "/" + w.getRoute().size();
                // A looted wagon is reported as looted even if it has also stopped; being stopped
                // is checked only for wagons that are not breached.
                status = w.isBreached() ? "looted" : (w.isStopped() ? "stopped" : "rolling");
            } else if (entry.isFinished()) {
                pos = "-";
                status = "ended";
            }
            // Copies into effectively-final locals, because the message lambda cannot capture
            // variables that were reassigned.
            String finalName = name;
            String finalPos = pos;
            String finalProgress = progress;
            String finalStatus = status;
            // The wagon is looked up again for the count of fighting guards; 0 is used whenever it
            // is not found.
            int engaged = (level != null && level.m_8791_(entry.wagonId) instanceof WagonEntity wagon)
                    ? wagon.fightingGuardCount() : 0;
            src.m_288197_(() -> Component.m_237110_("cynemex.command.active_entry",
                    finalName, finalPos, finalStatus, finalProgress, engaged,
                    entry.dimension.m_135782_().toString()).m_130940_(ChatFormatting.GRAY), false);
        }
        return active.size();
    }

    /**
     * Shows how long until the scheduled spawn, as raw ticks and as minutes and seconds at 20
     * ticks per second.
     */
    private static int nextSpawn(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CaravanState state = CaravanState.get(src.m_81377_());
        long now = src.m_81377_().m_129783_().m_46467_();
        // Clamped so that a spawn already due shows 0 instead of a negative time.
        long remaining = Math.max(0, state.nextSpawnTick() - now);
        // 2500 ticks give 125 seconds, which is shown as 2 minutes and 5 seconds.
        long seconds = remaining / 20L;
        src.m_288197_(() -> Component.m_237110_("cynemex.command.next",
                remaining, seconds / 60L, seconds % 60L), false);
        return 1;
    }

    /** Forces the very next spawn, without waiting for the timer. */
    private static int spawnNow(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        CaravanState state = CaravanState.get(src.m_81377_());
        // Sets the due tick to the current game time, so "next" reports 0 remaining straight
        // afterwards.
        state.setNextSpawnTick(src.m_81377_().m_129783_().m_46467_());
        src.m_288197_(() -> Component.m_237115_("cynemex.command.next_now"), true);
        return 1;
    }

    /** Inspects the caravan nearest the player, without having to click it. */
    private static int caravanInfo(CommandContext<CommandSourceStack> ctx) {
        // Finds the nearest live WagonEntity in the caller's level by scanning every entity there,
        // then prints its status, health, guards, route progress, cargo and a hint.
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.m_81372_();
        Vec3 origin = src.m_81371_();

        WagonEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof WagonEntity w && w.m_6084_()) {
                // Squared distance is enough for picking the nearest one and avoids a square root
                // for each wagon.
                double distSq = w.m_20182_().m_82557_(origin);
                // Strict less-than keeps the first wagon found when two are the same distance
                // away.
                if (distSq < best) {
                    best = distSq;
                    nearest = w;
                }
            }
        }
        if (nearest == null) {
            src.m_81352_(Component.m_237115_("cynemex.command.no_wagon_near"));
            return 0;
        }
        WagonEntity wagon = nearest;
        // The same status order as listActive: looted comes before stopped, which comes before
        // rolling.
        String state = wagon.isBreached() ? "looted"
                : (wagon.isStopped() ? "stopped" : "rolling");

        src.m_288197_(() -> Component.m_237110_("cynemex.command.info_header",
                wagon.caravanDisplayName(), state).m_130940_(ChatFormatting.GOLD), false);
        int engaged = wagon.fightingGuardCount();
        // Health and maximum health are formatted to one decimal place with the ROOT locale, so
        // the decimal mark is always a point.
        src.m_288197_(() -> Component.m_237110_("cynemex.command.info_body",
                String.format(Locale.ROOT, "%.1f", wagon.m_21223_()),
                String.format(Locale.ROOT, "%.1f", wagon.m_21233_()),
                engaged, wagon.getGuards().size(),
                wagon.getRouteIndex(), wagon.getRoute().size()).m_130940_(ChatFormatting.GRAY), false);
        src.m_288197_(() -> Component.m_237110_("cynemex.command.info_cargo",
                wagon.tierLabel(), wagon.m_20183_().m_123344_())
                .m_130940_(ChatFormatting.GRAY), false);

        // What a player can do about it right now, given the type's rules.
        CaravanType type = wagon.type();
        // The hint is chosen by the first rule that matches. A pack-animal type depends only on
        // fighting guards. Otherwise a stopped wagon shows looted or stopped, a wagon with no
        // guards shows unescorted, fighting guards show the guards hint, and anything else shows
        // damage.
        boolean packs = type != null && type.cargoOnPackAnimal;
        String hint;
        // For example, a stopped and breached wagon of a type that is not a pack animal gets
        // info_hint_looted, while a moving one with two fighting guards gets info_hint_guards.
        if (packs) {
            hint = engaged > 0 ? "cynemex.command.info_hint_pedlar"
                    : "cynemex.command.info_hint_pack_open";
        } else if (wagon.isStopped()) {
            hint = wagon.isBreached() ? "cynemex.command.info_hint_looted"
                    : "cynemex.command.info_hint_stopped";
        } else if (wagon.getGuards().isEmpty()) {
            hint = "cynemex.command.info_hint_unescorted";
        } else if (engaged > 0) {
            hint = "cynemex.command.info_hint_guards";
        } else {
            hint = "cynemex.command.info_hint_damage";
        }
        src.m_288197_(() -> Component.m_237115_(hint).m_130940_(ChatFormatting.YELLOW), false);
        return 1;
    }

    /** Prints the full command reference: one summary line per family. */
    private static int help(CommandContext<CommandSourceStack> ctx) {
        // Prints a header and then one message key per command family, in a fixed order. It takes
        // no arguments and always returns 1.
        CommandSourceStack src = ctx.getSource();
        src.m_288197_(() -> Component.m_237115_("cynemex.help.header")
                .m_130940_(ChatFormatting.GOLD), false);
        String[] families = {
                "cynemex.help.config",
                "cynemex.help.loot",
                "cynemex.help.tier",
                "cynemex.help.kit",
                "cynemex.help.spawn",
                "cynemex.help.manage",
                "cynemex.help.route",
                "cynemex.help.probe",
                "cynemex.help.alerts"
        };
        // Each family key is sent as its own message line, in array order.
        for (String family : families) {
            src.m_288197_(() -> Component.m_237115_(family).m_130940_(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /** Lists every registered entity id in a namespace, to help fill guard kits. */
    private static int probe(CommandContext<CommandSourceStack> ctx) {
        // Lists every registered entity id whose namespace exactly equals the argument, which is
        // lower-cased first, sorted and indented by two spaces.
        CommandSourceStack src = ctx.getSource();
        String namespace = StringArgumentType.getString(ctx, "namespace").toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
            // The match is on the namespace alone and must be exact: "minecraft" matches
            // "minecraft:zombie", but "mine" matches nothing.
            if (key != null && key.m_135827_().equals(namespace)) {
                found.add(key.toString());
            }
        }
        // An empty result is reported as probe_empty with a result of 0 and prints no header.
        if (found.isEmpty()) {
            src.m_81352_(Component.m_237110_("cynemex.command.probe_empty", namespace));
            return 0;
        }
        // Sorted in natural String order, so ids in one namespace come out alphabetically by path.
        found.sort(String::compareTo);
        src.m_288197_(() -> Component.m_237110_("cynemex.command.probe_header", found.size(), namespace)
                .m_130940_(ChatFormatting.GOLD), false);
        for (String id : found) {
            src.m_288197_(() -> Component.m_237113_("  " + id).m_130940_(ChatFormatting.GRAY), false);
        }
        // The result is the number of ids listed.
        return found.size();
    }
}
