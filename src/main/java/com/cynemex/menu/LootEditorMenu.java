/*
 * Lets an admin edit a loot tier's entry list through a 27-slot scratch container. Alongside each
 * shown item, an ItemSpec holds that slot's weight, count range and chance. The server instance
 * fills the slots from the tier's entries in order when built. On close, it rebuilds tier.entries
 * from the non-empty slots and saves the config. Placing an item by click or shift-click puts in a
 * copy and resets that slot's meta through ItemSpec.of. setMeta changes a slot's meta afterwards,
 * and metas() exposes the array for LootMetaPacket.
 */
package com.cynemex.menu;

import com.cynemex.config.ConfigManager;
import com.cynemex.config.ItemSpec;
import com.cynemex.config.LootTierDef;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** 27-slot editor for a loot tier's entries, with per-slot weight, count range and chance. */
public class LootEditorMenu extends AbstractContainerMenu {

    public static final int SLOT_COUNT = 27;

    private final Container editor = new SimpleContainer(SLOT_COUNT);
    /**
     * Parallel to editor: metas[i] belongs to editor slot i. The constructor fills every index
     * with a fresh spec before loading.
     */
    private final ItemSpec[] metas = new ItemSpec[SLOT_COUNT];
    private final String tierId;
    private final boolean serverSide;

    public LootEditorMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // On the client, only the tier id (up to 256 characters) is read, and metas start blank.
        this(id, inv, buf.m_130136_(256), false);
    }

    public LootEditorMenu(int id, Inventory inv, String tierId, boolean serverSide) {
        super(ModMenus.LOOT_EDITOR.get(), id);
        this.tierId = tierId;
        this.serverSide = serverSide;
        // Must run before loadFromConfig, which replaces only the slots it fills and leaves the
        // rest blank.
        for (int i = 0; i < SLOT_COUNT; i++) metas[i] = new ItemSpec();
        if (serverSide) loadFromConfig();
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(editor, col + row * 9, 8 + col * 18, 18 + row * 18));
        addPlayerInventory(inv);
    }

    private void addPlayerInventory(Inventory inv) {
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 85 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 8 + col * 18, 143));
    }

    public String tierId() { return tierId; }
    /**
     * An out-of-range slot gets a new blank spec, so writing to the result changes nothing in the
     * menu.
     */
    public ItemSpec meta(int slot) { return (slot >= 0 && slot < SLOT_COUNT) ? metas[slot] : new ItemSpec(); }
    /**
     * Returns the live array, which LootMetaPacket.of reads directly.
     */
    public ItemSpec[] metas() { return metas; }

    /** Sets the meta of one slot; the values are clamped. */
    public void setMeta(int slot, int weight, int min, int max, float chance) {
        // Clamping happens in order: min first, then max is raised to at least min. Weight 5, min
        // 4, max 2, chance 1.5 becomes weight 5, min 4, max 4, chance 1. A negative weight becomes
        // 0.
        if (slot < 0 || slot >= SLOT_COUNT) return;
        ItemSpec m = metas[slot];
        m.weight = Math.max(0, weight);
        m.min = Math.max(0, min);
        m.max = Math.max(m.min, max);
        m.chance = Math.max(0f, Math.min(1f, chance));
    }

    private void loadFromConfig() {
        LootTierDef tier = ConfigManager.tier(tierId);
        if (tier == null) return;
        int slot = 0;
        // Entries fill slots in list order and skip those with empty icons, so slot i need not
        // match entry i. Entries past slot 27, and those with empty icons, are not shown and are
        // not in the list that saveToConfig rebuilds.
        for (ItemSpec spec : tier.entries) {
            if (slot >= SLOT_COUNT) break;
            ItemStack icon = spec.icon();
            if (icon.m_41619_()) continue;
            // The count shown is spec.max clamped to 1..icon.m_41741_(), so max 0 shows 1.
            icon.m_41764_(Math.max(1, Math.min(icon.m_41741_(), spec.max)));
            editor.m_6836_(slot, icon);
            // Stores a copy, so slot edits do not touch the tier until save.
            metas[slot] = spec.copy();
            slot++;
        }
    }

    private void saveToConfig() {
        LootTierDef tier = ConfigManager.tier(tierId);
        if (tier == null) return;
        // The list is rebuilt from scratch in slot order, and empty slots are skipped.
        tier.entries.clear();
        for (int i = 0; i < SLOT_COUNT; i++) {
            ItemStack s = editor.m_8020_(i);
            if (s.m_41619_()) continue;
            // Weight is at least 1 on save, so a meta weight of 0 is saved as 1.
            ItemSpec e = ItemSpec.of(s, Math.max(1, metas[i].weight));
            // Count range and chance are the slot's settings; placing a stack set the range to its
            // count.
            e.chance = metas[i].chance;
            e.min = metas[i].min; e.max = metas[i].max;
            tier.entries.add(e);
        }
        ConfigManager.save();
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Closing is the only point where the tier is written, and only on the server.
        if (serverSide) saveToConfig();
    }

    @Override
    public boolean m_6875_(Player player) { return player.m_20310_(CaravanNetwork.ADMIN_PERMISSION); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        if (index < SLOT_COUNT) { slot.m_5852_(ItemStack.f_41583_); }
        else {
            ItemStack stack = slot.m_7993_();
            // Shift-clicking from the inventory copies the stack into the first empty editor slot
            // with weight 10. If all 27 slots are full, nothing happens.
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (editor.m_8020_(i).m_41619_()) {
                    ItemStack copy = stack.m_41777_();
                    editor.m_6836_(i, copy);
                    metas[i] = ItemSpec.of(copy, 10);
                    break;
                }
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slotIndex, int button, ClickType type, Player player) {
        if (slotIndex >= 0 && slotIndex < SLOT_COUNT) {
            ItemStack carried = this.m_142621_();
            // Clicking with an empty hand clears both the slot and its meta.
            if (carried.m_41619_()) {
                editor.m_6836_(slotIndex, ItemStack.f_41583_);
                metas[slotIndex] = new ItemSpec();
            } else {
                // Keep the slot's weight if it has one, else default to 10.
                ItemStack copy = carried.m_41777_();
                editor.m_6836_(slotIndex, copy);
                int keepWeight = metas[slotIndex].weight > 0 ? metas[slotIndex].weight : 10;
                metas[slotIndex] = ItemSpec.of(copy, keepWeight);
            }
            // Needed because the direct container write skips the normal click handling in super.
            this.m_38946_();
            return;
        }
        super.m_150399_(slotIndex, button, type, player);
    }

    /** The player's open loot editor menu, or null if another menu is open. */
    public static @Nullable LootEditorMenu of(Player player) {
        // Checks the player's open menu field and returns null when any other menu type is open.
        return player.f_36096_ instanceof LootEditorMenu m ? m : null;
    }
}
