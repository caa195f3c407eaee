/*
 * Spawns a Caravan Master Merchant entity next to a clicked block, but only for a player whose
 * m_150110_().f_35937_ is true; anyone else gets a message and FAIL. The entity is centred on the
 * neighbouring block and turned to face back toward the player. It is given the route name and
 * title stored under the stack's CaravanMaster subtag, and the tooltip reads that same subtag to
 * show the bound route.
 */
package com.cynemex.item;

import com.cynemex.entity.MerchantMasterEntity;
import com.cynemex.registry.ModEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Creative tool: right-click a block to place a Caravan Master Merchant on the clicked face.
 */
public class MerchantMasterItem extends Item {

    public MerchantMasterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // A missing player is rejected as well, but only a present player can be told why.
        if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
            if (context.m_43723_() != null) {
                context.m_43723_().m_5661_(
                        Component.m_237115_("cynemex.master.creative_only").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResult.FAIL;
        }
        // The spawn block is the neighbour of the clicked block in the direction of m_43719_, so
        // the entity is not placed inside the clicked block.
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        MerchantMasterEntity master = ModEntities.MERCHANT_MASTER.get().m_20615_(level);
        if (master == null) {
            return InteractionResult.FAIL;
        }
        // Adding 180 reverses the player's yaw: a player at yaw 30 yields a merchant at yaw 210,
        // facing back at them. The same value goes to m_7678_, m_5618_ and m_5616_.
        float yaw = context.m_43723_().m_146908_() + 180.0f;
        master.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yaw, 0.0f);
        master.m_5618_(yaw);
        master.m_5616_(yaw);
        // Copy the route + title off the placing item's tag.
        ItemStack stack = context.m_43722_();
        CompoundTag t = stack.m_41737_("CaravanMaster");
        // Without the subtag the merchant keeps whatever route name and title it was created with.
        if (t != null) {
            master.setRouteName(t.m_128461_("Route"));
            master.setTitle(t.m_128461_("Title"));
        }
        level.m_7967_(master);
        if (!context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("cynemex.master.tooltip.place").m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("cynemex.master.tooltip.route").m_130940_(ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237115_("cynemex.master.tooltip.pickup").m_130940_(ChatFormatting.DARK_GRAY));
        CompoundTag tag = stack.m_41737_("CaravanMaster");
        // The bound line appears only when Route is non-blank, so a name of only whitespace counts
        // as unbound.
        if (tag != null && !tag.m_128461_("Route").isBlank()) {
            lines.add(Component.m_237110_("cynemex.master.tooltip.bound", tag.m_128461_("Route")).m_130940_(ChatFormatting.GREEN));
        }
    }
}
