// Stand-in for Minecraft 1.20.1 (AbstractContainerMenu), not the library: written for Cynemex's build and example.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    /** Glue: the client's copy of this (server) menu, kept in step by broadcastChanges. */
    public @Nullable AbstractContainerMenu remoteGlue;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    /**
     * A menu built with a null type gives null here, but the game's getType throws
     * UnsupportedOperationException.
     */
    public MenuType<?> getType() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) { slot.index = f_38839_.size(); f_38839_.add(slot); return slot; }

    /** getCarried */
    public ItemStack m_142621_() { return carried; }

    /** stillValid */
    public abstract boolean m_6875_(Player player);
    /** quickMoveStack: shift-click of a slot; returns what is left to move (empty: stop) */
    public abstract ItemStack m_7648_(Player player, int index);

    /** removed: the menu closed; the carried stack goes back to the player */
    public void m_6877_(Player player) {
        // The carried stack always goes back into the inventory here, but the game drops it
        // instead when the player is dead or has disconnected.
        if (!carried.m_41619_()) {
            player.m_150109_().m_150079_(carried);
            carried = ItemStack.f_41583_;
        }
    }

    /** broadcastChanges: the client's copy takes the server's slots and carried stack */
    public void m_38946_() {
        AbstractContainerMenu remote = remoteGlue;
        if (remote == null) return;
        int n = Math.min(f_38839_.size(), remote.f_38839_.size());
        for (int i = 0; i < n; i++) {
            Slot mine = f_38839_.get(i), theirs = remote.f_38839_.get(i);
            if (mine.container == theirs.container) continue;
            if (!ItemStack.matches(mine.m_7993_(), theirs.m_7993_())) theirs.container.m_6836_(theirs.getContainerSlot(), mine.m_7993_().m_41777_());
        }
        remote.carried = carried.m_41777_();
    }

    /** moveItemStackTo: moves as much of stack as fits into slots [start, end); true if anything moved */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack s = slot.m_7993_();
                if (!s.m_41619_() && ItemStack.isSameItemSameTags(s, stack)) {
                    int move = Math.min(stack.m_41613_(), slot.getMaxStackSize(s) - s.m_41613_());
                    if (move > 0) { s.grow(move); stack.m_41774_(move); slot.setChanged(); moved = true; }
                }
            }
        }
        // Every empty slot in the range can take a share here, but the game fills only the first
        // empty slot that accepts the stack and then stops.
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_6657_() || !slot.mayPlace(stack)) continue;
            int move = Math.min(stack.m_41613_(), slot.getMaxStackSize(stack));
            slot.m_5852_(stack.split(move));
            moved = true;
        }
        return moved;
    }

    /**
     * clicked(slot, button, type, player): PICKUP takes / places / merges / swaps with the carried stack
     * (button 1: half or one); QUICK_MOVE runs quickMoveStack; SWAP exchanges with hotbar slot "button";
     * THROW drops; CLONE (creative) copies to the carried stack; PICKUP_ALL gathers matching stacks.
     * Slot -999 with PICKUP drops the carried stack.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        doClick(slotId, button, type, player);
        // Syncing is done right after every click here, but in the game clicked only changes the
        // menu and the server's packet handler calls broadcastChanges afterwards.
        m_38946_();
    }

    private void doClick(int slotId, int button, ClickType type, Player player) {
        if (slotId == -999) {
            if (type == ClickType.PICKUP && !carried.m_41619_()) {
                player.dropGlue(button == 0 ? carried : carried.split(1));
                if (button == 0) carried = ItemStack.f_41583_;
            }
            return;
        }
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        ItemStack inSlot = slot.m_7993_();
        switch (type) {
            case PICKUP -> {
                if (carried.m_41619_()) {
                    if (inSlot.m_41619_() || !slot.mayPickup(player)) return;
                    int take = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                    carried = slot.remove(take);
                } else if (inSlot.m_41619_()) {
                    if (!slot.mayPlace(carried)) return;
                    int put = Math.min(button == 0 ? carried.m_41613_() : 1, slot.getMaxStackSize(carried));
                    slot.m_5852_(carried.split(put));
                } else if (ItemStack.isSameItemSameTags(inSlot, carried)) {
                    if (!slot.mayPlace(carried)) return;
                    int put = Math.min(button == 0 ? carried.m_41613_() : 1, slot.getMaxStackSize(inSlot) - inSlot.m_41613_());
                    if (put > 0) { inSlot.grow(put); carried.m_41774_(put); slot.setChanged(); }
                } else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.m_41613_() <= slot.getMaxStackSize(carried)) {
                    ItemStack old = inSlot;
                    slot.m_5852_(carried);
                    carried = old;
                }
                if (carried.m_41619_()) carried = ItemStack.f_41583_;
            }
            case QUICK_MOVE -> {
                if (!slot.mayPickup(player)) return;
                ItemStack moved = m_7648_(player, slotId);
                // Repeats are capped at 64 here, but the game keeps calling quickMoveStack with no
                // cap.
                for (int guard = 0; guard < 64 && !moved.m_41619_() && ItemStack.isSameItem(slot.m_7993_(), moved); guard++)
                    moved = m_7648_(player, slotId);
            }
            case SWAP -> {
                Inventory inv = player.m_150109_();
                int hot = button == 40 ? 40 : button;
                if (hot < 0 || hot > 40) return;
                ItemStack h = inv.m_8020_(hot);
                if (!h.m_41619_() && !slot.mayPlace(h)) return;
                inv.m_6836_(hot, inSlot);
                slot.m_5852_(h);
            }
            case THROW -> {
                if (inSlot.m_41619_() || !carried.m_41619_()) return;
                player.dropGlue(slot.remove(button == 0 ? 1 : inSlot.m_41613_()));
            }
            case CLONE -> {
                if (player.m_150110_().f_35937_ && carried.m_41619_() && !inSlot.m_41619_())
                    carried = inSlot.copyWithCount(inSlot.m_41741_());
            }
            case PICKUP_ALL -> {
                if (carried.m_41619_()) return;
                // Slots are gathered in one forward pass here, but the game takes partial stacks
                // before full ones and walks the slots backwards for button 1.
                for (Slot s : f_38839_) {
                    if (carried.m_41613_() >= carried.m_41741_()) break;
                    ItemStack st = s.m_7993_();
                    if (s != slot && !st.m_41619_() && ItemStack.isSameItemSameTags(st, carried) && s.mayPickup(player))
                        carried.grow(s.remove(carried.m_41741_() - carried.m_41613_()).m_41613_());
                }
            }
            default -> {}
        }
    }
}
