/*
 * Holds the record of one spawned caravan and converts it to and from a CompoundTag. save and load
 * use the same keys, so renaming a key on one side stops existing data from reading back.
 * readDimension is shared with CaravanRoute and VirtualCaravan for parsing their stored dimension
 * strings.
 */
package com.cynemex.route;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Server-side tracking of one spawned caravan. The wagon, guards and horses are
 * stored as UUIDs.
 */
public final class ActiveCaravan {

    public final UUID wagonId;
    public final ResourceKey<Level> dimension;
    public final List<UUID> guards = new ArrayList<>();
    public final List<UUID> horses = new ArrayList<>();

    public long startTick;
    public long endTick = -1; // -1 = still running

    public ActiveCaravan(UUID wagonId, ResourceKey<Level> dimension, long startTick) {
        this.wagonId = wagonId;
        this.dimension = dimension;
        this.startTick = startTick;
    }

    /**
     * Any non-negative endTick, including 0, counts as finished; only negative values mean still
     * running.
     */
    public boolean isFinished() {
        return endTick >= 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Wagon", wagonId);
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128356_("Start", startTick);
        tag.m_128356_("End", endTick);
        tag.m_128365_("Guards", writeIds(guards));
        tag.m_128365_("Horses", writeIds(horses));
        return tag;
    }

    /**
     * The constructor does not take endTick, so it is set afterwards; the guard and horse lists
     * start empty and readIds appends into them.
     */
    public static ActiveCaravan load(CompoundTag tag) {
        ActiveCaravan caravan = new ActiveCaravan(
                tag.m_128342_("Wagon"),
                readDimension(tag.m_128461_("Dimension")),
                tag.m_128454_("Start"));
        caravan.endTick = tag.m_128454_("End");
        readIds(tag.m_128437_("Guards", 11), caravan.guards);
        readIds(tag.m_128437_("Horses", 11), caravan.horses);
        return caravan;
    }

    /**
     * When m_135820_ returns null for the stored string, the key falls back to Level.f_46428_
     * instead of failing the whole load.
     */
    static ResourceKey<Level> readDimension(String raw) {
        ResourceLocation location = ResourceLocation.m_135820_(raw);
        return location == null
                ? Level.f_46428_
                : ResourceKey.m_135785_(Registries.f_256858_, location);
    }

    private static ListTag writeIds(List<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            list.add(NbtUtils.m_129226_(id));
        }
        return list;
    }

    /**
     * Appends without clearing out, so callers must pass an empty list to avoid duplicate ids.
     */
    private static void readIds(ListTag list, List<UUID> out) {
        for (int i = 0; i < list.size(); i++) {
            out.add(NbtUtils.m_129233_(list.get(i)));
        }
    }
}
