package com.cynemex.spawn;

import com.cynemex.Cynemex;
import com.cynemex.chunk.CaravanChunkLoader;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.CaravanType;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.LootTierDef;
import com.cynemex.entity.CaravanGuards;
import com.cynemex.entity.CaravanMessages;
import com.cynemex.entity.CaravanMorale;
import com.cynemex.entity.WagonEntity;
import com.cynemex.registry.ModEntities;
import com.cynemex.route.ActiveCaravan;
import com.cynemex.route.CaravanNames;
import com.cynemex.route.CaravanRoute;
import com.cynemex.route.CaravanState;
import com.cynemex.route.RouteGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Orchestrates caravan activity: deciding when a new caravan sets out, building
 * its wagon and escort onto a generated route, tracking which entities belong to
 * which caravan, and tearing them down when they arrive or depart.
 *
 * <p>All of it runs on the server tick.
 */
public final class CaravanManager {

    /** Delay before the scheduler tries again after it could not spawn, in ticks. */
    private static final int RETRY_DELAY = 1200;
    /** How often the manager tidies up finished cynemex, in ticks. */
    private static final int CLEANUP_INTERVAL = 20;
    /**
     * How often we sweep for orphaned escorts (entities whose wagon is
     * gone). Slower than {@link #CLEANUP_INTERVAL} because it scans every
     * entity in the level, not just the tracked caravan list.
     */
    private static final int ORPHAN_SWEEP_INTERVAL = 1200;
    /** How often routed (fleeing) guards advance their retreat AI, in ticks. */
    private static final int FLEE_INTERVAL = 4;
    /** Scheduled escort waves waiting for their delay to elapse. */
    private static final List<PendingWave> PENDING_WAVES = new ArrayList<>();

    private CaravanManager() {}

    /** A reinforcement wave scheduled by {@link #queueReinforcement}. */
    private record PendingWave(ResourceKey<Level> dimension, java.util.UUID wagonId, int count, long dueTick) {}

    /** Drives scheduling and teardown. Called once per server tick. */
    public static void serverTick(MinecraftServer server) {
        CaravanState state = CaravanState.get(server);
        // Every interval check below and every queued wave's due tick are measured against this
        // same clock. queueReinforcement reads the same value, so waves and sweeps stay in step.
        long now = server.m_129783_().m_46467_();

        // Skipped on ticks that are not multiples of 20, and also when nothing is tracked.
        // Finished cynemex therefore linger up to 19 ticks past their grace before they are
        // removed.
        if (now % CLEANUP_INTERVAL == 0 && !state.active().isEmpty()) {
            sweep(server, state, now);
        }

        // Remove caravan members whose wagon is no longer known.
        if (now % ORPHAN_SWEEP_INTERVAL == 0) {
            sweepOrphans(server, state);
        }

        tickReinforcements(server, now);
        // Routed (fleeing) guards keep running.
        if (now % FLEE_INTERVAL == 0) {
            tickRoutedGuards(server, state);
        }
        // Step every unwatched caravan along its route.
        CaravanSimulation.tick(server);

        // Upkeep above runs even with spawning disabled, so existing cynemex still finish, flee
        // and get cleaned up. Only new departures depend on this flag.
        CaravanSettings.Spawning sp = ConfigManager.get().spawning;
        if (!sp.enabled) return;

        // First-time scheduling: give one its due time instead of spawning at once.
        if (state.nextSpawnTick() < 0) {
            scheduleNext(state, now);
            return;
        }
        if (now < state.nextSpawnTick()) return;
        // Too many cynemex running, or no player online: try again later.
        if (state.runningCount() >= sp.maxActiveCynemex || server.m_7416_() == 0) {
            state.setNextSpawnTick(now + RETRY_DELAY);
            return;
        }

        ServerLevel level = pickDimension(server);
        // A failed spawn retries after 1200 ticks. Only a successful one rolls the full configured
        // interval.
        if (level == null || !spawnSimulated(level)) {
            // Nothing spawned — try again after the retry delay.
            state.setNextSpawnTick(now + RETRY_DELAY);
            return;
        }
        scheduleNext(state, now);
    }

