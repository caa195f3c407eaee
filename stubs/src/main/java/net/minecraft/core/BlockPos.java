// Stand-in for Minecraft 1.20.1 (net.minecraft.core.BlockPos), not the library: written for Cynemex's build and example.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    /** containing(x, y, z): the block holding that point */
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }

    /** containing(Position) */
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }

    /** offset */ public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
    /** above */ public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    /** above(n) */ public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below */ public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    /** relative */ public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }
}
