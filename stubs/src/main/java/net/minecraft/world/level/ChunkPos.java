// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.ChunkPos), not the library: written for Cynemex's build and example.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/** A 16x16 column; packed in a long as x in the low 32 bits, z in the high 32 bits. */
public class ChunkPos {
    /** x */ public final int f_45578_;
    /** z */ public final int f_45579_;

    public ChunkPos(int x, int z) { f_45578_ = x; f_45579_ = z; }
    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >>> 32)); }

    /** asLong(x, z) */ public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
    /** toLong */ public long m_45588_() { return m_45589_(f_45578_, f_45579_); }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_; }
    @Override public int hashCode() { return Long.hashCode(m_45588_()); }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
