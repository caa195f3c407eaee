/*
 * Keeps an ordered route of block positions in a wand stack's tag, together with the dimension it
 * was recorded in, and edits it through block and air clicks. Every edit reads a fresh list with
 * waypoints, changes it, and writes the whole list back through setWaypoints, which also stamps
 * the current dimension. Block clicks append or undo, air clicks list or clear, and the tooltip
 * and m_5812_ report from the same stored list. A separate BoundMaster UUID links the wand to a
 * merchant and is left alone by clear, so wiping the route keeps the binding.
 */
package com.cynemex.item;

import com.cynemex.entity.MerchantMasterEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The Caravan Wand. Right-click a block to add a waypoint at the position above it. Sneak +
 * right-click on a block removes the last waypoint. Right-click in the air prints the list;
 * sneak + right-click in the air clears it.
 *
 * Waypoints live in the item's NBT and are scoped to a single dimension: switching dimension
 * resets the pad so a route can never span two worlds.
 */
public class CaravanWandItem extends Item {

    /**
     * These keys are how stored routes are found again, so renaming them leaves routes already on
     * existing wands unreadable.
     */
    private static final String TAG_WAYPOINTS = "Waypoints";
    private static final String TAG_DIMENSION = "Dimension";

    public CaravanWandItem(Properties properties) {
        super(properties);
    }

    /** Reads the waypoint list off a wand stack. The returned list is a fresh, mutable copy. */
    public static List<BlockPos> waypoints(ItemStack stack) {
        List<BlockPos> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag simply has no route, so callers get an empty list rather than null.
        if (tag == null) {
            return out;
        }
        // 10 = compound tag type
        ListTag list = tag.m_128437_(TAG_WAYPOINTS, 10);
        for (int i = 0; i < list.size(); i++) {
            // Entries come back in stored order, which is the order m_6225_ appended them.
            out.add(NbtUtils.m_129239_(list.m_128728_(i)));
        }
        return out;
    }

    /**
     * Returns an empty string when there is no tag; m_6225_ treats an empty result as no recorded
     * dimension and skips the reset check.
     */
    public static String dimension(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? "" : tag.m_128461_(TAG_DIMENSION);
    }

    /**
     * Replaces the stored list wholesale instead of patching it; an empty waypoints list still
     * writes an empty list plus the dimension.
     */
    public static void setWaypoints(ItemStack stack, List<BlockPos> waypoints, String dimension) {
        CompoundTag tag = stack.m_41784_();
        ListTag list = new ListTag();
        for (BlockPos pos : waypoints) {
            list.add(NbtUtils.m_129224_(pos));
        }
        tag.m_128365_(TAG_WAYPOINTS, list);
        tag.m_128359_(TAG_DIMENSION, dimension);
    }

