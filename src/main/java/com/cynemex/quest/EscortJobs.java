package com.cynemex.quest;

import com.cynemex.Cynemex;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.CaravanMessages;
import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.network.OpenContractsPacket;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanRoute;
import com.cynemex.route.CaravanState;
import com.cynemex.spawn.CaravanManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Escort contracts offered by merchant masters.
 *
 * <p>Accepting a contract takes a deposit and spawns a caravan on the master's route with the
 * player as its escort instead of hired guards.</p>
 *
 * <p>While a job runs, {@link #tick} polices it: the escort must stay within the leash or the
 * contract lapses, and bandits may be sent against the wagon.</p>
 */
public final class EscortJobs {

    /** playerUUID -> (type id -> game time at which it may be offered again). Session-only. */
    private static final Map<UUID, Map<String, Long>> COOLDOWNS = new HashMap<>();

    /** Consecutive ticks an escort has spent beyond the leash, by escort UUID. Session-only. */
    private static final Map<UUID, Integer> ABANDON_TICKS = new HashMap<>();

    private EscortJobs() {
    }

    /**
     * Builds and sends the contract offers for a master's route. When no contract can be taken,
     * the reason is shown on the action bar instead.
     */
    public static void openContracts(ServerPlayer player, MerchantMasterEntity master) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        if (!cfg.enabled) {
            CaravanMessages.actionBar(player, "cynemex.contract.disabled", ChatFormatting.RED);
            return;
        }
        if (!master.hasRoute()) {
            CaravanMessages.actionBar(player, "cynemex.contract.no_route", ChatFormatting.RED);
            return;
        }
        if (activeJobOf(player) != null) {
            CaravanMessages.actionBar(player, "cynemex.contract.already_working", ChatFormatting.RED);
            return;
        }

        Item currency = rewardItem();
        // A currency that cannot be resolved counts as holding nothing. Then every offer with a
        // positive deposit shows as unaffordable.
        int held = currency == null ? 0 : countHeld(player, currency);

        List<OpenContractsPacket.Offer> offers = new ArrayList<>();
        for (CaravanType type : ConfigManager.get().caravanTypes) {
            // Pack-animal cynemex are not offered as contracts.
            if (type.cargoOnPackAnimal) continue;
            // Each offer is checked against the whole held total, not a running balance.
            int deposit = depositFor(type);
            offers.add(new OpenContractsPacket.Offer(type.id, type.displayName, type.color,
                    rewardFor(type), deposit, cooldownRemaining(player, type.id), held >= deposit));
        }
        CaravanNetwork.toPlayer(player,
                OpenContractsPacket.of(master, ConfigManager.get().escort.rewardItem, offers));
    }

    /** Ticks until this contract may be offered again; 0 when available. */
    public static long cooldownRemaining(ServerPlayer player, String typeId) {
        Map<String, Long> mine = COOLDOWNS.get(player.m_20148_());
        if (mine == null) return 0;
        Long until = mine.get(typeId);
        if (until == null) return 0;
        // Clamped so an expired entry reads as 0. Entries are only overwritten by startCooldown or
        // cleared by reset.
        return Math.max(0, until - player.m_9236_().m_46467_());
    }

    /**
     * What this contract costs to accept: the type's own deposit, or a fraction of the reward;
     * 0 when deposits are disabled.
     */
    public static int depositFor(@Nullable CaravanType type) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        if (!cfg.depositEnabled) return 0;
        // A negative per-type deposit means derive it from the reward. Zero is a valid free
        // deposit.
        if (type != null && type.contractDeposit >= 0) return type.contractDeposit;
        // Floor of 1: reward 10 × fraction 0.04 = 0.4 rounds to 0, then is raised to 1.
        return Math.max(1, (int) Math.round(rewardFor(type) * cfg.depositFraction));
    }

    /** How long after one contract ends before the same one may be set out again. */
    public static int cooldownFor(@Nullable CaravanType type) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        // A negative per-type cooldown means derive it from the config.
        if (type != null && type.contractCooldownTicks >= 0) return type.contractCooldownTicks;
        // Example: cooldownTicks 6000, cooldownPerWagon 1.5 and 3 wagons give 6000 × 1.5² = 13500
        // ticks.
        double scale = type == null ? 1 : Math.pow(cfg.cooldownPerWagon, Math.max(0, type.wagonCount - 1));
        return Math.max(0, (int) Math.round(cfg.cooldownTicks * scale));
    }

    private static int countHeld(ServerPlayer player, Item item) {
        int total = 0;
        Inventory inv = player.m_150109_();
        for (ItemStack stack : inv.f_35974_) if (stack.m_150930_(item)) total += stack.m_41613_();
        return total;
    }

    /** Removes amount of item; takes nothing and returns false when the player holds too little. */
    private static boolean takePayment(ServerPlayer player, Item item, int amount) {
        // Zero or negative amounts succeed without touching the inventory.
        if (amount <= 0) return true;
        // Checked up front so a player who is short loses nothing. countHeld and this loop scan
        // the same stacks.
        if (countHeld(player, item) < amount) return false;
        int owed = amount;
        Inventory inv = player.m_150109_();
        for (ItemStack stack : inv.f_35974_) {
            if (owed <= 0) break;
            if (stack.m_150930_(item)) {
                int take = Math.min(owed, stack.m_41613_());
                stack.m_41774_(take);
                owed -= take;
            }
        }
        return owed <= 0;
    }

    /** Refund / payout in stacks the item can hold, so a large payout doesn't rely on one giant stack. */
    private static void pay(ServerPlayer player, Item item, int amount) {
        int owed = amount;
        while (owed > 0) {
            // Example: 150 with a cap of 64 per stack is paid as 64, 64 and 22.
            int per = Math.min(owed, new ItemStack(item).m_41741_());
            player.m_150109_().m_150079_(new ItemStack(item, per));
            owed -= per;
        }
    }

    @Nullable
    private static Item rewardItem() {
        // An unparseable id gives a null currency. Deposits are then skipped and payouts pay
        // nothing, and acceptance does not fail.
        ResourceLocation id = ResourceLocation.m_135820_(ConfigManager.get().escort.rewardItem);
        return id == null ? null : ForgeRegistries.ITEMS.getValue(id);
    }

    /** Accepts a contract: pays the deposit and spawns the wagon already under escort. */
    public static boolean accept(ServerPlayer player, UUID masterId, String typeId) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        // All refusals happen before the deposit is taken.
        if (!cfg.enabled || activeJobOf(player) != null || cooldownRemaining(player, typeId) > 0) return false;
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;

        // The master is looked up by UUID in the player's current level only.
        if (!(level.m_8791_(masterId) instanceof MerchantMasterEntity master) || !master.hasRoute()) {
            CaravanMessages.actionBar(player, "cynemex.contract.no_route", ChatFormatting.RED);
            return false;
        }
        CaravanType type = ConfigManager.type(typeId);
        if (type == null) return false;

        CaravanState state = CaravanState.get(level.m_7654_());
        CaravanRoute route = state.route(master.getRouteName());
        if (route == null) {
            CaravanMessages.actionBar(player, "cynemex.contract.no_route", ChatFormatting.RED);
            return false;
        }
        // The route may lie in another dimension; the wagon spawns in routeLevel, not the player's
        // level.
        ServerLevel routeLevel = level.m_7654_().m_129880_(route.dimension());
        if (routeLevel == null) return false;

        int deposit = depositFor(type);
        Item currency = rewardItem();
        // The deposit is taken before spawning. The only refund below is for a wagon that failed
        // to spawn.
        if (deposit > 0 && currency != null && !takePayment(player, currency, deposit)) {
            CaravanMessages.actionBar(player, "cynemex.contract.no_deposit", ChatFormatting.RED, deposit);
            return false;
        }

        WagonEntity wagon = CaravanManager.spawnCaravan(routeLevel, route, null,
                player.m_20183_(), typeId, 1, false);
        if (wagon == null) {
            if (deposit > 0 && currency != null) pay(player, currency, deposit); // refund: it never set out
            CaravanMessages.actionBar(player, "cynemex.contract.failed", ChatFormatting.RED);
            return false;
        }

        // Stored on the wagon so complete can return it and fail can report it as lost.
        wagon.setEscortDeposit(deposit);
        // The caravan's own guards are removed; the player is its escort.
        disbandEscort(routeLevel, wagon);
        wagon.setEscort(player.m_20148_());

        // An escort in another dimension would count as abandoning the job on the next tick, so a
        // route elsewhere always takes the player to its start.
        if (cfg.teleportToStart || routeLevel != level) {
            BlockPos start = wagon.m_20183_();
            player.m_8999_(routeLevel, start.m_123341_() + 1.5, start.m_123342_(), start.m_123343_() + 1.5,
                    player.m_146908_(), player.m_146909_());
        }
        player.m_6330_(SoundEvents.f_12509_, SoundSource.NEUTRAL, 1.0F, 1.0F);
        player.m_213846_(Component.m_237110_("cynemex.contract.accepted",
                type.label(), rewardFor(type), deposit).m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /** Removes the wagon's guards, both in the world and in its caravan record. */
    private static void disbandEscort(ServerLevel level, WagonEntity wagon) {
        // A copy is iterated so the guard list may change while guards are discarded.
        for (UUID id : new ArrayList<>(wagon.getGuards())) {
            if (level.m_8791_(id) instanceof Mob guard) guard.m_146870_();
        }
        // Guards not found in this level are still dropped from both records.
        wagon.getGuards().clear();
        var state = CaravanState.get(level.m_7654_());
        ActiveCaravan record = state.byWagon(wagon.m_20148_());
        if (record != null) record.guards.clear();
    }

    // --- per-tick policing -----------------------------------------------------------------

    /** Polls every under-escort wagon's contract. */
    public static void tick(MinecraftServer server) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        if (!cfg.enabled || WagonTracker.isEmpty()) return;

        for (ServerLevel level : server.m_129785_()) {
            for (WagonEntity wagon : WagonTracker.in(level)) {
                if (wagon.getEscort() == null) continue;
                tickJob(level, wagon, cfg);
            }
        }
    }

    private static void tickJob(ServerLevel level, WagonEntity wagon, CaravanSettings.Escort cfg) {
        UUID escortId = wagon.getEscort();
        ServerPlayer escort = escortId == null ? null
                : level.m_7654_().m_6846_().m_11259_(escortId);

        // Logged out or in another dimension: the contract is abandoned.
        if (escort == null || escort.m_9236_() != level) {
            fail(level, wagon, escort, "cynemex.contract.abandoned", true);
            return;
        }

        // While the wagon is not readied, prompt an escort standing nearby to ready up.
        if (!wagon.isReadied() && escort.m_20280_(wagon) <= cfg.leashDistance * cfg.leashDistance) {
            CaravanMessages.actionBar(escort, "cynemex.hud.contract_ready_prompt", ChatFormatting.YELLOW);
        }

        if (escort.m_20280_(wagon) > cfg.leashDistance * cfg.leashDistance) {
            // Counts consecutive ticks beyond the leash; the entry is removed once the escort is
            // back inside.
            int away = ABANDON_TICKS.merge(escortId, 1, Integer::sum);
            // At least one second. Example: abandonSeconds 30 gives 600 ticks. At away = 20 the
            // bar shows (600 − 20) / 20 + 1 = 30.
            int limit = Math.max(20, cfg.abandonSeconds * 20);
            if (away >= limit) {
                fail(level, wagon, escort, "cynemex.contract.strayed", true);
                return;
            }
            if (away % 20 == 0) {
                CaravanMessages.actionBar(escort, "cynemex.hud.contract_straying",
                        ChatFormatting.RED, (limit - away) / 20 + 1);
            }
        } else if (ABANDON_TICKS.remove(escortId) != null) {
            CaravanMessages.actionBar(escort, "cynemex.hud.contract_back", ChatFormatting.GREEN);
        }

        // The bandit timer advances every tick. The random roll happens only when it fires.
        if (wagon.tickBanditTimer(cfg.banditIntervalTicks) && level.m_213780_().m_188500_() < cfg.banditChance) {
            spawnBandits(level, wagon, escort);
        }
    }

    private static void spawnBandits(ServerLevel level, WagonEntity wagon, ServerPlayer target) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        CaravanType type = wagon.type();
        // Example: base 3 and 3 wagons give 3 + 2 × 2 = 7 bandits.
        int count = cfg.banditBaseCount + (type == null ? 0 : Math.max(0, type.wagonCount - 1) * 2);

        List<Mob> bandits = CaravanGuards.spawnBand(level, wagon, cfg.banditKit, count, 12.0, 20.0);
        for (Mob bandit : bandits) {
            bandit.m_6710_(target);
            bandit.m_6703_(target);
        }
        if (!bandits.isEmpty()) {
            CaravanMessages.broadcastNearby(level, wagon, "cynemex.hud.bandits", ChatFormatting.RED);
            level.m_6263_(null, wagon.m_20185_(), wagon.m_20186_(), wagon.m_20189_(),
                    SoundEvents.f_12355_.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
        }
    }

    /** The wagon arrived: escort drops, cooldown starts, reward and deposit return. */
    public static void complete(ServerLevel level, WagonEntity wagon) {
        UUID escortId = wagon.getEscort();
        if (escortId == null) return;
        ServerPlayer escort = level.m_7654_().m_6846_().m_11259_(escortId);
        String typeId = wagon.getTypeId();

        // The escort is released and the cooldown starts before the online check. A logged-out
        // escort still gets a cooldown.
        wagon.setEscort(null);
        ABANDON_TICKS.remove(escortId);
        startCooldown(level, escortId, typeId);

        // A logged-out escort gets no reward.
        if (escort == null) return;

        CaravanType type = wagon.type();
        int reward = rewardFor(type);
        int deposit = wagon.getEscortDeposit();
        Item currency = rewardItem();
        // Reward and deposit come back in one payout; with no currency nothing is paid.
        if (currency != null) pay(escort, currency, reward + deposit);

        escort.m_6330_(SoundEvents.f_12275_, SoundSource.NEUTRAL, 1.0F, 1.2F);
        escort.m_213846_(Component.m_237110_("cynemex.contract.completed",
                type == null ? Component.m_237119_() : type.label(), reward, deposit)
                .m_130940_(ChatFormatting.GOLD));
        CaravanMessages.actionBar(escort, "cynemex.hud.contract_done", ChatFormatting.GOLD);
    }

    /**
     * The contract lapses: the deposit is forfeited and a cooldown starts. When
     * {@code removeCaravan} is set, the caravan is ended as well.
     */
    private static void fail(ServerLevel level, WagonEntity wagon, @Nullable ServerPlayer escort,
            String messageKey, boolean removeCaravan) {
        // Read before they are cleared just below.
        UUID escortId = wagon.getEscort();
        int deposit = wagon.getEscortDeposit();
        String typeId = wagon.getTypeId();

        wagon.setEscort(null);
        wagon.setEscortDeposit(0);
        // With no escort id recorded, no cooldown is started.
        if (escortId != null) {
            ABANDON_TICKS.remove(escortId);
            startCooldown(level, escortId, typeId);
        }

        if (escort != null) {
            escort.m_213846_(Component.m_237115_(messageKey).m_130940_(ChatFormatting.RED));
            if (deposit > 0) {
                escort.m_213846_(Component.m_237110_("cynemex.contract.deposit_lost", deposit)
                        .m_130940_(ChatFormatting.RED));
            }
            CaravanMessages.actionBar(escort, "cynemex.hud.contract_failed", ChatFormatting.RED);
        }

        if (removeCaravan) {
            level.m_8767_(ParticleTypes.f_123759_,
                    wagon.m_20185_(), wagon.m_20186_() + 1, wagon.m_20189_(), 20, 0.6, 0.6, 0.6, 0.02);
            CaravanManager.endCaravan(level.m_7654_(), wagon);
        }
        Cynemex.LOGGER.info("Escort contract on {} ended: {}", wagon.m_20148_(), messageKey);
    }

    /**
     * A wagon under escort was robbed: the contract fails but the caravan stays, and an escort
     * other than the thief is told who robbed it.
     */
    public static void onRobbed(ServerLevel level, WagonEntity wagon, ServerPlayer thief) {
        UUID escortId = wagon.getEscort();
        if (escortId == null) return; // only an escorted wagon is anyone's concern
        ServerPlayer escort = level.m_7654_().m_6846_().m_11259_(escortId);
        // The caravan is kept (removeCaravan false). If the thief is the escort, they get only the
        // general failure messages.
        fail(level, wagon, escort, "cynemex.contract.robbed", false);
        if (escort != null && escort != thief) {
            escort.m_213846_(Component.m_237110_("cynemex.contract.robbed_by",
                    thief.m_5446_()).m_130940_(ChatFormatting.RED));
        }
    }

    private static void startCooldown(ServerLevel level, UUID escortId, String typeId) {
        // Keyed by escort and type id. An unknown type id falls back to the default cooldown,
        // unscaled.
        COOLDOWNS.computeIfAbsent(escortId, id -> new HashMap<>())
                .put(typeId, level.m_46467_() + cooldownFor(ConfigManager.type(typeId)));
    }

    /** The payout: the type's own figure, or the configured default scaled by wagon count. */
    public static int rewardFor(@Nullable CaravanType type) {
        CaravanSettings.Escort cfg = ConfigManager.get().escort;
        // A null type gets rewardDefault as is, without the floor of 1.
        if (type == null) return cfg.rewardDefault;
        if (type.contractReward >= 0) return type.contractReward;
        // Example: rewardDefault 50 and 4 wagons pay 200.
        return Math.max(1, cfg.rewardDefault * type.wagonCount);
    }

    /** The wagon this player is escorting, or null - a player holds one contract at a time. */
    @Nullable
    public static WagonEntity activeJobOf(ServerPlayer player) {
        // Only wagons in the player's current level are searched.
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        for (WagonEntity wagon : WagonTracker.in(level)) {
            if (player.m_20148_().equals(wagon.getEscort())) return wagon;
        }
        return null;
    }

    /** Clears session state. */
    public static void reset() {
        COOLDOWNS.clear();
        ABANDON_TICKS.clear();
    }
}
