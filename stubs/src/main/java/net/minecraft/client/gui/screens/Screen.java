// Stand-in for Minecraft 1.20.1 (Screen), not the library: written for Cynemex's build and example.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A screen: a title, a size and the widgets its init adds. */
public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    private Minecraft minecraft;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    /** font */
    protected Font f_96547_;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Glue: init(minecraft, width, height) — sets the size and font, drops old widgets and runs init. */
    public void initGlue(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init: subclasses add their widgets here */
    protected void m_7856_() {}

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
    }

    /** render: draws the widgets (nothing is drawn) */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(renderables)) w.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {}

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed: Escape closes the screen; the stand-in sends no other keys */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 256) return false;
        m_7379_();
        return true;
    }

    /** getFocused: the stand-in models no keyboard focus, so none */
    public AbstractWidget m_7222_() {
        return null;
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** onClose: closes this screen */
    public void m_7379_() {
        Minecraft mc = minecraft != null ? minecraft : Minecraft.m_91087_();
        if (mc.f_91080_ == this) mc.m_91152_(null);
    }

    /** removed: called when another screen (or none) replaces this one */
    public void m_7861_() {}

    /** Glue: the title. */
    public Component titleGlue() {
        return f_96539_;
    }

    /** Glue: the widgets, in the order they were added (numbered from 0 by the example). */
    public List<AbstractWidget> widgetsGlue() {
        return Collections.unmodifiableList(renderables);
    }
}
