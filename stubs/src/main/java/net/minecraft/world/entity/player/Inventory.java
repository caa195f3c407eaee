// Stand-in for Minecraft 1.20.1 (Inventory), not the library: written for Cynemex's build and example.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0..8 the hotbar), 4 armour slots (36..39: feet, legs, chest, head) and the offhand (40). */
public class Inventory implements Container {
    public static final int MAIN_SIZE = 36;
    /** items: the 36 main slots */
    public final List<ItemStack> f_35974_ = filled(MAIN_SIZE);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    /** selected hotbar slot */
    public int selected;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) { this.f_35978_ = player; }

    private static List<ItemStack> filled(int n) {
        List<ItemStack> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(ItemStack.f_41583_);
        return l;
    }

    private List<ItemStack> listFor(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? armor : offhand; }
    private int indexIn(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override public int m_6643_() { return 41; }
    @Override public boolean m_7983_() {
        for (int i = 0; i < 41; i++) if (!m_8020_(i).m_41619_()) return false;
        return true;
    }
    @Override public ItemStack m_8020_(int slot) {
        if (slot < 0 || slot >= 41) return ItemStack.f_41583_;
        ItemStack s = listFor(slot).get(indexIn(slot));
        return s == null ? ItemStack.f_41583_ : s;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= 41) return;
        listFor(slot).set(indexIn(slot), stack == null ? ItemStack.f_41583_ : stack);
    }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack s = m_8020_(slot);
        return s.m_41619_() || count <= 0 ? ItemStack.f_41583_ : s.split(count);
    }
    @Override public boolean m_6542_(Player player) { return player == f_35978_; }

    /** getSelected: the main-hand stack */
    public ItemStack m_36056_() { return m_8020_(selected); }

    /** getFreeSlot: first empty main slot, or -1 */
    public int m_36062_() {
        for (int i = 0; i < MAIN_SIZE; i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }

    /**
     * placeItemBackInInventory: merges the stack into matching stacks (main hand, offhand, then the main
     * slots in order), puts the rest in empty main slots and drops what does not fit.
     */
    public void m_150079_(ItemStack stack) {
        if (stack.m_41619_()) return;
        List<Integer> order = new ArrayList<>();
        order.add(selected);
        order.add(40);
        for (int i = 0; i < MAIN_SIZE; i++) if (i != selected) order.add(i);
        for (int slot : order) {
            if (stack.m_41619_()) break;
            ItemStack s = m_8020_(slot);
            if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, stack) && s.m_41613_() < s.m_41741_()) {
                int move = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_());
                s.grow(move);
                stack.m_41774_(move);
            }
        }
        while (!stack.m_41619_()) {
            int free = m_36062_();
            if (free < 0) {
                f_35978_.dropGlue(stack.m_41777_());
                stack.m_41764_(0);
                return;
            }
            int move = Math.min(stack.m_41613_(), stack.m_41741_());
            f_35974_.set(free, stack.copyWithCount(move));
            stack.m_41774_(move);
        }
    }

    /** clearContent */
    @Override public void clearContent() { for (int i = 0; i < 41; i++) m_6836_(i, ItemStack.f_41583_); }
}
