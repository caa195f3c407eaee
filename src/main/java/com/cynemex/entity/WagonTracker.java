package com.cynemex.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Live registry of wagons currently in-world, indexed by dimension.
 */
public final class WagonTracker {
    /**
     * The map is static, so it outlives any one level; it is only emptied by clear().
     */
    private static final Map<ResourceKey<Level>, Set<WagonEntity>> BY_LEVEL = new HashMap<>();

    private WagonTracker() {}

    public static void add(WagonEntity wagon) {
        if (wagon.m_9236_() instanceof ServerLevel level) {
            // Wagons in a non-server level are never tracked.
            BY_LEVEL.computeIfAbsent(level.m_46472_(), k -> new LinkedHashSet<>()).add(wagon);
        }
    }

    public static void remove(WagonEntity wagon) {
        // The set is looked up by the wagon's level key at the time of removal.
        Set<WagonEntity> set = BY_LEVEL.get(wagon.m_9236_().m_46472_());
        if (set != null) set.remove(wagon);
    }

    /** Snapshot of the live wagons in a level. */
    public static List<WagonEntity> in(ServerLevel level) {
        Set<WagonEntity> set = BY_LEVEL.get(level.m_46472_());
        if (set == null || set.isEmpty()) return List.of();
        // Snapshot so callers can move or despawn wagons while iterating.
        List<WagonEntity> out = new ArrayList<>(set.size());
        for (WagonEntity wagon : set) {
            // Dead or removed wagons are left in the set and only kept out of the snapshot.
            if (wagon.m_6084_() && !wagon.m_213877_()) out.add(wagon);
        }
        return out;
    }

    /** True if no wagons are tracked anywhere. */
    public static boolean isEmpty() {
        for (Set<WagonEntity> set : BY_LEVEL.values()) {
            if (!set.isEmpty()) return false;
        }
        return true;
    }

    /** The tracked wagon sets of all levels. */
    public static Collection<Set<WagonEntity>> all() {
        // This returns the map's live values, not a snapshot like in().
        return BY_LEVEL.values();
    }

    public static void clear() {
        BY_LEVEL.clear();
    }
}
