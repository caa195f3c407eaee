// Stand-in for Minecraft 1.20.1 (Block), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final boolean solid;
    private final BlockState defaultState;

    public Block(String id, boolean solid) { this.id = id; this.solid = solid; this.defaultState = new BlockState(this); }

    public String idGlue() { return id; }
    public boolean isSolidGlue() { return solid; }
    /** defaultBlockState */
    public BlockState defaultBlockState() { return defaultState; }
    @Override public String toString() { return "Block{" + id + "}"; }
}
