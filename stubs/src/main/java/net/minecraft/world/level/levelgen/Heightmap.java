// Stand-in for Minecraft 1.20.1 (Heightmap), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
