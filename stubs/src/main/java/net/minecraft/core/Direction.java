// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Direction), not the library: written for Cynemex's build and example.
package net.minecraft.core;

public enum Direction {
    UP(0, 1, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    /** getStepX */ public int m_122429_() { return x; }
    /** getStepY */ public int m_122430_() { return y; }
    /** getStepZ */ public int m_122431_() { return z; }
}
