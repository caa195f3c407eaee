// Stand-in for Minecraft 1.20.1 (ServerChunkCache), not the library: written for Cynemex's build and example.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

/** Every chunk "loads" at once; the cache only remembers which were asked for. */
public class ServerChunkCache {
    private final Set<Long> requested = new HashSet<>();

    /** getChunk(x, z, status, load) */
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        requested.add(ChunkPos.m_45589_(x, z));
        return new ChunkAccess(new ChunkPos(x, z));
    }
}
