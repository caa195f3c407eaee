// Stand-in for Minecraft 1.20.1 (net.minecraft.util.FormattedCharSequence), not the library: written for Cynemex's build and example.
package net.minecraft.util;

/** A line of styled text ready to draw; here it keeps its plain text (getString). */
public interface FormattedCharSequence {
    /** Glue: the plain text of this line. */
    String getString();

    /** Glue: a line holding this plain text. */
    static FormattedCharSequence forwardsGlue(String text) { return () -> text; }
}
