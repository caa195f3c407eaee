// Stand-in for Minecraft 1.20.1 (net.minecraft.core.BlockPos), not the library: written for Cynemex's build and example.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    /** containing(x, y, z): the block holding that point */
    public static BlockPos m_274561_(double x, double y, double z) { return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)); }

    /** containing(Position) */
    public static BlockPos m_274446_(Position p) { return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_()); }

    /** offset */ public BlockPos m_7918_(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz); }
    /** offset(Vec3i) */ public BlockPos m_121955_(Vec3i v) { return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_()); }
    /** above */ public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    /** above(n) */ public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    /** below */ public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    /** below(n) */ public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    /** north */ public BlockPos m_122012_() { return m_7918_(0, 0, -1); }
    /** south */ public BlockPos m_122019_() { return m_7918_(0, 0, 1); }
    /** west */ public BlockPos m_122024_() { return m_7918_(-1, 0, 0); }
    /** east */ public BlockPos m_122029_() { return m_7918_(1, 0, 0); }
    /** relative */ public BlockPos m_121945_(Direction d) { return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_()); }
    /** relative(d, n) */ public BlockPos m_5484_(Direction d, int n) { return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n); }
    /** immutable */ public BlockPos m_7949_() { return this; }
    /** getCenter */ public Vec3 m_252807_() { return Vec3.m_82512_(this); }

    /** asLong: 26 bits x, 26 bits z, 12 bits y */
    public long m_121878_() { return m_121882_(m_123341_(), m_123342_(), m_123343_()); }
    /** asLong(x, y, z) */
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    /** of(long) */
    public static BlockPos m_122022_(long v) {
        return new BlockPos((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }
}
