/*
 * Represents one named route and serializes it as its name, its dimension string and its waypoints
 * in order. CaravanState stores routes under their lowercased name and uses isUsable to decide
 * which ones routesIn returns.
 */
package com.cynemex.route;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A named route: an ordered list of waypoint positions in one dimension,
 * persisted in {@link CaravanState}.
 */
public final class CaravanRoute {

    private final String name;
    private final ResourceKey<Level> dimension;
    private final List<BlockPos> waypoints;

    public CaravanRoute(String name, ResourceKey<Level> dimension, List<BlockPos> waypoints) {
        this.name = name;
        this.dimension = dimension;
        // The caller's list is copied, so later edits to it do not change the route; waypoints()
        // still returns this internal list, not a copy.
        this.waypoints = new ArrayList<>(waypoints);
    }

    public String name() {
        return name;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public List<BlockPos> waypoints() {
        return waypoints;
    }

    /**
     * Two points are the minimum for one leg; routes with zero or one waypoint are left out by
     * CaravanState.routesIn.
     */
    public boolean isUsable() {
        return waypoints.size() >= 2;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", name);
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        ListTag list = new ListTag();
        for (BlockPos pos : waypoints) {
            list.add(NbtUtils.m_129224_(pos));
        }
        tag.m_128365_("Waypoints", list);
        return tag;
    }

    /**
     * Waypoints come back in stored order, and an unparsable dimension falls back through
     * ActiveCaravan.readDimension.
     */
    public static CaravanRoute load(CompoundTag tag) {
        ResourceKey<Level> dim = ActiveCaravan.readDimension(tag.m_128461_("Dimension"));
        List<BlockPos> points = new ArrayList<>();
        ListTag list = tag.m_128437_("Waypoints", 10);
        for (int i = 0; i < list.size(); i++) {
            points.add(NbtUtils.m_129239_(list.m_128728_(i)));
        }
        return new CaravanRoute(tag.m_128461_("Name"), dim, points);
    }
}