    /** Picks a random delay within the configured interval window. */
    private static void scheduleNext(CaravanState state, long now) {
        CaravanSettings.Spawning sp = ConfigManager.get().spawning;
        // Swapped min/max settings are tolerated. For example, min 12000 and max 6000 still give a
        // 6000..12000 window.
        int lo = Math.min(sp.minIntervalTicks, sp.maxIntervalTicks);
        int hi = Math.max(sp.minIntervalTicks, sp.maxIntervalTicks);
        // The +1 makes the upper bound reachable. With lo 6000 and hi 12000 the delay is
        // 6000..12000 inclusive. Equal bounds give exactly lo.
        int delay = hi > lo ? lo + RandomSource.m_216327_().m_188503_(hi - lo + 1) : lo;
        state.setNextSpawnTick(now + delay);
    }

    /**
     * Removes finished cynemex once their cleanup grace has passed, and ends
     * running ones that outlived their lifetime (plus 6000 ticks of slack)
     * unless their wagon is stopped and waiting.
     */
    private static void sweep(MinecraftServer server, CaravanState state, long now) {
        int grace = ConfigManager.get().guards.cleanupDelayTicks;
        int lifetime = ConfigManager.get().wagon.lifetimeTicks;
        Iterator<ActiveCaravan> it = state.active().iterator();
        // Cynemex to remove are collected first and only removed after iteration, so the active
        // list is never changed while the iterator walks it.
        List<ActiveCaravan> done = new ArrayList<>();
        while (it.hasNext()) {
            ActiveCaravan c = it.next();
            if (c.isFinished()) {
                if (now - c.endTick >= grace) {
                    done.add(c);
                }
                continue;
            }
            // A lifetime of 0 or less disables expiry. For example, with lifetime 24000 a caravan
            // is ended once more than 30000 ticks have passed since it started. A wagon that is
            // stopped and waiting is spared, but an unloaded wagon counts as not waiting, so it is
            // ended.
            if (lifetime > 0 && now - c.startTick > lifetime + 6000L && !isStoppedAndWaiting(server, c)) {
                // The end tick is stamped so the record reads as finished at the moment it was
                // ended.
                c.endTick = now;
                done.add(c);
            }
        }
        for (ActiveCaravan c : done) {
            despawnEscort(server, c);
            ServerLevel level = server.m_129880_(c.dimension);
            if (level != null) {
                CaravanChunkLoader.release(level, c.wagonId);
            }
            state.remove(c);
        }
        // Only done when something was actually removed, so quiet sweeps leave the state
        // untouched.
        if (!done.isEmpty()) {
            state.m_77762_();
        }
    }

    /** True if the caravan's wagon is loaded, alive and stopped. */
    private static boolean isStoppedAndWaiting(MinecraftServer server, ActiveCaravan caravan) {
        ServerLevel level = server.m_129880_(caravan.dimension);
        // Returns false when the dimension or the wagon is not loaded.
        return level != null && level.m_8791_(caravan.wagonId) instanceof WagonEntity wagon
                && wagon.m_6084_() && wagon.isStopped();
    }

    /** Asks any escort that has routed from battle to keep running to safety. */
    private static void tickRoutedGuards(MinecraftServer server, CaravanState state) {
        for (ActiveCaravan caravan : state.active()) {
            ServerLevel level = server.m_129880_(caravan.dimension);
            if (level == null) continue;
            // Iterates a copy so the guard list can change while fleeing runs.
            for (java.util.UUID id : new ArrayList<>(caravan.guards)) {
                if (!(level.m_8791_(id) instanceof Mob mob) || !mob.m_6084_()) continue;
                if (CaravanMorale.hasRouted(mob)) {
                    CaravanMorale.tickFlee(mob);
                }
            }
        }
    }

