// Stand-in for Minecraft 1.20.1 (EditBox), not the library: written for Cynemex's build and example.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A one-line text field with a value, a length limit and a responder. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    /** setValue: cut to the maximum length */
    public void m_94144_(String text) {
        if (text == null) text = "";
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** canConsumeInput: visible, active and editable */
    public boolean m_94204_() {
        return editable && f_93623_ && f_93624_;
    }

    /** keyPressed: the stand-in types through typeGlue, so no key is handled here */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** Glue: the player selects all text and types this; false when the box is not editable, active or visible. */
    public boolean typeGlue(String text) {
        if (!editable || !f_93623_ || !f_93624_) return false;
        m_94144_(text);
        return true;
    }

    @Override
    public String describeGlue() {
        return super.describeGlue() + ": \"" + value + "\"" + (editable ? "" : " (locked)");
    }
}
