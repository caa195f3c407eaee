/*
 * Container screen for a KitEditorMenu. It draws the header and three slot rows from the stock
 * 54-slot chest texture, joined directly to that texture's player-inventory section. On top of the
 * normal container drawing it adds a hint line above the panel and one translated label per gear
 * slot along the top slot row, then the hover tooltip.
 */
package com.cynemex.client.gui;

import com.cynemex.Cynemex;
import com.cynemex.menu.KitEditorMenu;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The kit editor: a three-row container above the player inventory, with labels naming the gear slots.
 */
@OnlyIn(Dist.CLIENT)
public class KitEditorScreen extends AbstractContainerScreen<KitEditorMenu> {

    private static final ResourceLocation TEXTURE =
            Cynemex.mc("textures/gui/container/generic_54.png");
    private static final int ROWS = 3;
    /** Labels drawn over the first slot columns, one per gear slot. */
    private static final String[] SLOT_KEYS = {
            "cynemex.gui.slot.mainhand", "cynemex.gui.slot.offhand",
            "cynemex.gui.slot.head", "cynemex.gui.slot.chest",
            "cynemex.gui.slot.legs", "cynemex.gui.slot.feet",
            "cynemex.gui.slot.food"
    };

    public KitEditorScreen(KitEditorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 168;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The first blit copies the header plus three rows, 3*18+17 = 71 pixels tall. The second
        // copies the 96 pixel section starting at texture row 126 directly beneath it, leaving out
        // the texture's rows in between.
        graphics.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, ROWS * 18 + 17);
        graphics.m_280218_(TEXTURE, f_97735_, f_97736_ + ROWS * 18 + 17, 0, 126, f_97726_, 96);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        graphics.m_280614_(f_96547_,
                Component.m_237115_("cynemex.gui.kit_hint").m_130940_(ChatFormatting.DARK_GRAY),
                f_97735_, f_97736_ - 10, 0x999999, false);

        // Each gear label is centred on its slot column.
        for (int i = 0; i < SLOT_KEYS.length; i++) {
            Component label = Component.m_237115_(SLOT_KEYS[i]);
            // Slot columns start 8 pixels in and are 18 apart. Adding 9 reaches a column's centre,
            // and subtracting half the text width centres the label there. For example, index 2
            // (head) is centred at 8 + 36 + 9 = 53 pixels from the left edge. Only the first seven
            // columns get a label.
            int x = f_97735_ + 8 + i * 18 + 9 - f_96547_.m_92852_(label) / 2;
            graphics.m_280614_(f_96547_, label, x, f_97736_ + 24, 0xAAAAAA, false);
        }

        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
