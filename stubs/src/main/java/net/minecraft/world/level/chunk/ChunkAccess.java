// Stand-in for Minecraft 1.20.1 (ChunkAccess), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** A chunk of the flat world: nothing but its position (blocks live in the Level's map). */
public class ChunkAccess {
    public ChunkAccess(ChunkPos pos) { }
}
