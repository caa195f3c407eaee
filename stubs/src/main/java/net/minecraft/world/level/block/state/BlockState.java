// Stand-in for Minecraft 1.20.1 (BlockState), not the library: written for Cynemex's build and example.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /** getBlock */
    public Block getBlock() { return block; }
    /** isAir */
    public boolean m_60795_() { return block == Blocks.AIR; }
    /** isRedstoneConductor: a full solid block */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.isSolidGlue(); }
    @Override public String toString() { return block.idGlue(); }
}
