// Stand-in for Minecraft 1.20.1 (Container), not the library: written for Cynemex's build and example.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();
    /** isEmpty */
    boolean m_7983_();
    /** getItem */
    ItemStack m_8020_(int slot);
    /** setItem */
    void m_6836_(int slot, ItemStack stack);
    /** removeItem: splits up to count off the slot */
    ItemStack removeItem(int slot, int count);
    /** setChanged */
    default void setChanged() {}
    /** stillValid */
    default boolean m_6542_(Player player) { return true; }
    /** startOpen */
    default void m_5856_(Player player) {}
    /** stopOpen */
    default void m_5785_(Player player) {}
    default int getMaxStackSize() { return 64; }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }
    default void clearContent() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_); }
}
