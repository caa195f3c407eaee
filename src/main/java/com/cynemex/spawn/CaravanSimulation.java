package com.cynemex.spawn;

import com.cynemex.Cynemex;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.WagonEntity;
import com.cynemex.entity.WagonTracker;
import com.cynemex.registry.ModEntities;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanState;
import com.cynemex.route.RouteGenerator;
import com.cynemex.route.VirtualCaravan;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;

/**
 * Offline movement in both directions: simulated convoys advance along their routes and become real wagons
 * when a player comes within range, and real convoys no player is near fold back into simulations and are
 * despawned.
 */
public final class CaravanSimulation {
    private static final int STEP = 20;

    private CaravanSimulation() {}

    public static void tick(MinecraftServer server) {
        CaravanSettings.Spawning s = ConfigManager.get().spawning;
        if (!s.simulateUnwatched) return;
        long now = server.m_129783_().m_46467_();
        // Runs only on ticks that are multiples of STEP, so each advance moves a convoy by STEP
        // ticks' worth.
        if (now % STEP != 0) return;

        CaravanState state = CaravanState.get(server);

        // Hand off first, where real wagons already stand.
        for (ServerLevel level : server.m_129785_()) {
            // A convoy folded here has live cleared, so the loop below advances it in this same
            // call.
            dematerialiseFarAway(level, state, s);
        }

        // Then advance the simulated rest by one step. Arrivals are collected and removed after the walk,
        // and the walk goes over a copy, since materialise drops a convoy whose type is gone.
        Iterator<VirtualCaravan> it = new ArrayList<>(state.virtual()).iterator();
        List<VirtualCaravan> arrived = new ArrayList<>();
        boolean changed = false;
        while (it.hasNext()) {
            VirtualCaravan c = it.next();
            if (c.live) continue; // already materialised
            ServerLevel level = server.m_129880_(c.dimension);
            if (level == null) continue;

            if (c.advance(STEP)) {
                // It finished its route out of sight.
                arrived.add(c);
                continue;
            }
            // Progress moved, so the state is dirty even without an arrival.
            changed = true;

            // A convoy that materialises is still advanced this step, so its wagons appear at the
            // advanced position.
            if (playerNear(level, c.position(), s.activationRadius)) {
                materialise(level, state, c);
            }
        }
        for (VirtualCaravan c : arrived) {
            Cynemex.LOGGER.debug("Simulated caravan '{}' completed its route unobserved", c.caravanName);
            state.removeVirtual(c);
            changed = true;
        }
        if (changed) state.m_77762_();
    }

