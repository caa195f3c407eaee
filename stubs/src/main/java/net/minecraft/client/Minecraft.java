// Stand-in for Minecraft 1.20.1 (Minecraft), not the library: written for Cynemex's build and example.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/** The client: one instance holding the open screen and the font. */
public class Minecraft {
    /** Fixed GUI size every screen is initialised at. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static final Minecraft INSTANCE = new Minecraft();

    /** screen: the open screen, or null */
    public Screen f_91080_;
    /** font */
    public final Font f_91062_ = new Font();
    /** Glue: told about every screen change (the new screen, or null); may be null. */
    public Consumer<Screen> screenListenerGlue;

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** setScreen: the old screen is removed, the new one initialised at 480 x 270. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.initGlue(this, GUI_WIDTH, GUI_HEIGHT);
        if (screenListenerGlue != null) screenListenerGlue.accept(screen);
    }
}
