// Stand-in for Minecraft 1.20.1 (net.minecraft.network.chat.Component), not the library: written for Cynemex's build and example.
package net.minecraft.network.chat;

/** Chat text: literal or translatable contents, a style, and appended siblings. */
public interface Component extends FormattedText {
    /** literal */ static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    /** translatable */ static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    /** translatable with arguments (Components, numbers, strings...) */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args == null ? new Object[0] : args); }
    /** empty */ static MutableComponent m_237119_() { return m_237113_(""); }

    /** plainCopy: the contents without style or siblings */ MutableComponent m_6879_();
    /** copy */ MutableComponent m_6881_();
}
