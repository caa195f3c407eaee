// Stand-in for Minecraft 1.20.1 (FluidState), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.material;

public class FluidState {
    /** The stand-in world has no fluids: every position gives this empty state. */
    public static final FluidState EMPTY = new FluidState();
    /** isEmpty */
    public boolean m_76178_() { return this == EMPTY; }
}
