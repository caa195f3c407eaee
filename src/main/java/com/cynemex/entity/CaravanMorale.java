package com.cynemex.entity;

import com.cynemex.chunk.CaravanChunkLoader;
import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.entity.goal.CaravanRetaliateGoal;
import com.cynemex.entity.goal.EscortWagonGoal;
import com.cynemex.spawn.CaravanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * When a guard gives up and how it gets to safety.
 *
 * <p>An escort breaks once enough of its own guards are lost, adjusted by their resolve.
 *
 * <p>Once routed, a guard runs away from where it broke, keeping its chunk loaded, until it is far
 * enough off to be removed.
 */
public final class CaravanMorale {

    /** True once this guard has broken and is running. */
    public static final String TAG_ROUTED = "CynemexRouted";
    // The flee direction is away from where the guard was when it broke.
    public static final String TAG_FLEE_X = "CynemexFleeX";
    public static final String TAG_FLEE_Z = "CynemexFleeZ";
    /** 0-10; higher holds for longer before breaking. */
    public static final String TAG_RESOLVE = "CynemexResolve";

    private CaravanMorale() {}

    /**
     * Stored values are clamped to 0-10, so a kit resolve of 15 is stored as 10 and -3 as 0.
     */
    public static void setResolve(Entity guard, GuardKit kit) {
        // A missing kit gets the default resolve of 5.
        guard.getPersistentData().m_128405_(TAG_RESOLVE, kit == null ? 5 : Math.max(0, Math.min(10, kit.resolve)));
    }

    public static int resolveOf(Entity guard) {
        CompoundTag tag = guard.getPersistentData();
        // A guard with no stored resolve counts as 5, which shifts the break point by nothing.
        return tag.m_128441_(TAG_RESOLVE) ? tag.m_128451_(TAG_RESOLVE) : 5;
    }

    public static boolean hasRouted(Entity guard) {
        return guard.getPersistentData().m_128471_(TAG_ROUTED);
    }

    /**
     * Whether this wagon's morale has broken - if so, turn it around.
     */
    public static void check(ServerLevel level, WagonEntity wagon) {
        CaravanSettings.Guards config = ConfigManager.get().guards;
        if (!config.moraleEnabled || wagon.hasRouted()) {
            return;
        }
        // Every listed guard counts, including dead or routed ones, so losses add up across
        // checks.
        int total = wagon.getGuards().size();
        // An escort of fewer than two guards never routs.
        if (total < 2) {
            return;
        }

        List<Mob> alive = new ArrayList<>();
        int resolveSum = 0;
        for (UUID id : wagon.getGuards()) {
            // Guards missing from the level, not a Mob, or already routed count as lost and add no
            // resolve.
            if (level.m_8791_(id) instanceof Mob mob && mob.m_6084_() && !hasRouted(mob)) {
                alive.add(mob);
                resolveSum += resolveOf(mob);
            }
        }
        // With nobody left to flee, the wagon is not marked routed.
        if (alive.isEmpty()) {
            return;
        }

        double avgResolve = resolveSum / (double) alive.size();
        // Resolve 5 is the default and shifts the break point by 0; each point above or below
        // moves it by 5%.
        double breakAt = config.routeThreshold + (avgResolve - 5.0) * 0.05;
        // Example: threshold 0.5 and average resolve 8 give 0.5 + 0.15 = 0.65; the clamp keeps it
        // within 0.05-0.95.
        breakAt = Math.max(0.05, Math.min(0.95, breakAt));

        // Example: 6 guards with 2 left gives 1 - 2/6, about 0.67, which meets a 0.65 break point.
        double casualties = 1.0 - (double) alive.size() / total;
        if (casualties < breakAt) {
            return;
        }
        rout(level, wagon, alive);
    }

    private static void rout(ServerLevel level, WagonEntity wagon, List<Mob> alive) {
        // Setting this first makes every later check return early, so an escort routs only once.
        wagon.setRouted(true);
        for (Mob guard : alive) {
            // Every guard flees from the wagon's position at the moment it broke, not from its
            // own.
            beginFlee(guard, wagon.m_20182_());
        }
        CaravanManager.onEscortRouted(level, wagon, alive.size());
    }

