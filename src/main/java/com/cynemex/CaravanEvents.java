package com.cynemex;

import com.cynemex.chunk.CaravanChunkLoader;
import com.cynemex.command.CaravanCommand;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanAllies;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.CaravanMessages;
import com.cynemex.entity.CaravanMorale;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.quest.EscortJobs;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanState;
import com.cynemex.spawn.CaravanManager;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Wires the mod into Forge's event bus: resets session state at the lifecycle
 * boundaries, drives the server tick, re-links caravan members as they stream
 * in, and applies the caravan's combat and interaction rules.
 */
@Mod.EventBusSubscriber(modid = Cynemex.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaravanEvents {

    private CaravanEvents() {}

    /** Load the config as soon as the server is starting, before anything reads it. */
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        ConfigManager.load();
        // Drop any session state left over from a previous server run in this JVM.
        CaravanManager.reset();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        CaravanManager.reset();
        EscortJobs.reset();
        // Nothing should leak into the next startup.
        CaravanChunkLoader.clear();
        WagonTracker.clear();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CaravanCommand.register(event.getDispatcher());
    }

    /** Drive every caravan that is on the road, and the escort jobs. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires the server tick at both START and END. Only END is handled, so each caravan
        // and escort job advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            CaravanManager.serverTick(server);
            EscortJobs.tick(server);
        }
    }

    /**
     * A caravan member (other than the wagon itself) streaming in is dropped if
     * its caravan no longer exists; otherwise a guard that has not routed gets
     * its caravan AI back.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        Entity entity = event.getEntity();

        // The wagon itself is never cancelled here, only its members. Entities outside any caravan
        // pass through untouched.
        if (!(entity instanceof WagonEntity) && CaravanGuards.isCaravanMember(entity)) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            UUID wagonId = CaravanGuards.wagonIdOf(entity);
            // The member is kept when there is no server or it carries no wagon id. Only a known
            // id with no caravan record drops it.
            if (server != null && wagonId != null
                    && CaravanState.get(server).byWagon(wagonId) == null) {
                // Its caravan is gone; don't let the member back into the world.
                event.setCanceled(true);
                return;
            }
            // A routed guard is left without the caravan AI.
            if (entity instanceof Mob mob && CaravanGuards.hasRole(mob, CaravanGuards.ROLE_GUARD)
                    && !CaravanMorale.hasRouted(mob)) {
                CaravanGuards.applyCaravanAi(mob);
            }
        }
    }

    /**
     * Blocks friendly fire inside a caravan (unless configured on), calls allies
     * in when a player hits a caravan member, lets guards interrupt a looter,
     * passes hits on a horse to its moving wagon, and makes the wagon respond
     * to attacks on its guards.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        Entity attacker = event.getSource().m_7639_();

        // A wagon and its own members share one key through caravanOf, so hits between them are
        // cancelled. A hit with no attacker is never cancelled here. The early return skips every
        // reaction below.
        if (!ConfigManager.get().guards.friendlyFire && attacker != null) {
            UUID targetCaravan = caravanOf(target);
            if (targetCaravan != null && targetCaravan.equals(caravanOf(attacker))) {
                event.setCanceled(true);
                return;
            }
        }

        // This runs before the horse check below, so a hit on a caravan horse still calls allies
        // in.
        if (attacker instanceof Player player
                && (target instanceof WagonEntity || CaravanGuards.isCaravanMember(target))) {
            CaravanAllies.orderAssist(player, target);
        }

        // A guard hitting a player interrupts that player's breach of the guard's wagon.
        if (ConfigManager.get().looting.guardsInterruptBreach
                && target instanceof ServerPlayer looter
                && (attacker != null && CaravanGuards.hasRole(attacker, CaravanGuards.ROLE_GUARD))) {
            // This looks up the attacking guard's own wagon. If that wagon is not loaded, nothing
            // is interrupted.
            UUID guardWagonId = CaravanGuards.wagonIdOf(attacker);
            WagonEntity breached = guardWagonId == null ? null
                    : CaravanGuards.findWagon(looter.m_9236_(), guardWagonId);
            if (breached != null) breached.interruptBreach(looter);
        }

        // Entities outside any caravan stop here.
        UUID wagonId = CaravanGuards.wagonIdOf(target);
        if (wagonId == null) return;

        WagonEntity wagon = CaravanGuards.findWagon(target.m_9236_(), wagonId);

        // A hit on one of the caravan's horses lands on the wagon it is hauling
        // while the wagon is moving.
        if (CaravanGuards.hasRole(target, CaravanGuards.ROLE_HORSE)) {
            // The hit is redirected only while the wagon is loaded and moving and the attacker is
            // known. Otherwise the horse takes it as usual. Horses never reach the threat code
            // below.
            if (wagon != null && !wagon.isStopped() && attacker != null) {
                // The original hit is cancelled, and the same source and amount are handed to the
                // wagon.
                event.setCanceled(true);
                wagon.m_6469_(event.getSource(), event.getAmount());
            }
            return;
        }

        if (wagon == null) return; // wagon not loaded -- nothing reacts yet
        // Only a guard hit by a living attacker raises threat. Damage with no entity or a
        // non-living source does not.
        if (CaravanGuards.hasRole(target, CaravanGuards.ROLE_GUARD)
                && attacker instanceof LivingEntity living) {
            wagon.addThreat(living);
            CaravanGuards.alertEscort(wagon, living);
        }
    }

    /** A pack animal with a living rider cannot be interacted with. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().f_46443_) return;
        Entity target = event.getTarget();
        if (!CaravanGuards.hasRole(target, CaravanGuards.ROLE_PACK)) return;
        // The first rider that qualifies blocks the interaction, so the message is sent once.
        for (Entity rider : target.m_20197_()) {
            if (rider instanceof LivingEntity living && living.m_6084_()) {
                event.setCanceled(true);
                if (event.getEntity() instanceof ServerPlayer player) {
                    CaravanMessages.actionBar(player, "cynemex.hud.pedlar_guards_packs",
                            ChatFormatting.RED);
                }
                return;
            }
        }
    }

    /**
     * A dead pack animal ends its caravan; a member that dies riding a pack
     * animal stops the wagon.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (dead.m_9236_().f_46443_ || !CaravanGuards.isCaravanMember(dead)) return;

        UUID wagonId = CaravanGuards.wagonIdOf(dead);
        WagonEntity wagon = wagonId == null ? null
                : CaravanGuards.findWagon(dead.m_9236_(), wagonId);
        // If the wagon is not loaded, a pack death neither ends the caravan nor stops it.
        if (wagon == null) return;

        if (CaravanGuards.hasRole(dead, CaravanGuards.ROLE_PACK)) {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // With no server, the dead animal is not removed from either list.
            if (server != null) {
                // The animal is removed from both the wagon's list and the stored record before
                // endCaravan runs.
                wagon.getHorses().remove(dead.m_20148_());
                // Drop it from the caravan's record too.
                ActiveCaravan record = CaravanState.get(server).byWagon(wagonId);
                if (record != null) record.horses.remove(dead.m_20148_());
                CaravanManager.endCaravan(server, wagon);
            }
            return;
        }

        // The vehicle checked is the one the member was riding when it died.
        if (dead.m_20202_() != null && CaravanGuards.hasRole(dead.m_20202_(), CaravanGuards.ROLE_PACK)) {
            wagon.stopCaravan(false);
        }
    }

    /** The caravan an entity belongs to: a wagon's own id, or its member wagon id. */
    @Nullable
    private static UUID caravanOf(Entity entity) {
        // A wagon's own id equals the wagon id its members carry, so the wagon and its escort
        // compare as one caravan.
        return entity instanceof WagonEntity wagon ? wagon.m_20148_() : CaravanGuards.wagonIdOf(entity);
    }

}