    /**
     * Compares squared distances, so no square root is needed. A player exactly on the radius
     * counts as near. Players for whom m_5833_ is true never count.
     */
    private static boolean playerNear(ServerLevel level, Vec3 pos, double radius) {
        double r2 = radius * radius;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_5833_()) continue;
            if (p.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_) <= r2) return true;
        }
        return false;
    }

    /** Spawn the convoy's wagons where the simulation says they are, laden with the same tiers. */
    private static void materialise(ServerLevel level, CaravanState state, VirtualCaravan c) {
        CaravanType type = ConfigManager.type(c.typeId);
        if (type == null) {
            state.removeVirtual(c); // its type is no longer configured
            return;
        }

        BlockPos head = c.blockPosition();
        RouteGenerator.ensureLoaded(level, head.m_123341_(), head.m_123343_());

        int wagons = Math.max(1, c.tierIds.size());
        WagonEntity leader = null;
        for (int i = 0; i < wagons; i++) {
            // Each following wagon trails one waypoint further back
            int waypoint = Mth.m_14045_(c.waypointIndex() - i, 0, c.route.size() - 1);
            BlockPos waySpot = c.route.get(waypoint);
            RouteGenerator.ensureLoaded(level, waySpot.m_123341_(), waySpot.m_123343_());
            BlockPos onSurface = RouteGenerator.onSurface(level, waySpot.m_123341_(), waySpot.m_123343_());

            WagonEntity wagon = ModEntities.WAGON.get().m_20615_(level);
            if (wagon == null) continue;

            // Face towards the next waypoint.
            int aheadWaypoint = Mth.m_14045_(waypoint + 1, 0, c.route.size() - 1);
            float heading = heading(waySpot, c.route.get(aheadWaypoint));
            wagon.m_7678_(onSurface.m_123341_() + 0.5, onSurface.m_123342_(),
                onSurface.m_123343_() + 0.5, heading, 0f);
            wagon.setRoute(c.route);
            wagon.setRouteIndex(aheadWaypoint); // head for the next waypoint
            wagon.setCaravanName(c.caravanName);
            wagon.setTypeId(type.id);
            wagon.setConvoyIndex(i);
            // Wagons past the end of the tier list reuse its last tier; an empty list gives no tier.
            wagon.setTierId(c.tierIds.isEmpty() ? null : c.tierIds.get(Math.min(i, c.tierIds.size() - 1)));
            wagon.setSimulationId(c.id); // so it can fold back into the simulation when it leaves again
            wagon.m_6518_(level, level.m_6436_(onSurface), MobSpawnType.EVENT, null, null);
            wagon.applyConfigAttributes();
            level.m_7967_(wagon);

            // Every wagon gets its own ActiveCaravan, and so its own escort and draught animals.
            ActiveCaravan convoy = new ActiveCaravan(wagon.m_20148_(), level.m_46472_(),
                level.m_7654_().m_129783_().m_46467_());
            state.add(convoy);

            if (type.horses) CaravanGuards.spawnDraughtAnimals(level, wagon, convoy);
            CaravanGuards.spawnEscort(level, wagon, convoy);

            if (leader == null) leader = wagon;
        }
        if (leader == null) return; // nothing was spawned; leave the simulation intact

        // Set only after at least one wagon spawned, so the simulation keeps running if none could
        // be created.
        c.live = true;
        state.m_77762_();

        Cynemex.LOGGER.debug("Caravan '{}' materialised at {} - a player came within range",
            c.caravanName, head);
    }

    /**
     * Fold real convoys whose lead wagon no player is near back into the simulation, continuing from the lead
     * wagon's current waypoint.
     */
    private static void dematerialiseFarAway(ServerLevel level, CaravanState state, CaravanSettings.Spawning s) {
        double radius = s.deactivationRadius;
        // Collected first and removed afterwards, so no wagon is discarded during the walk over
        // the tracker.
        List<WagonEntity> lost = new ArrayList<>();
        for (WagonEntity wagon : WagonTracker.in(level)) {
            if (wagon.getSimulationId() == null) continue; // never simulated
            if (wagon.getConvoyIndex() != 0) continue;     // only the lead is checked
            if (wagon.isStopped()) continue;               // stopped wagons stay real
            if (wagon.isBreached()) continue;              // breached wagons stay real
            if (wagon.getEscort() != null) continue;       // it still has an escort
            if (playerNear(level, wagon.m_20182_(), radius)) continue;

            lost.add(wagon);
        }

        for (WagonEntity lead : lost) {
            VirtualCaravan c = state.virtual(lead.getSimulationId());
            if (c == null) continue;

            // Carry on from the lead wagon's current waypoint.
            c.progress = lead.getRouteIndex();
            c.live = false;

            // Removes every wagon sharing the simulation id, including followers a player may
            // still be near.
            removeConvoy(level, state, c.id);
            state.m_77762_();

            Cynemex.LOGGER.debug("Caravan '{}' folded back to simulation at waypoint {}",
                c.caravanName, lead.getRouteIndex());
        }
    }

    private static void removeConvoy(ServerLevel level, CaravanState state, UUID simulationId) {
        List<WagonEntity> wagons = new ArrayList<>();
        for (WagonEntity w : WagonTracker.in(level)) {
            if (simulationId.equals(w.getSimulationId())) wagons.add(w);
        }
        for (WagonEntity w : wagons) {
            ActiveCaravan convoy = state.byWagon(w.m_20148_());
            if (convoy != null) {
                CaravanManager.despawnEscortOf(level.m_7654_(), convoy);
                state.remove(convoy);
            }
            w.m_146870_();
        }
    }

    /** The yaw (degrees, Minecraft's convention) for travelling from one grid point to the next. */
    private static float heading(BlockPos from, BlockPos to) {
        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        // Two identical points have no direction, so 0 is returned instead of an angle.
        if (dx == 0 && dz == 0) return 0f;
        // The multiplier converts radians to degrees. Subtracting 90 shifts the angle onto
        // Minecraft's yaw, where 0 faces +z.
        return (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90f;
    }
}
