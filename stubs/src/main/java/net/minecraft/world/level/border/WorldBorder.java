// Stand-in for Minecraft 1.20.1 (WorldBorder), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.border;

import net.minecraft.world.level.ChunkPos;

/** A huge square border (±29,999,984 blocks) around 0,0. */
public class WorldBorder {
    private final double size = 5.9999968E7D;

    public boolean isWithinBoundsGlue(double x, double z) { return Math.abs(x) < size / 2 && Math.abs(z) < size / 2; }
    /** isWithinBounds(ChunkPos) */
    public boolean m_61927_(ChunkPos pos) {
        return isWithinBoundsGlue(pos.f_45578_ * 16.0, pos.f_45579_ * 16.0) && isWithinBoundsGlue(pos.f_45578_ * 16.0 + 15, pos.f_45579_ * 16.0 + 15);
    }
}
