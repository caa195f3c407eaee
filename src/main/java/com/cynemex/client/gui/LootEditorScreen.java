/*
 * Keeps a client-side copy of weight, minimum count, maximum count and chance for each of the 27
 * top slots, and shows the selected slot's values in four text boxes on a side panel. A slot
 * interaction selects the slot and resets its settings from the held stack. Editing the boxes
 * reparses all four and sends a SetLootMetaPacket for that slot. applyMeta loads values supplied
 * in a LootMetaPacket. The loading flag stops box updates made by the code from being sent back.
 */
package com.cynemex.client.gui;

import com.cynemex.Cynemex;
import com.cynemex.menu.LootEditorMenu;
import com.cynemex.network.CaravanNetwork;
import com.cynemex.network.LootMetaPacket;
import com.cynemex.network.SetLootMetaPacket;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * The chest loot editor: three rows of loot slots, and a panel for the selected slot's
 * weight, min and max count, and chance.
 */
@OnlyIn(Dist.CLIENT)
public class LootEditorScreen extends AbstractContainerScreen<LootEditorMenu> {

    private static final ResourceLocation TEXTURE = Cynemex.mc("textures/gui/container/generic_54.png");

    private static final int ROWS = 3;

    private static final int PANEL_WIDTH = 118;

    /**
     * The per-slot arrays are indexed by slot id 0 to 26. Every slot starts at weight 10, counts 1
     * to 1 and chance 1.0 until applyMeta or a slot interaction changes it.
     */
    private final int[] weights = new int[ROWS * 9];

    private final int[] mins = new int[ROWS * 9];

    private final int[] maxes = new int[ROWS * 9];

    private final float[] chances = new float[ROWS * 9];

    private EditBox weightBox;

    private EditBox minBox;

    private EditBox maxBox;

    private EditBox chanceBox;

    /**
     * Index of the slot the panel edits, or -1 while none is chosen. At -1 the boxes are disabled
     * and the select-slot prompt is drawn instead of the field labels.
     */
    private int selected = -1;

    /** Set while {@link #refreshPanel} fills the boxes, so loading them is not written back out. */
    private boolean loading;

