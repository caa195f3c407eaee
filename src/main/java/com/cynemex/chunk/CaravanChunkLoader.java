package com.cynemex.chunk;

import com.cynemex.Cynemex;
import com.cynemex.config.ConfigManager;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Keeps the chunks around every travelling wagon force-loaded, so a caravan
 * keeps moving along its route whether or not anyone is watching it.
 *
 * <p>Tickets go through {@link ForgeChunkManager}; {@link #registerCallback()}
 * registers the callback that reports back the tickets still held from a
 * previous run, so they can be tracked and released again.
 */
public final class CaravanChunkLoader {
    /** Wagon UUID -> forced chunk positions (as longs). */
    private static final Map<UUID, LongSet> FORCED = new HashMap<>();
    /** Wagon UUID -> the chunk its window was centred on last. */
    private static final Map<UUID, Long> LAST_CENTRE = new HashMap<>();

    private CaravanChunkLoader() {}

    public static void registerCallback() {
        // Tickets are keyed by the wagon UUID under the mod id, the same id forceChunk uses below.
        ForgeChunkManager.setForcedChunkLoadingCallback(Cynemex.MOD_ID, (level, helper) -> {
            // Tickets from a previous session are taken over as tracked chunks.
            helper.getEntityTickets().forEach((owner, tickets) -> {
                LongSet chunks = new LongOpenHashSet();
                chunks.addAll(tickets.getFirst());
                chunks.addAll(tickets.getSecond());
                // FORCED is shared across all levels, so the logged count includes owners restored
                // from levels handled earlier.
                FORCED.put(owner, chunks);
            });
            if (!FORCED.isEmpty()) {
                Cynemex.LOGGER.debug("Restored {} caravan chunk ticket(s) in {}",
                        FORCED.size(), level.m_46472_().m_135782_());
            }
        });
    }

    /**
     * Keep a square of chunks of the configured radius around
     * {@code (blockX, blockZ)} loaded on behalf of a wagon. Nothing is done
     * while the wagon stays in the same chunk; otherwise the new window is
     * diffed against what is held, so only chunks entering or leaving it are
     * touched. Releases everything when chunk loading is disabled.
     */
    public static void follow(ServerLevel level, UUID wagonId, int blockX, int blockZ) {
        if (!ConfigManager.get().spawning.forceLoadChunks) {
            release(level, wagonId);
            return;
        }
        int radius = ConfigManager.get().spawning.chunkLoadRadius;
        // The arithmetic shift floors toward negative infinity. Block -1 maps to chunk -1, and
        // block 33 maps to chunk 2.
        long centre = ChunkPos.m_45589_(blockX >> 4, blockZ >> 4);
        Long previous = LAST_CENTRE.get(wagonId);
        // A window is skipped only when the centre is unchanged and tickets are still tracked.
        // After release or clear, it is rebuilt.
        if (previous != null && previous == centre && FORCED.containsKey(wagonId)) return;
        LAST_CENTRE.put(wagonId, centre);

        int centreX = blockX >> 4;
        int centreZ = blockZ >> 4;
        LongSet wanted = new LongOpenHashSet();
        // The window is 2r+1 chunks on a side: radius 2 gives 25 chunks and radius 0 only the
        // centre. A negative radius leaves the window empty, so everything held is released.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                wanted.add(ChunkPos.m_45589_(centreX + dx, centreZ + dz));
            }
        }

        LongSet held = FORCED.computeIfAbsent(wagonId, k -> new LongOpenHashSet());

        // Force the new chunks before releasing the old ones.
        for (long key : wanted) {
            if (!held.contains(key)) setForced(level, wagonId, key, true);
        }
        // Chunks in both windows are never touched, so they stay forced throughout.
        LongSet stale = new LongOpenHashSet();
        for (long key : held) {
            if (!wanted.contains(key)) stale.add(key);
        }
        for (long key : stale) setForced(level, wagonId, key, false);

        FORCED.put(wagonId, wanted);
    }

    public static void release(ServerLevel level, UUID wagonId) {
        LongSet held = FORCED.remove(wagonId);
        LAST_CENTRE.remove(wagonId);
        if (held == null || held.isEmpty()) return;
        for (long key : held) {
            setForced(level, wagonId, key, false);
        }
    }

    private static void setForced(ServerLevel level, UUID wagonId, long chunkLong, boolean add) {
        ChunkPos pos = new ChunkPos(chunkLong);
        // The final true asks for a ticking ticket, so entities in the chunk keep being updated.
        ForgeChunkManager.forceChunk(level, Cynemex.MOD_ID, wagonId, pos.f_45578_, pos.f_45579_, add, true);
    }

    /**
     * Drop tickets owned by wagons that are not in {@code liveCynemex}.
     */
    public static void reconcile(ServerLevel level, Set<UUID> liveCynemex) {
        if (FORCED.isEmpty()) return;
        // Orphans are collected first because release removes entries from FORCED while it is
        // being iterated.
        Set<UUID> orphans = new HashSet<>();
        for (UUID owner : FORCED.keySet()) {
            if (!liveCynemex.contains(owner)) orphans.add(owner);
        }
        for (UUID owner : orphans) {
            Cynemex.LOGGER.info("Releasing orphaned caravan chunk ticket {}", owner);
            release(level, owner);
        }
    }

    /**
     * This only forgets tracking. No ticket is released through forceChunk.
     */
    public static void clear() {
        FORCED.clear();
        LAST_CENTRE.clear();
    }

    public static int trackedCount() {
        return FORCED.size();
    }
}
