// Stand-in for Minecraft 1.20.1 (ServerPlayer), not the library: written for Cynemex's build and example.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** Glue: every chat and action-bar line this player was shown, as plain text. */
    public final List<String> seen = new ArrayList<>();
    /** Glue: the boss bar lines this player currently sees, by bar id. */
    public final Map<UUID, String> bossBarsGlue = new HashMap<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** sendSystemMessage: printed as a chat line */
    @Override public void m_213846_(Component message) {
        String text = message.getString();
        seen.add(text);
        System.out.println("[chat] " + text);
    }

    /** displayClientMessage: the action bar when actionBar, else chat */
    @Override public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        seen.add(text);
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + text);
    }

    /** teleportTo(level, x, y, z, yaw, pitch): moves the player, changing level when needed */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        Level from = m_9236_();
        if (from != level) {
            closeContainer();
            from.removeEntityGlue(this);
            setLevelGlue(level);
            level.putEntityGlue(this);
        }
        m_7678_(x, y, z, yaw, pitch);
    }

    /** Glue: the next container window id (1..100). */
    public int nextContainerIdGlue() { containerCounter = containerCounter % 100 + 1; return containerCounter; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // An open menu that is no longer valid (e.g. the player walked away) closes, as the game does.
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            System.out.println("[screen] closed");
            closeContainer();
        }
    }

    @Override
    public void closeContainer() {
        AbstractContainerMenu open = f_36096_;
        super.closeContainer();
        if (open != f_36095_) net.minecraftforge.network.NetworkHooks.closeClientGlue(open);
    }
}
