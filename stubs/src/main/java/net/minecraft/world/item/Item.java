// Stand-in for Minecraft 1.20.1 (Item), not the library: written for Cynemex's build and example.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * An item here is only a maximum stack size and an edible flag, where Minecraft's properties carry
 * food values, durability and more; its id and name come from its key in ForgeRegistries.ITEMS.
 */
public class Item implements ItemLike {
    public static class Properties {
        int maxStackSize = 64;
        boolean edible;

        /** stacksTo */
        public Properties m_41487_(int max) { this.maxStackSize = max; return this; }
        /** Glue: the item is food (eaten / a ration). */
        public Properties foodGlue() { this.edible = true; return this; }
    }

    private final int maxStackSize;
    private final boolean edible;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.edible = properties.edible;
    }

    @Override public Item m_5456_() { return this; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /** Glue: whether the item can be eaten. */
    public boolean isEdibleGlue() { return edible; }

    /** useOn: right-click on a block */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    /** use: right-click in the air */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Always passes with the held stack, even for an edible item, where Minecraft's starts
        // eating it.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** isFoil */
    public boolean m_5812_(ItemStack stack) { return false; }

    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    public @Nullable ResourceLocation keyGlue() { return ForgeRegistries.ITEMS.getKey(this); }

    public String getDescriptionId() {
        ResourceLocation key = keyGlue();
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_();
    }

    /** getName: the stack's default display name */
    public Component getName(ItemStack stack) { return Component.m_237115_(getDescriptionId()); }

    @Override public String toString() { ResourceLocation key = keyGlue(); return key == null ? "unregistered_item" : key.toString(); }
}
