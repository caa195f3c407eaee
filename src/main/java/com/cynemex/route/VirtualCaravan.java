/*
 * Moves a caravan by arithmetic instead of by an entity: progress counts waypoints travelled,
 * advance adds speed times elapsed ticks, and position, blockPosition and waypointIndex derive
 * locations from progress along route. save and load store every field, route points and tier ids
 * included, under matching keys.
 */
package com.cynemex.route;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A simulated caravan: it travels its route by advancing its progress over
 * elapsed ticks, without needing a loaded entity.
 */
public class VirtualCaravan {

    public final UUID id;
    public ResourceKey<Level> dimension;
    public final List<BlockPos> route = new ArrayList<>();

    /** Position along the route in waypoints; fractional while between two positions. */
    public double progress;
    /**
     * At 0.004 one gap between waypoints takes 250 ticks, so a 5-point route with 4 gaps takes
     * 1000 ticks.
     */
    public double speed = 0.004; // waypoints per tick

    public String caravanName = "";
    public String typeId = "";
    public final List<String> tierIds = new ArrayList<>();
    public long startTick;

    /** True while this caravan is represented by a live wagon entity. */
    public boolean live;

    public VirtualCaravan(UUID id, ResourceKey<Level> dimension) {
        this.id = id;
        this.dimension = dimension;
    }

    /** Advance by {@code ticks} of simulated time. Returns true when at the end. */
    public boolean advance(int ticks) {
        // With under two points there is nowhere to go, so the caravan reports arrival at once and
        // progress stays unchanged.
        if (route.size() < 2) {
            return true;
        }
        progress += speed * ticks;
        // Progress is not capped here: with 5 points, 3.99 plus 0.004 × 5 ticks gives 4.01, which
        // is >= 4 and reports arrival; position handles the overshoot.
        return progress >= route.size() - 1;
    }

    /** Interpolated position along the route. */
    public Vec3 position() {
        if (route.isEmpty()) {
            return Vec3.f_82478_;
        }
        // The integer part picks the segment start, kept within the route's indices; progress 2.25
        // on 5 points gives index 2.
        int index = Mth.m_14045_((int) progress, 0, route.size() - 1);
        BlockPos from = route.get(index);
        // At or past the last waypoint the caravan sits centred on it, so overshoot never reads
        // beyond the list.
        if (index >= route.size() - 1) {
            return new Vec3(from.m_123341_() + 0.5, from.m_123342_(), from.m_123343_() + 0.5);
        }
        BlockPos to = route.get(index + 1);
        // Progress 2.25 gives t = 0.25, a quarter of the way from route[2] to route[3]; x and z
        // are shifted 0.5 to block centres, y is not.
        double t = progress - index;
        return new Vec3(
                Mth.m_14139_(t, from.m_123341_() + 0.5, to.m_123341_() + 0.5),
                Mth.m_14139_(t, from.m_123342_(), to.m_123342_()),
                Mth.m_14139_(t, from.m_123343_() + 0.5, to.m_123343_() + 0.5));
    }

    public BlockPos blockPosition() {
        Vec3 pos = position();
        return BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** Index of the next waypoint. */
    public int waypointIndex() {
        // Rounds up, so between points this is the one ahead: 2.25 gives 3, exactly 2.0 gives 2,
        // and an empty route gives 0 through Math.max.
        return Mth.m_14045_((int) Math.ceil(progress), 0, Math.max(0, route.size() - 1));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128347_("Progress", progress);
        tag.m_128347_("Speed", speed);
        tag.m_128359_("Name", caravanName);
        tag.m_128359_("Type", typeId);
        tag.m_128356_("Start", startTick);
        tag.m_128379_("Live", live);
        ListTag points = new ListTag();
        for (BlockPos pos : route) {
            points.add(NbtUtils.m_129224_(pos));
        }
        tag.m_128365_("Route", points);
        ListTag tiers = new ListTag();
        for (String tier : tierIds) {
            tiers.add(StringTag.m_129297_(tier));
        }
        tag.m_128365_("Tiers", tiers);
        return tag;
    }

    /**
     * Route points and tier ids are appended in stored order into the empty lists the constructor
     * creates.
     */
    public static VirtualCaravan load(CompoundTag tag) {
        VirtualCaravan caravan = new VirtualCaravan(
                tag.m_128342_("Id"), ActiveCaravan.readDimension(tag.m_128461_("Dimension")));
        caravan.progress = tag.m_128459_("Progress");
        caravan.speed = tag.m_128459_("Speed");
        caravan.caravanName = tag.m_128461_("Name");
        caravan.typeId = tag.m_128461_("Type");
        caravan.startTick = tag.m_128454_("Start");
        caravan.live = tag.m_128471_("Live");
        ListTag points = tag.m_128437_("Route", 10);
        for (int i = 0; i < points.size(); i++) {
            caravan.route.add(NbtUtils.m_129239_(points.m_128728_(i)));
        }
        ListTag tiers = tag.m_128437_("Tiers", 8);
        for (int i = 0; i < tiers.size(); i++) {
            caravan.tierIds.add(tiers.m_128778_(i));
        }
        return caravan;
    }
}
