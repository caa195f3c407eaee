// Stand-in for Minecraft 1.20.1 (ServerBossEvent), not the library: written for Cynemex's build and example.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/** A boss bar shown to the players added to it; what each player would see is printed once per change. */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private final Set<ServerPlayer> everShown = new HashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    private String line() { return name.getString() + " " + Math.round(progress * 100.0F) + "%"; }

    private void show(ServerPlayer p) {
        if (!visible) return;
        String line = line();
        if (!line.equals(p.bossBarsGlue.get(getId()))) {
            p.bossBarsGlue.put(getId(), line);
            System.out.println("[boss bar] " + line);
        }
        everShown.add(p);
    }

    /** setProgress */
    @Override public void m_142711_(float progress) {
        if (progress == this.progress) return;
        super.m_142711_(progress);
        for (ServerPlayer p : players) show(p);
    }
    /** addPlayer */
    public void m_6543_(ServerPlayer player) { if (players.add(player)) show(player); }
    /** removeAllPlayers */
    public void m_7706_() { players.clear(); }
    /** setVisible: hiding takes the bar off everyone who saw it */
    public void m_8321_(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        if (!visible) {
            for (ServerPlayer p : everShown) {
                if (p.bossBarsGlue.remove(getId()) != null) System.out.println("[boss bar] " + name.getString() + " removed");
            }
            everShown.clear();
        } else {
            for (ServerPlayer p : players) show(p);
        }
    }
}