    public LootEditorScreen(LootEditorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 168;
        this.f_97731_ = f_97727_ - 94;
        for (int i = 0; i < weights.length; i++) {

            weights[i] = 10;
            mins[i] = 1;
            maxes[i] = 1;
            chances[i] = 1f;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Boxes sit 8 pixels past the container's right edge, starting 30 below its top and spaced
        // 34 apart. Each label drawn at top +20, +54, +88 and +122 is therefore 10 pixels above
        // its box.
        int x = f_97735_ + f_97726_ + 8;
        int y = f_97736_ + 30;
        weightBox = addBox(x, y, "cynemex.gui.weight");
        minBox = addBox(x, y + 34, "cynemex.gui.min");
        maxBox = addBox(x, y + 68, "cynemex.gui.max");
        chanceBox = addBox(x, y + 102, "cynemex.gui.chance");
        // The boxes are created afresh here, so refreshPanel reloads them from the arrays and the
        // current selection survives.
        refreshPanel();
    }

    private EditBox addBox(int x, int y, String key) {
        EditBox box = new EditBox(f_96547_, x, y, PANEL_WIDTH - 8, 16, Component.m_237115_(key));
        box.m_94151_(value -> pushMeta());
        m_142416_(box);
        return box;
    }

    /** Replaces the per-slot settings with those in the packet. */
    public void applyMeta(LootMetaPacket packet) {
        // Copies only as many entries as both sides hold, using the weights lengths for all four
        // arrays. A 20-entry packet updates slots 0 to 19 and leaves 20 to 26 unchanged.
        int size = Math.min(weights.length, packet.weights().length);
        System.arraycopy(packet.weights(), 0, weights, 0, size);
        System.arraycopy(packet.mins(), 0, mins, 0, size);
        System.arraycopy(packet.maxes(), 0, maxes, 0, size);
        System.arraycopy(packet.chances(), 0, chances, 0, size);
        refreshPanel();
    }

    @Override
    protected void m_6597_(@Nullable Slot slot, int slotId, int button, ClickType type) {
        // Only ids among the top 27 slots count. Clicks on the player inventory pass straight to
        // super without changing the selection.
        if (slot != null && slotId >= 0 && slotId < ROWS * 9) {
            selected = slotId;
            ItemStack carried = f_97732_.m_142621_();
            // When the held-stack check is true, the slot resets to its defaults. Otherwise min
            // and max both take the same value read from the held stack and chance becomes 1. A
            // positive weight is kept, so a weight of 5 stays 5, while 0 or below becomes 10.
            if (carried.m_41619_()) {

                weights[slotId] = 10;
                mins[slotId] = 1;
                maxes[slotId] = 1;
                chances[slotId] = 1f;
            } else {

                if (weights[slotId] <= 0) {
                    weights[slotId] = 10;
                }
                mins[slotId] = carried.m_41613_();
                maxes[slotId] = carried.m_41613_();
                chances[slotId] = 1f;
            }
            // The settings are changed and the panel refreshed before super handles the click.
            // Because refreshPanel sets loading, none of this is sent to the server from here.
            refreshPanel();
        }
        super.m_6597_(slot, slotId, button, type);
    }

    private void refreshPanel() {
        // The boxes are null until they are built, for example if applyMeta arrives first. The
        // arrays still hold the values, and the next build shows them.
        if (weightBox == null) {
            return;
        }
        boolean enabled = selected >= 0;
        // Setting box text can reach each box's responder and so pushMeta. The flag makes those
        // calls return early.
        loading = true;
        weightBox.m_94144_(enabled ? String.valueOf(weights[selected]) : "");
        minBox.m_94144_(enabled ? String.valueOf(mins[selected]) : "");
        maxBox.m_94144_(enabled ? String.valueOf(maxes[selected]) : "");
        chanceBox.m_94144_(enabled ? String.valueOf(chances[selected]) : "");
        loading = false;
        weightBox.m_94186_(enabled);
        minBox.m_94186_(enabled);
        maxBox.m_94186_(enabled);
        chanceBox.m_94186_(enabled);
    }

    /** Writes the four boxes back into the chosen slot's settings, and sends the result to the server. */
    private void pushMeta() {
        if (loading || selected < 0) {
            return;
        }
        // All four boxes are reparsed on any single edit. Text that fails to parse keeps that
        // slot's previous value, so clearing the weight box to type a new number still sends the
        // old weight.
        weights[selected] = parseInt(weightBox.m_94155_(), weights[selected]);
        mins[selected] = parseInt(minBox.m_94155_(), mins[selected]);
        maxes[selected] = parseInt(maxBox.m_94155_(), maxes[selected]);
        chances[selected] = parseFloat(chanceBox.m_94155_(), chances[selected]);
        CaravanNetwork.toServer(new SetLootMetaPacket(
                selected, weights[selected], mins[selected], maxes[selected], chances[selected]));
    }

    private static int parseInt(String raw, int fallback) {
        try {
            // Surrounding whitespace is trimmed, so " 7 " gives 7, while "7.5" or an empty box
            // returns the fallback.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static float parseFloat(String raw, float fallback) {
        try {
            return Float.parseFloat(raw.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {

        graphics.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, ROWS * 18 + 17);
        graphics.m_280218_(TEXTURE, f_97735_, f_97736_ + ROWS * 18 + 17, 0, 126, f_97726_, 96);

        int px = f_97735_ + f_97726_ + 4;
        // The panel spans from 4 pixels beyond the container's right edge for PANEL_WIDTH pixels,
        // and ends 4 pixels above the container's bottom.
        graphics.m_280509_(px, f_97736_, px + PANEL_WIDTH, f_97736_ + f_97727_ - 4, 0xCC101010);
        graphics.m_280637_(px, f_97736_, PANEL_WIDTH, f_97727_ - 4, 0xFF5A5A5A);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int px = f_97735_ + f_97726_ + 8;
        graphics.m_280614_(f_96547_,
                Component.m_237115_("cynemex.gui.entry_settings").m_130940_(ChatFormatting.GOLD),
                px, f_97736_ + 8, 0xFFD55A, false);
        // With no selection, the select-slot prompt is wrapped to the panel width less 16 and
        // drawn at 10 pixel line spacing in place of the field labels.
        if (selected < 0) {
            int lineY = f_97736_ + 30;
            for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237115_("cynemex.gui.select_slot"), PANEL_WIDTH - 16)) {
                graphics.m_280649_(f_96547_, line, px, lineY, 0xAAAAAA, false);
                lineY += 10;
            }
        } else {
            label(graphics, "cynemex.gui.weight", px, f_97736_ + 20);
            label(graphics, "cynemex.gui.min", px, f_97736_ + 54);
            label(graphics, "cynemex.gui.max", px, f_97736_ + 88);
            label(graphics, "cynemex.gui.chance", px, f_97736_ + 122);
        }

        graphics.m_280614_(f_96547_,
                Component.m_237115_("cynemex.gui.loot_hint").m_130940_(ChatFormatting.DARK_GRAY),
                f_97735_, f_97736_ - 10, 0x999999, false);

        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        // A focused settings box keeps every key but Escape, so digits do not swap hotbar items
        // into the hovered slot and the inventory key does not close the editor.
        if (key != 256 && m_7222_() instanceof EditBox box && box.m_94204_()) {
            // The box's own result is ignored and true is returned, so the key never reaches the
            // container's handling.
            box.m_7933_(key, scanCode, modifiers);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    private void label(GuiGraphics graphics, String key, int x, int y) {
        graphics.m_280614_(f_96547_, Component.m_237115_(key), x, y, 0xBBBBBB, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
