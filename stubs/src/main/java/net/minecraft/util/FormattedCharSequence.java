// Stand-in for Minecraft 1.20.1 (net.minecraft.util.FormattedCharSequence), not the library: written for Cynemex's build and example.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** A line of styled text ready to draw; here it keeps its plain text (getString). */
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = () -> "";

    /** Glue: the plain text of this line. */
    String getString();

    /** Glue: a line holding this plain text. */
    static FormattedCharSequence forwardsGlue(String text) { return () -> text; }

    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) { return () -> text; }
}
