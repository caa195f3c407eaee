// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.FormattedText), not the library: written for Cynemex's build and example.
package net.minecraft.network.chat;

/** Text with styles; getString() is its plain (translated) text. */
public interface FormattedText {
    String getString();
}
