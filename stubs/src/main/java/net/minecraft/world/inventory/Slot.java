// Stand-in for Minecraft 1.20.1 (Slot), not the library: written for Cynemex's build and example.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    /** the container slot this edits */
    private final int slot;
    public final Container container;
    /** index in the menu (set by addSlot) */
    public int index;

    public Slot(Container container, int slot, int x, int y) { this.container = container; this.slot = slot; }

    public int getContainerSlot() { return slot; }
    /** getItem */
    public ItemStack m_7993_() { return container.m_8020_(slot); }
    /** hasItem */
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    /** set */
    public void m_5852_(ItemStack stack) { container.m_6836_(slot, stack); setChanged(); }
    public void setChanged() { container.setChanged(); }
    public boolean mayPlace(ItemStack stack) { return container.canPlaceItem(slot, stack); }
    public boolean mayPickup(Player player) { return true; }
    public int getMaxStackSize(ItemStack stack) { return Math.min(container.getMaxStackSize(), stack.m_41741_()); }
    /** remove: splits up to n off the slot */
    public ItemStack remove(int n) { ItemStack out = container.removeItem(slot, n); setChanged(); return out; }
}
