package com.cynemex.route;

import com.cynemex.config.CaravanSettings;
import com.cynemex.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * Builds surface-following waypoint routes.
 *
 * <p>Two entry points: {@link #densify} turns sparse waypoints into a dense path
 * that hugs terrain, and {@link #randomRoute} synthesises a multi-leg route from
 * scratch.
 */
public final class RouteGenerator {

    private RouteGenerator() {}

    /**
     * Expand sparse waypoints into a dense, surface-following path.
     *
     * <p>Between consecutive anchors we step along a straight line at most every
     * {@code routes.waypointSpacing} blocks and snap each step to the local
     * surface height.
     */
    public static List<BlockPos> densify(ServerLevel level, List<BlockPos> waypoints) {
        // Must be positive, since segment length is divided by it.
        int spacing = ConfigManager.get().routes.waypointSpacing;
        List<BlockPos> out = new ArrayList<>();

        // Only X and Z of the anchors are used; every emitted Y comes from the surface.
        for (int i = 0; i < waypoints.size() - 1; i++) {
            BlockPos from = waypoints.get(i);
            BlockPos to = waypoints.get(i + 1);
            double dx = to.m_123341_() - from.m_123341_();
            double dz = to.m_123343_() - from.m_123343_();
            double length = Math.sqrt(dx * dx + dz * dz);
            // Each segment emits its start but not its end. Example: from (0,0) to (30,40) has
            // length 50. With spacing 8 that is ceil(6.25) = 7 steps, about 7.1 blocks apart.
            // Identical consecutive anchors still emit one point.
            int steps = Math.max(1, Mth.m_14165_(length / spacing));
            for (int s = 0; s < steps; s++) {
                double t = (double) s / steps;
                // Floor, not truncation, keeps negative coordinates rounding the same way as
                // positive ones.
                int x = Mth.m_14107_(from.m_123341_() + dx * t);
                int z = Mth.m_14107_(from.m_123343_() + dz * t);
                out.add(onSurface(level, x, z));
            }
        }
        // The final anchor is added separately, since no segment emits its end. One anchor yields
        // one point; none yields an empty list.
        if (!waypoints.isEmpty()) {
            BlockPos last = waypoints.get(waypoints.size() - 1);
            out.add(onSurface(level, last.m_123341_(), last.m_123343_()));
        }
        return out;
    }

    /**
     * Generate a random route near a player in this dimension, or {@code null}
     * if no player or no travellable start can be found.
     */
    public static List<BlockPos> randomRoute(ServerLevel level, RandomSource random) {
        return randomRoute(level, random, null);
    }

    /**
     * Generate a random route, optionally anchored near a specific position
     * instead of a random player.
     */
    public static List<BlockPos> randomRoute(ServerLevel level, RandomSource random,
                                             @Nullable BlockPos around) {
        BlockPos anchor = around != null ? around : pickAnchor(level, random);
        if (anchor == null) {
            return null;
        }

        CaravanSettings.Spawning spawning = ConfigManager.get().spawning;
        // Keep the route start at least minPlayerDistance away from the anchor so
        // a caravan never pops into existence on top of players.
        int minDist = spawning.minPlayerDistance;
        // The start ring is kept at least 16 blocks wide even if the configured maximum is not
        // above the minimum.
        int maxDist = Math.max(minDist + 16, spawning.maxPlayerDistance);

        BlockPos start = null;
        // At most 24 tries. Each try may force a chunk to load or generate.
        for (int attempt = 0; attempt < 24 && start == null; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2;
            // Distance is uniform, not area-weighted, so starts lean toward the inner edge of the
            // ring.
            double dist = minDist + random.m_188500_() * (maxDist - minDist);
            int x = anchor.m_123341_() + Mth.m_14107_(Math.cos(angle) * dist);
            int z = anchor.m_123343_() + Mth.m_14107_(Math.sin(angle) * dist);
            BlockPos candidate = onSurface(level, x, z);
            if (isTravellable(level, candidate)) {
                start = candidate;
            }
        }
        if (start == null) {
            return null;
        }

        int length = ConfigManager.get().routes.randomRouteLength;
        double heading = random.m_188500_() * Math.PI * 2;
        List<BlockPos> coarse = new ArrayList<>();
        coarse.add(start);
        BlockPos cursor = start;
        // Only the start is checked for travellability; leg ends are just snapped to the surface.
        int legs = 3;
        for (int leg = 0; leg < legs; leg++) {
            // Each leg turns by at most about 30 degrees either way.
            heading += (random.m_188500_() - 0.5) * (Math.PI / 3); // gentle bends
            // Integer division. Example: a length of 200 gives three legs of 66, 198 in total.
            int legLength = length / legs;
            int x = cursor.m_123341_() + Mth.m_14107_(Math.cos(heading) * legLength);
            int z = cursor.m_123343_() + Mth.m_14107_(Math.sin(heading) * legLength);
            cursor = onSurface(level, x, z);
            coarse.add(cursor);
        }
        return densify(level, coarse);
    }

    /** Position of a random non-spectator player in this dimension, or null if there is none. */
    private static BlockPos pickAnchor(ServerLevel level, RandomSource random) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_()) {
                players.add(player);
            }
        }
        if (players.isEmpty()) {
            return null;
        }
        // The anchor is the player's block position.
        return players.get(random.m_188503_(players.size())).m_20183_();
    }

    /**
     * Force the chunk containing {@code blockX, blockZ} fully loaded, generating
     * it if needed.
     */
    public static void ensureLoaded(ServerLevel level, int blockX, int blockZ) {
        // The shift turns block coordinates into chunk coordinates, flooring negatives correctly.
        // Requesting full status with load enabled generates the chunk if needed, on the calling
        // thread.
        level.m_7726_().m_7587_(
                blockX >> 4, blockZ >> 4, ChunkStatus.f_62326_, true);
    }

    /** Whether the chunk containing {@code pos} lies inside the world border. */
    public static boolean isLoadable(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61927_(new ChunkPos(pos));
    }

    /** Snap an X/Z to the top solid surface, forcing its chunk loaded first. */
    public static BlockPos onSurface(ServerLevel level, int x, int z) {
        ensureLoaded(level, x, z);
        // Leaves are ignored so routes pass under tree canopies. The height returned is the first
        // free block above the surface, so the position stands on the surface, not in it.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * A position is travellable when its chunk is inside the world border, it sits
     * on a fluid-free solid block, and there are four blocks of air above it.
     */
    public static boolean isTravellable(ServerLevel level, BlockPos pos) {
        // The border check runs first so chunks outside the border are never loaded or generated
        // here.
        if (!isLoadable(level, pos)) {
            return false;
        }
        ensureLoaded(level, pos.m_123341_(), pos.m_123343_());
        // Rejects a block below that holds any fluid, including a waterlogged one.
        FluidState below = level.m_6425_(pos.m_7495_());
        if (!below.m_76178_()) {
            return false;
        }
        if (!level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
            return false;
        }
        // Checks pos through pos+3: four blocks of air above the standing block.
        for (int dy = 0; dy < 4; dy++) {
            if (!level.m_8055_(pos.m_6630_(dy)).m_60795_()) {
                return false;
            }
        }
        return true;
    }
}