    /**
     * Removes only the route and its dimension, never BoundMaster.
     */
    public static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(TAG_WAYPOINTS);
            tag.m_128473_(TAG_DIMENSION);
        }
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        // Without a player there is no one to message, so the click is passed on untouched.
        if (player == null) {
            return InteractionResult.PASS;
        }
        // When f_46443_ is set this reports success without reading or writing the stack; every
        // edit below happens only when it is false.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.m_43722_();
        // The level key's text form is compared verbatim with the stored dimension string.
        String currentDim = level.m_46472_().m_135782_().toString();
        List<BlockPos> waypoints = waypoints(stack);

        // A route never spans dimensions: changing world resets the pad.
        if (!dimension(stack).isEmpty() && !dimension(stack).equals(currentDim)) {
            waypoints.clear();
            // Stored at once, since the undo below may return before anything is written.
            clear(stack);
            player.m_5661_(
                    Component.m_237115_("cynemex.wand.dimension_reset").m_130940_(ChatFormatting.YELLOW), false);
        }

        // With m_6144_ true the click undoes instead of adding: a route [A, B, C] loses C, [A, B]
        // is written back, and the message shows C's coordinates and the new count 2.
        if (player.m_6144_()) {
            // Nothing is written for an empty route, so the stack is unchanged apart from any
            // dimension reset above.
            if (waypoints.isEmpty()) {
                player.m_5661_(Component.m_237115_("cynemex.wand.empty").m_130940_(ChatFormatting.RED), true);
                return InteractionResult.CONSUME;
            }
            BlockPos removed = waypoints.remove(waypoints.size() - 1);
            setWaypoints(stack, waypoints, currentDim);
            player.m_5661_(
                    Component.m_237110_("cynemex.wand.removed", removed.m_123341_(), removed.m_123342_(), removed.m_123343_(), waypoints.size())
                            .m_130940_(ChatFormatting.YELLOW), false);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12016_, SoundSource.PLAYERS, 0.7f, 1.2f);
            return InteractionResult.CONSUME;
        }

        // The waypoint is the block above the clicked one.
        BlockPos pos = context.m_8083_().m_7494_();
        // Clicking the block at (10, 64, -3) appends (10, 65, -3); there is no duplicate check, so
        // clicking the same block twice stores it twice.
        waypoints.add(pos);
        setWaypoints(stack, waypoints, currentDim);
        // The arguments here are the count first, then the coordinates, the reverse of the removal
        // message.
        player.m_5661_(
                Component.m_237110_("cynemex.wand.added", waypoints.size(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                        .m_130940_(ChatFormatting.GREEN), false);
        level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.PLAYERS, 0.7f, 1.4f);
        if (level instanceof ServerLevel server) {
            // Twelve particles are spread 0.4 on each axis around the centre of the waypoint
            // block, found by adding 0.5 to each coordinate.
            server.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                    12, 0.4, 0.4, 0.4, 0.0);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // With m_6144_ true the air click wipes the route through clear, leaving any BoundMaster
        // binding in place.
        if (player.m_6144_()) {
            clear(stack);
            player.m_5661_(Component.m_237115_("cynemex.wand.cleared").m_130940_(ChatFormatting.YELLOW), false);
            return InteractionResultHolder.m_19096_(stack);
        }

        List<BlockPos> waypoints = waypoints(stack);
        if (waypoints.isEmpty()) {
            player.m_5661_(Component.m_237115_("cynemex.wand.empty").m_130940_(ChatFormatting.RED), false);
            return InteractionResultHolder.m_19096_(stack);
        }

        player.m_5661_(
                Component.m_237110_("cynemex.wand.header", waypoints.size()).m_130940_(ChatFormatting.GOLD), false);
        // Entries are numbered from 1 for display, so index 0 prints as entry 1.
        for (int i = 0; i < waypoints.size(); i++) {
            BlockPos pos = waypoints.get(i);
            player.m_5661_(
                    Component.m_237110_("cynemex.wand.entry", i + 1, pos.m_123341_(), pos.m_123342_(), pos.m_123343_())
                            .m_130940_(ChatFormatting.GRAY), false);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The count is read from the stored list each time, so it follows every edit without extra
        // bookkeeping.
        int count = waypoints(stack).size();
        tooltip.add(Component.m_237110_("cynemex.wand.tooltip.count", count).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("cynemex.wand.tooltip.use").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("cynemex.wand.tooltip.save").m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True exactly when at least one waypoint is stored.
        return !waypoints(stack).isEmpty();
    }

    // --- Master merchant binding --------------------------------------------

    /** Binds the wand to a Caravan Master Merchant and clears its route. */
    public static void bindMaster(ItemStack wand, MerchantMasterEntity master, ServerPlayer player) {
        CompoundTag tag = wand.m_41784_();
        // The UUID is written before clear runs; because clear skips BoundMaster, the binding
        // stays while the old route and dimension are dropped.
        tag.m_128362_("BoundMaster", master.m_20148_());
        clear(wand); // a bound wand starts with no route
        player.m_5661_(Component.m_237115_("cynemex.master.bound").m_130940_(ChatFormatting.GREEN), false);
    }

    @Nullable
    public static UUID boundMaster(ItemStack wand) {
        CompoundTag tag = wand.m_41783_();
        // Checks the key with m_128403_ first, so a wand that was never bound, or has no tag,
        // yields null.
        return tag != null && tag.m_128403_("BoundMaster") ? tag.m_128342_("BoundMaster") : null;
    }

    public static void clearMaster(ItemStack wand) {
        CompoundTag tag = wand.m_41783_();
        if (tag != null) {
            // Drops only the binding; any stored route and dimension are kept.
            tag.m_128473_("BoundMaster");
        }
    }
}
