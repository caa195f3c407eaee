// Stand-in for Minecraft 1.20.1 (SimpleContainer), not the library: written for Cynemex's build and example.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    protected final List<ItemStack> items;
    private final List<Runnable> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.items = new ArrayList<>();
        for (int i = 0; i < size; i++) items.add(ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return size; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < size ? items.get(slot) : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) {
        // Out-of-range slots are silently ignored here, while vanilla indexes its list directly
        // and throws.
        if (slot < 0 || slot >= size) return;
        items.set(slot, stack == null ? ItemStack.f_41583_ : stack);
        if (!stack.m_41619_() && stack.m_41613_() > getMaxStackSize()) stack.m_41764_(getMaxStackSize());
        setChanged();
    }
    @Override public ItemStack removeItem(int slot, int count) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = s.split(count);
        setChanged();
        return out;
    }
    /**
     * No listener can be added in this stub, so this does nothing, while vanilla has addListener.
     */
    @Override public void setChanged() { for (Runnable r : listeners) r.run(); }

    /** addItem: merges into matching stacks, then empty slots; returns what did not fit */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack s = items.get(i);
            if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, rest)) {
                int move = Math.min(rest.m_41613_(), Math.min(getMaxStackSize(), s.m_41741_()) - s.m_41613_());
                if (move > 0) { s.grow(move); rest.m_41774_(move); }
            }
        }
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (items.get(i).m_41619_()) items.set(i, rest.split(Math.min(getMaxStackSize(), rest.m_41741_())));
        }
        setChanged();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    /** fromTag: reads the stacks written by createTag (each with its "Slot"; without one, the next free slot) */
    public void m_7797_(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            ItemStack s = ItemStack.m_41712_(t);
            if (s.m_41619_()) continue;
            // Slot indices are kept here, while vanilla createTag writes no Slot and fromTag adds
            // every stack with addItem, which packs them.
            if (t.m_128441_("Slot")) {
                int slot = t.m_128445_("Slot") & 255;
                if (slot < size) { items.set(slot, s); continue; }
            }
            m_19173_(s);
        }
    }

    /** createTag: the non-empty stacks, each with its "Slot" */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.m_128344_("Slot", (byte) i);
            s.m_41739_(t);
            list.add(t);
        }
        return list;
    }

    @Override public String toString() { return items.toString(); }
}
