// Stand-in for Minecraft 1.20.1 (UseOnContext), not the library: written for Cynemex's build and example.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class UseOnContext {
    private final Level level;
    private final @Nullable Player player;
    private final ItemStack stack;
    private final BlockPos pos;
    private final Direction face;

    /** Glue constructor: a right-click by player with hand on face of the block at pos. */
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockPos pos, Direction face) {
        this.level = level; this.player = player; this.stack = stack; this.pos = pos; this.face = face;
    }

    /** Glue: the player's own use (hand item, the player's level). */
    public UseOnContext(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        this(player.m_9236_(), player, hand, player.m_21120_(hand), pos, face);
    }

    /** getPlayer */
    public @Nullable Player m_43723_() { return player; }
    /** getLevel */
    public Level m_43725_() { return level; }
    /** getItemInHand */
    public ItemStack m_43722_() { return stack; }
    /** getClickedPos */
    public BlockPos m_8083_() { return pos; }
    /** getClickedFace */
    public Direction m_43719_() { return face; }
}
