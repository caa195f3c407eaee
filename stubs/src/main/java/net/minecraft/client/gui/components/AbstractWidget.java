// Stand-in for Minecraft 1.20.1 (AbstractWidget), not the library: written for Cynemex's build and example.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget with a position, size, label and active/visible flags. */
public abstract class AbstractWidget {
    private int x;
    private int y;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    /** setX */
    public void m_252865_(int x) { this.x = x; }

    /** setY */
    public void m_253211_(int y) { this.y = y; }

    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }

    /** render: draws nothing */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    /** Glue: a one-line description for the example's screen listing. */
    public String describeGlue() {
        return message == null ? "" : message.getString();
    }
}
