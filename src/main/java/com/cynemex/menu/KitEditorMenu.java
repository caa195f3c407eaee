/*
 * Lets an admin edit one guard kit through a seven-slot scratch container placed above the
 * player's inventory. The server-side constructor copies the kit at kitIndex from ConfigManager
 * into that container. The client instance, built from the buffer, starts empty. Clicks and
 * shift-clicks on editor slots put copies of stacks there, and the carried or inventory stack
 * stays where it was. When the menu closes on the server, saveToConfig writes every slot back to
 * the kit and saves the config. Only the server instance reads or writes the config.
 */
package com.cynemex.menu;

import com.cynemex.config.ConfigManager;
import com.cynemex.config.GuardKit;
import com.cynemex.config.ItemSpec;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.registry.ModMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Editor for one guard kit: six equipment slots plus a food slot. The slots hold copies of
 * items; on the server the kit is loaded when the menu opens and saved when it closes.
 */
public class KitEditorMenu extends AbstractContainerMenu {

    /**
     * Editor slot i edits kit slot SLOT_ORDER[i]. Load, save and shift-click all map through this
     * order, so reordering it changes which kit slot each editor slot edits.
     */
    public static final EquipmentSlot[] SLOT_ORDER = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /** Index of the food slot (one past the armour/weapon slots). */
    public static final int FOOD_SLOT = SLOT_ORDER.length;
    /**
     * Seven slots: six equipment slots plus food. Menu slot indices below SLOT_COUNT are editor
     * slots, and the rest belong to the player inventory.
     */
    public static final int SLOT_COUNT = SLOT_ORDER.length + 1;

    private final Container editor = new SimpleContainer(SLOT_COUNT);
    private final int kitIndex;
    /**
     * True only for the server instance. It gates both load and save, so the client copy never
     * touches the config.
     */
    private final boolean serverSide;

    public KitEditorMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // On the client, kitIndex is read from the buffer and serverSide is false, so nothing is
        // loaded from config.
        this(id, inv, buf.m_130242_(), false);
    }

    public KitEditorMenu(int id, Inventory inv, int kitIndex, boolean serverSide) {
        super(ModMenus.KIT_EDITOR.get(), id);
        this.kitIndex = kitIndex;
        this.serverSide = serverSide;
        // Loading fills the container directly, before any slots exist.
        if (serverSide) loadFromConfig();
        int cx = 8, cy = 36;
        // The editor row sits at y 36 with slots 18 pixels apart: slot i is at x 8 + 18i, so the
        // food slot (i = 6) is at x 116.
        for (int i = 0; i < SLOT_COUNT; i++) m_38897_(new Slot(editor, i, cx + i * 18, cy));
        // Main inventory rows use container indices 9 to 35. For example, row 1, col 2 is 2 + 9 +
        // 9 = 20.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 85 + row * 18));
        // Hotbar slots use container indices 0 to 8 at y 143.
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inv, col, 8 + col * 18, 143));
    }

    public int kitIndex() { return kitIndex; }

    /**
     * Returns null for an index outside the kit list, such as -1 or the list size. Load and save
     * then do nothing.
     */
    private @Nullable GuardKit kit() {
        var kits = ConfigManager.get().guards.kits;
        return (kitIndex >= 0 && kitIndex < kits.size()) ? kits.get(kitIndex) : null;
    }

    private void loadFromConfig() {
        GuardKit kit = kit();
        if (kit == null) return;
        for (int i = 0; i < SLOT_ORDER.length; i++) {
            ItemSpec spec = kit.slot(SLOT_ORDER[i]);
            // An absent or empty spec leaves that editor slot empty.
            if (spec != null && !spec.isEmpty()) editor.m_6836_(i, spec.icon());
        }
        if (kit.food != null && !kit.food.isEmpty()) {
            ItemStack f = kit.food.icon();
            // The food count shown is kit.food.max clamped to 1..m_41741_(). A max of 0 shows 1,
            // and a max of 100 with a limit of 64 shows 64.
            f.m_41764_(Math.max(1, Math.min(f.m_41741_(), kit.food.max)));
            editor.m_6836_(FOOD_SLOT, f);
        }
    }

    private void saveToConfig() {
        GuardKit kit = kit();
        if (kit == null) return;
        for (int i = 0; i < SLOT_ORDER.length; i++) {
            ItemStack s = editor.m_8020_(i);
            // Every slot in SLOT_ORDER is overwritten, so emptying an editor slot clears that kit
            // slot to a fresh ItemSpec.
            kit.setSlot(SLOT_ORDER[i], s.m_41619_() ? new ItemSpec() : ItemSpec.of(s, 1));
        }
        ItemStack f = editor.m_8020_(FOOD_SLOT);
        // Food follows the same rule: an empty food slot stores a fresh ItemSpec.
        kit.food = f.m_41619_() ? new ItemSpec() : ItemSpec.of(f, 1);
        ConfigManager.save();
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Closing is the only save point. Edits made while the menu is open reach the config only
        // here, and only on the server.
        if (serverSide) saveToConfig();
    }

    @Override
    public boolean m_6875_(Player player) { return player.m_20310_(CaravanNetwork.ADMIN_PERMISSION); }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        // Shift-clicking an empty slot does nothing. Every path returns the empty stack.
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        // Shift-clicking an editor slot clears it instead of moving the item into the inventory.
        if (index < SLOT_COUNT) { slot.m_5852_(ItemStack.f_41583_); }
        else {
            ItemStack stack = slot.m_7993_();
            EquipmentSlot eq = LivingEntity.m_147233_(stack);
            // Food goes to the food slot (m_147233_ gives MAINHAND for it). Otherwise it targets
            // the item's equipment slot when SLOT_ORDER contains it, else slot 0 (main hand). The
            // copy replaces what was there, and the inventory stack is untouched.
            int target = FOOD_SLOT;
            if (!stack.m_41614_())
                for (int i = 0; i < SLOT_ORDER.length; i++) if (SLOT_ORDER[i] == eq) { target = i; break; }
            if (target == FOOD_SLOT && !stack.m_41614_()) target = 0;
            editor.m_6836_(target, stack.m_41777_());
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_150399_(int slotIndex, int button, ClickType type, Player player) {
        // Any click on an editor slot, whatever the button or ClickType, sets the slot to a copy
        // of the carried stack. With nothing carried, it clears the slot. The carried stack stays
        // with the player.
        if (slotIndex >= 0 && slotIndex < SLOT_COUNT) {
            ItemStack carried = this.m_142621_();
            editor.m_6836_(slotIndex, carried.m_41619_() ? ItemStack.f_41583_ : carried.m_41777_());
            // Called after the direct container write because the normal click handling in super
            // is skipped.
            this.m_38946_();
            return;
        }
        super.m_150399_(slotIndex, button, type, player);
    }
}
