// Stand-in for Minecraft 1.20.1 (InventoryMenu), not the library: written for Cynemex's build and example.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory menu: the 36 main slots, the armour and the offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inv, Player owner) {
        super(null, 0);
        for (int i = 0; i < 41; i++) m_38897_(new Slot(inv, i, 0, 0));
    }

    @Override public boolean m_6875_(Player player) { return true; }
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