    /**
     * Removes caravan members (other than wagons) whose owning wagon is no
     * longer known, and drops forced chunks that no longer map to a live wagon.
     */
    private static void sweepOrphans(MinecraftServer server, CaravanState state) {
        // Nothing tracked and no wagons known means there are no owners to check against, so the
        // full entity scan is skipped.
        if (state.active().isEmpty() && com.cynemex.entity.WagonTracker.isEmpty()) {
            return;
        }
        Set<java.util.UUID> liveWagonIds = new HashSet<>();
        for (ActiveCaravan c : state.active()) liveWagonIds.add(c.wagonId);
        // Live wagons and routed mobs also count as known owners.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (e instanceof WagonEntity w && w.m_6084_()) {
                    liveWagonIds.add(w.m_20148_());
                    continue;
                }
                // A routed mob's own id counts as a known owner. Members whose recorded owner is a
                // routed mob are therefore kept.
                if (e instanceof Mob mob && CaravanMorale.hasRouted(mob)) {
                    liveWagonIds.add(mob.m_20148_());
                }
            }
        }

        for (ServerLevel level : server.m_129785_()) {
            // Orphans are gathered first and discarded after the scan, so the level's entity list
            // is not changed while it is being iterated.
            List<Entity> orphans = new ArrayList<>();
            for (Entity e : level.m_8583_()) {
                // Wagons are never treated as orphans here. Their teardown goes through sweep and
                // endCaravan.
                if (e instanceof WagonEntity) continue;
                if (!CaravanGuards.isCaravanMember(e)) continue;
                java.util.UUID owner = CaravanGuards.wagonIdOf(e);
                // Members with no recorded owner are always removed.
                if (owner != null && liveWagonIds.contains(owner)) continue;
                orphans.add(e);
            }
            for (Entity orphan : orphans) {
                Cynemex.LOGGER.debug("Removing orphaned caravan member {} at {}",
                        orphan.m_6095_(), orphan.m_20183_());
                orphan.m_146870_();
            }
            // Drop any forced chunks that no longer map to a live wagon.
            CaravanChunkLoader.reconcile(level, liveWagonIds);
        }
    }

    /**
     * Schedules a deferred escort wave (driven by {@link #tickReinforcements}).
     */
    public static void queueReinforcement(ServerLevel level, java.util.UUID wagonId,
                                          int count, long warmupTicks) {
        // The due tick uses the same clock as serverTick's now, whichever level the wave belongs
        // to.
        long due = level.m_7654_().m_129783_().m_46467_() + warmupTicks;
        PENDING_WAVES.add(new PendingWave(level.m_46472_(), wagonId, count, due));
    }

    /**
     * Fires every wave whose due tick has passed. Waves are held only in memory and are cleared by
     * stopAll and reset.
     */
    private static void tickReinforcements(MinecraftServer server, long now) {
        if (PENDING_WAVES.isEmpty()) return;
        Iterator<PendingWave> it = PENDING_WAVES.iterator();
        while (it.hasNext()) {
            PendingWave p = it.next();
            if (now < p.dueTick) continue;
            // The wave is removed before the checks below. A wave whose wagon is gone, breached or
            // in an unloaded dimension is dropped, not retried.
            it.remove();
            ServerLevel level = server.m_129880_(p.dimension);
            // Drop the wave silently if the wagon died or was breached in the
            // meantime.
            if (level == null || !(level.m_8791_(p.wagonId) instanceof WagonEntity wagon)
                    || !wagon.m_6084_() || wagon.isBreached()) continue;
            CaravanGuards.spawnReinforcementWave(level, wagon, p.count, null);
        }
    }

    /** Removes guards and horses for a finished caravan so they don't linger in the world. */
    private static void despawnEscort(MinecraftServer server, ActiveCaravan record) {
        discardAll(server, record.dimension, record.guards);
        discardAll(server, record.dimension, record.horses);
        // The id lists are cleared even for entities that were not loaded or not found. Those
        // entities are left to the orphan sweep.
        record.guards.clear();
        record.horses.clear();
    }

    private static void discardAll(MinecraftServer server, ResourceKey<Level> dim,
                                   List<java.util.UUID> ids) {
        ServerLevel level = server.m_129880_(dim);
        if (level == null) return;
        for (java.util.UUID id : ids) {
            Entity e = level.m_8791_(id);
            // Only entities that are caravan members are discarded. An id that resolves to
            // anything else is left alone.
            if (e != null && CaravanGuards.isCaravanMember(e)) {
                // Snap out of any leftover flee state before discarding, in case
                // the caravan ended while a guard was retreating.
                if (e instanceof Mob mob) {
                    CaravanMorale.stopFleeing(mob);
                }
                e.m_146870_();
            }
        }
    }

    /** Picks a configured dimension with at least one player, or null. */
    @Nullable
    private static ServerLevel pickDimension(MinecraftServer server) {
        List<ServerLevel> candidates = new ArrayList<>();
        for (String dimId : ConfigManager.get().spawning.dimensions) {
            ResourceLocation rl = ResourceLocation.m_135820_(dimId);
            if (rl == null) continue;
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, rl));
            // Only dimensions with at least one player are candidates. Ids that do not parse are
            // skipped.
            if (level != null && !level.m_6907_().isEmpty()) {
                candidates.add(level);
            }
        }
        if (candidates.isEmpty()) return null;
        return candidates.get(server.m_129783_().m_213780_().m_188503_(candidates.size()));
    }

    // -- Spawning --------------------------------------------------------------

    /**
     * Spawns a caravan in {@code level} along a given or freshly generated
     * route. Returns the lead wagon, or null if no route could be built.
     */
    @Nullable
    public static WagonEntity spawnCaravan(ServerLevel level, @Nullable CaravanRoute forcedRoute) {
        return spawnCaravan(level, forcedRoute, null);
    }

    /**
     * Forces a specific loot tier id for every wagon in the convoy.
     */
    @Nullable
    public static WagonEntity spawnCaravan(ServerLevel level, @Nullable CaravanRoute forcedRoute,
                                           @Nullable String forcedTierId) {
        return spawnCaravan(level, forcedRoute, forcedTierId, null);
    }

    /** Variant that biases random route generation around {@code anchor}. */
    @Nullable
    public static WagonEntity spawnCaravan(ServerLevel level, @Nullable CaravanRoute forcedRoute,
                                           @Nullable String forcedTierId, @Nullable BlockPos anchor) {
        return spawnCaravan(level, forcedRoute, forcedTierId, anchor, null);
    }

    /**
     * Variant that also accepts a forced {@link CaravanType} id for the
     * whole convoy.
     */
    @Nullable
    public static WagonEntity spawnCaravan(ServerLevel level, @Nullable CaravanRoute forcedRoute,
                                           @Nullable String forcedTierId, @Nullable BlockPos anchor,
                                           @Nullable String forcedTypeId) {
        return spawnCaravan(level, forcedRoute, forcedTierId, anchor, forcedTypeId, -1, true);
    }

    /**
     * Fullest spawn entry: callers can also override the caravan size
     * (values of 0 or less use the type's wagon count) and whether the
     * departure is announced.
     */
    @Nullable
    public static WagonEntity spawnCaravan(ServerLevel level, @Nullable CaravanRoute forcedRoute,
                                           @Nullable String forcedTierId, @Nullable BlockPos anchor,
                                           @Nullable String forcedTypeId,
                                           int wagonCountOverride,
                                           boolean announce) {
        MinecraftServer server = level.m_7654_();
        CaravanState state = CaravanState.get(server);
        RandomSource rng = level.m_213780_();

        CaravanRoute route = forcedRoute;
        List<BlockPos> waypoints = null;
        // A saved route is used only when no route was forced and the preference is on.
        if (route == null && ConfigManager.get().routes.preferSavedRoutes) {
            List<CaravanRoute> saved = state.routesIn(level.m_46472_());
            if (!saved.isEmpty()) {
                route = saved.get(rng.m_188503_(saved.size()));
            }
        }
        if (route != null) {
            waypoints = RouteGenerator.densify(level, route.waypoints());
        }
        // If densifying a forced or saved route yields fewer than two points, a random route is
        // generated instead. The chosen route object still feeds the name and the log line.
        if (waypoints == null || waypoints.size() < 2) {
            waypoints = RouteGenerator.randomRoute(level, rng, anchor);
        }
        if (waypoints == null || waypoints.size() < 2) return null;

        BlockPos spawnPos = waypoints.get(0);
        RouteGenerator.ensureLoaded(level, spawnPos.m_123341_(), spawnPos.m_123343_());

        // An unknown forced type id resolves to null and falls back to a random roll.
        CaravanType type = forcedTypeId != null ? ConfigManager.type(forcedTypeId) : null;
        if (type == null) type = ConfigManager.rollType(rng);
        LootTierDef tier = forcedTierId != null ? ConfigManager.tier(forcedTierId) : null;
        String name = CaravanNames.pick(route, rng);
        // Values of 0 or less use the type's own wagon count.
        int wagonCount = wagonCountOverride > 0 ? wagonCountOverride : type.wagonCount;

        WagonEntity lead = null;
        for (int i = 0; i < wagonCount; i++) {
            // Wagon 0 leads; each following wagon starts further back along
            // the route so they appear in a train.
            int startIndex = Math.max(0, Math.min(wagonCount - 1 - i, waypoints.size() - 2));
            BlockPos at = waypoints.get(startIndex);
            RouteGenerator.ensureLoaded(level, at.m_123341_(), at.m_123343_());

            float yaw = headingTowards(at, waypoints.get(Math.min(startIndex + 1, waypoints.size() - 1)));
            WagonEntity wagon = ModEntities.WAGON.get().m_20615_(level);
            // A wagon that fails to build is skipped. If all of them fail, the method returns
            // null.
            if (wagon == null) continue;
            wagon.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, yaw, 0.0F);
            wagon.setRoute(waypoints);
            wagon.setRouteIndex(Math.min(startIndex + 1, waypoints.size() - 1));
            wagon.setCaravanName(name);
            wagon.setTypeId(type.id);
            wagon.setConvoyIndex(i);
            // A forced tier applies to every wagon. Otherwise each wagon rolls its own tier.
            LootTierDef wagonTier = tier != null ? tier : ConfigManager.rollTierFor(type, rng);
            wagon.setTierId(wagonTier.id);
            wagon.m_6518_(level, level.m_6436_(at),
                    MobSpawnType.EVENT, null, null);
            wagon.applyConfigAttributes();
            level.m_7967_(wagon);
            // Pin the wagon's chunk so it keeps moving as it drifts away from
            // the spawn area. Released when this wagon ends.
            CaravanChunkLoader.follow(level, wagon.m_20148_(),
                    wagon.m_146903_(), wagon.m_146907_());

            // Each wagon gets its own active record, chunk ticket and escort. A convoy of 3 adds 3
            // records.
            ActiveCaravan record = new ActiveCaravan(wagon.m_20148_(), level.m_46472_(),
                    server.m_129783_().m_46467_());
            state.add(record);

            if (type.horses) {
                CaravanGuards.spawnDraughtAnimals(level, wagon, record);
            }
            CaravanGuards.spawnEscort(level, wagon, record);

            if (lead == null) lead = wagon;
        }
        if (lead == null) return null;

        if (ConfigManager.get().spawning.simulateUnwatched) {
            com.cynemex.route.VirtualCaravan parent =
                    new com.cynemex.route.VirtualCaravan(java.util.UUID.randomUUID(), level.m_46472_());
            parent.route.addAll(waypoints);
            parent.caravanName = name;
            parent.typeId = type.id;
            parent.startTick = server.m_129783_().m_46467_();
            parent.speed = simulatedSpeed(waypoints);
            parent.progress = lead.getRouteIndex();
            parent.live = true;
            // Every simulated slot copies the lead wagon's tier, even when the wagons rolled
            // different tiers.
            for (int i = 0; i < wagonCount; i++) parent.tierIds.add(lead.getTierId());
            state.addVirtual(parent);
            // Links every wagon in this level that carries this caravan name and has no simulation
            // yet to the new simulated caravan.
            for (WagonEntity entity : com.cynemex.entity.WagonTracker.in(level)) {
                if (name.equals(entity.getCaravanName())
                        && entity.getSimulationId() == null) {
                    entity.setSimulationId(parent.id);
                }
            }
        }

        state.m_77762_();
        if (announce) announceDeparture(server, level, lead, type);
        Cynemex.LOGGER.info("Caravan '{}' ({}) departed at {} bound for {} in {} - type '{}', {} wagon(s), route '{}'",
                name, lead.m_20148_(), spawnPos,
                lead.destination(), level.m_46472_().m_135782_(), type.id, wagonCount,
                route != null ? route.name() : "generated");
        return lead;
    }

    private static float headingTowards(BlockPos from, BlockPos to) {
        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        // The angle is converted from radians to degrees and shifted by 90 to give a yaw. For
        // example, a target due +x (dz 0, dx 1) gives -90.
        return (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
    }

    /**
     * Creates an unwatched caravan: a {@link com.cynemex.route.VirtualCaravan}
     * on a saved or generated route, with no wagon entity built yet. When
     * {@code spawning.simulateUnwatched} is off this falls back to building a
     * real caravan right away.
     */
    public static boolean spawnSimulated(ServerLevel level) {
        return spawnSimulated(level, null);
    }

    public static boolean spawnSimulated(ServerLevel level, @Nullable BlockPos anchor) {
        // With simulation off, a real caravan is built at once, with a random type and tier and
        // the default announcement.
        if (!ConfigManager.get().spawning.simulateUnwatched) {
            return spawnCaravan(level, null, null, anchor) != null;
        }

        MinecraftServer server = level.m_7654_();
        CaravanState state = CaravanState.get(server);
        RandomSource rng = level.m_213780_();

        CaravanRoute route = null;
        List<BlockPos> waypoints = null;
        // Unlike spawnCaravan, no route is ever forced here. The route stays null when a random
        // one is generated.
        if (ConfigManager.get().routes.preferSavedRoutes) {
            List<CaravanRoute> saved = state.routesIn(level.m_46472_());
            if (!saved.isEmpty()) {
                route = saved.get(rng.m_188503_(saved.size()));
                waypoints = RouteGenerator.densify(level, route.waypoints());
            }
        }
        if (waypoints == null || waypoints.size() < 2) {
            waypoints = RouteGenerator.randomRoute(level, rng, anchor);
        }
        if (waypoints == null || waypoints.size() < 2) return false;

        CaravanType type = ConfigManager.rollType(rng);
        com.cynemex.route.VirtualCaravan parent =
                new com.cynemex.route.VirtualCaravan(java.util.UUID.randomUUID(), level.m_46472_());
        parent.route.addAll(waypoints);
        parent.caravanName = CaravanNames.pick(route, rng);
        parent.typeId = type.id;
        parent.startTick = server.m_129783_().m_46467_();
        // One tier is rolled per wagon of the rolled type. There is no wagon-count override on
        // this path.
        for (int i = 0; i < type.wagonCount; i++) {
            parent.tierIds.add(ConfigManager.rollTierFor(type, rng).id);
        }
        parent.speed = simulatedSpeed(waypoints);
        state.addVirtual(parent);

        // It is now travelling in the world, so it earns the same departure
        // notice a fully-built caravan would.
        announceDeparture(server, level, null, type, parent);
        Cynemex.LOGGER.info("Simulated caravan '{}' set out in {} - type '{}', {} waypoints",
                parent.caravanName, level.m_46472_().m_135782_(), type.id, waypoints.size());
        return true;
    }

    /**
     * Route progress per tick for an unwatched caravan: the configured wagon
     * speed scaled by {@code spawning.simulationSpeedFactor}, divided by the
     * average segment length (at least 1).
     */
    private static double simulatedSpeed(List<BlockPos> waypoints) {
        double total = 0.0;
        // Sums the straight-line length of each segment.
        for (int i = 0; i < waypoints.size() - 1; i++) {
            total += Math.sqrt(waypoints.get(i).m_123331_(waypoints.get(i + 1)));
        }
        // For example, with wagon speed 0.1, factor 1.0 and an average segment of 4 blocks,
        // progress is 0.025 per tick. Segments shorter than 1 block are treated as 1. The 1.0e-6
        // floor keeps a zero or negative setting from stalling the caravan.
        double avgSegment = waypoints.size() > 1 ? total / (waypoints.size() - 1) : 1.0;
        double blocksPerTick = ConfigManager.get().wagon.speed
                * ConfigManager.get().spawning.simulationSpeedFactor;
        return Math.max(1.0e-6, blocksPerTick / Math.max(1.0, avgSegment));
    }

    // -- Lifecycle ---------------------------------------------------------------

    /**
     * Called when a wagon has stopped. Plays a sound, tells nearby players and,
     * if enabled, announces that the caravan is disabled or undefended.
     */
    public static void onWagonStopped(ServerLevel level, WagonEntity wagon, boolean disabled) {
        MinecraftServer server = level.m_7654_();
        CaravanState state = CaravanState.get(server);
        ActiveCaravan record = state.byWagon(wagon.m_20148_());
        // State is only touched for a caravan still running. Finished or untracked wagons still
        // get the sound and messages.
        if (record != null && !record.isFinished()) {
            state.m_77762_();
        }
        level.m_6263_(null, wagon.m_20185_(), wagon.m_20186_(), wagon.m_20189_(),
                SoundEvents.f_12630_, SoundSource.NEUTRAL, 1.0F, 0.7F);
        CaravanMessages.broadcastNearby(level, wagon, "cynemex.hud.caravan_halted",
                net.minecraft.ChatFormatting.YELLOW);

        CaravanSettings.Notifications notifications = ConfigManager.get().notifications;
        if (notifications.onStopped) {
            Component message;
            if (notifications.announceTier) {
                message = Component.m_237110_(disabled
                                ? "cynemex.announce.disabled.tier"
                                : "cynemex.announce.undefended.tier",
                        wagon.caravanDisplayName(), wagon.tierLabel());
            } else {
                message = Component.m_237110_(disabled
                                ? "cynemex.announce.disabled"
                                : "cynemex.announce.undefended",
                        wagon.caravanDisplayName());
            }
            broadcast(server, message);
        }
    }

    /**
     * Tells nearby players that a wagon's escort has routed.
     */
    public static void onEscortRouted(ServerLevel level, WagonEntity wagon, int survivors) {
        CaravanMessages.broadcastNearby(level, wagon, "cynemex.hud.escort_routed",
                net.minecraft.ChatFormatting.GREEN, survivors);
        level.m_6263_(null, wagon.m_20185_(), wagon.m_20186_(), wagon.m_20189_(),
                SoundEvents.f_12355_.get(), SoundSource.NEUTRAL, 0.7F, 1.4F);
    }

    /**
     * Called when a player has just looted a wagon.
     */
    public static void onWagonLooted(ServerLevel level, WagonEntity wagon, ServerPlayer player) {
        CaravanMessages.actionBar(player, "cynemex.hud.cargo_open",
                net.minecraft.ChatFormatting.GREEN);
        if (!ConfigManager.get().notifications.onLooted) return;
        broadcast(level.m_7654_(), Component.m_237110_("cynemex.announce.looted",
                player.m_5446_(), wagon.caravanDisplayName(), wagon.tierLabel()));
    }

    /** Called by a wagon that reached the end of its route. Defers to {@link #endCaravan}. */
    public static void onWagonArrived(ServerLevel level, WagonEntity wagon) {
        // Marked arrived before teardown, so the wagon is already flagged when endCaravan discards
        // it.
        wagon.markArrived();
        MinecraftServer server = level.m_7654_();

        CaravanSettings.Notifications notifications = ConfigManager.get().notifications;
        if (notifications.onArrival) {
            Component name = wagon.caravanDisplayName();
            BlockPos dest = wagon.destination();
            // Coordinates are included only when enabled and the wagon has a destination.
            Component message = notifications.includeCoordinates && dest != null
                    ? Component.m_237110_("cynemex.announce.arrived.coords", name,
                            dest.m_123341_(), dest.m_123342_(), dest.m_123343_())
                    : Component.m_237110_("cynemex.announce.arrived", name);
            broadcast(server, message);
        }

        endCaravan(server, wagon);
    }

    /**
     * Ends a caravan whose wagon expired, without an arrival announcement.
     */
    public static void onWagonExpired(ServerLevel level, WagonEntity wagon) {
        // Same teardown as arrival, without any broadcast.
        wagon.markArrived();
        endCaravan(level.m_7654_(), wagon);
    }

    /**
     * Removes the wagon's draught horses with a puff of particles, and clears
     * them from the wagon and from its active caravan record.
     */
    public static void releaseHorses(ServerLevel level, WagonEntity wagon) {
        // Iterates a copy because the horse list is cleared afterwards. Horses that are not loaded
        // are skipped but still dropped from both lists.
        for (java.util.UUID id : new ArrayList<>(wagon.getHorses())) {
            Entity e = level.m_8791_(id);
            if (e == null) continue;
            level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                    e.m_20185_(), e.m_20186_() + 0.6, e.m_20189_(), 12, 0.3, 0.4, 0.3, 0.02);
            e.m_146870_();
        }
        CaravanState state = CaravanState.get(level.m_7654_());
        ActiveCaravan record = state.byWagon(wagon.m_20148_());
        if (record != null) {
            // The record also holds the guards' mounts, which stay with the caravan.
            record.horses.removeAll(wagon.getHorses());
            state.m_77762_();
        }
        wagon.getHorses().clear();
    }

    /**
     * Tears down a caravan: removes its escort, clears the state record,
     * releases its chunks and discards the wagon.
     */
    public static void endCaravan(MinecraftServer server, WagonEntity wagon) {
        CaravanState state = CaravanState.get(server);
        ActiveCaravan record = state.byWagon(wagon.m_20148_());
        // A wagon without a record still gets its chunks released and is discarded.
        if (record != null) {
            despawnEscort(server, record);
            state.remove(record);
        }
        // Release any chunks the wagon was forcing loaded.
        if (wagon.m_9236_() instanceof ServerLevel sl) {
            CaravanChunkLoader.release(sl, wagon.m_20148_());
            // A short poof so the despawn reads as the wagon "leaving the
            // road" rather than a sudden disappearance.
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_,
                    wagon.m_20185_(), wagon.m_20186_() + 1.0, wagon.m_20189_(), 20, 0.6, 0.6, 0.6, 0.02);
        }
        wagon.m_146870_();
    }

    /**
     * Forces every active caravan to stop and despawn, ignoring the cleanup
     * grace delay. Returns the number that were cleared.
     */
    public static int stopAll(MinecraftServer server) {
        CaravanState state = CaravanState.get(server);
        // A snapshot is taken because state.remove changes the active list during the loop.
        List<ActiveCaravan> snapshot = new ArrayList<>(state.active());
        for (ActiveCaravan c : snapshot) {
            ServerLevel level = server.m_129880_(c.dimension);
            if (level != null) {
                if (level.m_8791_(c.wagonId) instanceof WagonEntity wagon) {
                    // Flagged arrived before discard, as in the normal end path.
                    wagon.markArrived();
                    wagon.m_146870_();
                }
                // Free the chunk regardless of whether the wagon entity was
                // still around.
                CaravanChunkLoader.release(level, c.wagonId);
            }
            despawnEscort(server, c);
            state.remove(c);
        }
        PENDING_WAVES.clear();
        // Counts every record cleared, including those whose wagon was not loaded.
        return snapshot.size();
    }

    /**
     * Public alias for {@link #despawnEscort}.
     */
    public static void despawnEscortOf(MinecraftServer server, ActiveCaravan record) {
        despawnEscort(server, record);
    }

    // -- Broadcast ---------------------------------------------------------------

    public static void announceDeparture(MinecraftServer server, ServerLevel level, WagonEntity wagon,
                                         CaravanType type) {
        announceDeparture(server, level, wagon, type, null);
    }

    /**
     * Routes a caravan departure through {@link CaravanAlerts}, using the
     * wagon's position and name, or the simulated caravan's when there is no
     * wagon.
     */
    public static void announceDeparture(MinecraftServer server, ServerLevel level, @Nullable WagonEntity wagon,
                                         CaravanType type, @Nullable com.cynemex.route.VirtualCaravan virt) {
        if (!ConfigManager.get().notifications.onDeparture) return;
        net.minecraft.world.phys.Vec3 pos = wagon != null ? wagon.m_20182_()
                : virt != null ? virt.position()
                : net.minecraft.world.phys.Vec3.f_82478_;
        Component name = wagon != null ? wagon.caravanDisplayName()
                : Component.m_237113_(virt == null ? "" : virt.caravanName);
        CaravanAlerts.departure(server, level, name, pos, type);
    }

    public static void broadcast(MinecraftServer server, Component message) {
        CaravanAlerts.broadcast(server, message);
    }

    /** Sends a prefixed message to players within 64 blocks of the wagon. */
    public static void broadcastNear(ServerLevel level, WagonEntity wagon, Component message) {
        Component line = Component.m_237115_("cynemex.prefix").m_7220_(message);
        for (ServerPlayer player : level.m_6907_()) {
            // Compares squared distances, so 64 blocks becomes 4096.
            if (player.m_20280_(wagon) <= 64.0D * 64.0D) player.m_213846_(line);
        }
    }

    /**
     * Clears only the queued reinforcement waves. Active cynemex and their state are untouched.
     */
    public static void reset() {
        PENDING_WAVES.clear();
    }
}
