// Stand-in for Minecraft 1.20.1 (Blocks), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.block;

/** The few blocks of the flat stand-in world. */
public class Blocks {
    public static final Block AIR = new Block("minecraft:air", false);
    public static final Block GRASS_BLOCK = new Block("minecraft:grass_block", true);
    public static final Block DIRT = new Block("minecraft:dirt", true);
    public static final Block BEDROCK = new Block("minecraft:bedrock", true);
}