    public static void beginFlee(Mob guard, Vec3 from) {
        CompoundTag tag = guard.getPersistentData();
        tag.m_128379_(TAG_ROUTED, true);
        tag.m_128347_(TAG_FLEE_X, from.f_82479_);
        tag.m_128347_(TAG_FLEE_Z, from.f_82481_);
        // Stop whatever it was doing.
        guard.m_6710_(null);
        guard.m_6703_(null);
        guard.m_21573_().m_26573_();
        // Drop the goals that would keep it fighting or walk it back to the wagon.
        guard.f_21345_.m_262460_(goal -> goal instanceof EscortWagonGoal);
        guard.f_21346_.m_262460_(goal -> goal instanceof CaravanRetaliateGoal);
    }

    /**
     * Only the chunk held for this guard's UUID is released; isFighting stays false.
     */
    public static void stopFleeing(Mob guard) {
        if (guard.m_9236_() instanceof ServerLevel level) {
            CaravanChunkLoader.release(level, guard.m_20148_());
        }
        // The routed flag stays set.
    }

    /** The point this guard ran from, at its current height. */
    public static Vec3 fleeOrigin(Mob guard) {
        CompoundTag tag = guard.getPersistentData();
        // The stored height is not used, so only horizontal distance from the origin matters.
        return new Vec3(tag.m_128459_(TAG_FLEE_X), guard.m_20186_(), tag.m_128459_(TAG_FLEE_Z));
    }

    public static boolean hasEscaped(Mob guard) {
        Vec3 from = fleeOrigin(guard);
        double distance = ConfigManager.get().guards.fleeDespawnDistance;
        double dx = guard.m_20185_() - from.f_82479_;
        double dz = guard.m_20189_() - from.f_82481_;
        // Example: with fleeDespawnDistance 64, a guard 40 east and 50 north (4100 >= 4096) has
        // escaped.
        return dx * dx + dz * dz >= distance * distance;
    }

    // True while the guard has not routed.
    public static boolean isFighting(LivingEntity mob) { return !hasRouted(mob); }

    /**
     * Keep running: re-path away from where it broke, and keep its chunk loaded under it.
     */
    public static void tickFlee(Mob guard) {
        if (!hasRouted(guard)) {
            return;
        }
        // This runs before follow, so an escaped guard's chunk is released and not held again.
        if (hasEscaped(guard)) {
            stopFleeing(guard);
            guard.m_146870_();
            return;
        }
        if (guard.m_9236_() instanceof ServerLevel level) {
            CaravanChunkLoader.follow(level, guard.m_20148_(), guard.m_146903_(), guard.m_146907_());
        }
        // Run, do not fight.
        if (guard.m_5448_() != null) {
            guard.m_6710_(null);
        }

        Vec3 from = fleeOrigin(guard);
        double dx = guard.m_20185_() - from.f_82479_;
        double dz = guard.m_20189_() - from.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);

        // Still on the point it ran from, so there is no direction yet: pick a random one.
        if (len < 0.001) {
            // Each component is in -0.5 to 0.5; the floor on len keeps the division below from
            // being by zero.
            dx = guard.m_217043_().m_188500_() - 0.5;
            dz = guard.m_217043_().m_188500_() - 0.5;
            len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        }

        double speed = ConfigManager.get().guards.fleeSpeed;
        // Re-path a little way on in the same direction rather than to a fixed point.
        double reach = 12.0;
        // Example: offset (3, 4) has len 5, scale 2.4, so the target is 7.2 and 9.6 blocks further
        // on.
        double scale = reach / len;
        double tx = guard.m_20185_() + dx * scale;
        double tz = guard.m_20189_() + dz * scale;

        // Aim at the surface height at the target.
        int y = guard.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(tx), Mth.m_14107_(tz));
        boolean ok = guard.m_21573_().m_26519_(tx, y, tz, speed);
        // No path out (fenced in, cornered) - shove it rather than have it stand still.
        if (!ok || guard.m_21573_().m_26571_()) {
            // The push is along the unit direction; fleeSpeed 1.25 adds 0.2 to the velocity each
            // tick.
            double push = 0.16 * speed;
            guard.m_20256_(guard.m_20184_().m_82520_(dx / len * push, 0.0, dz / len * push));
            guard.f_19812_ = true;
        }
        // Look where it is running.
        guard.m_21563_().m_24946_(tx, guard.m_20188_(), tz);
    }
}
