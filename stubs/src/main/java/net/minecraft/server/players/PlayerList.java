// Stand-in for Minecraft 1.20.1 (PlayerList), not the library: written for Cynemex's build and example.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /**
     * The server argument is ignored here, while vanilla PlayerList keeps it and takes more
     * constructor arguments.
     */
    public PlayerList(MinecraftServer server) { }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() { return players; }
    /** getPlayer(UUID) */
    public @Nullable ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public void addGlue(ServerPlayer p) { players.add(p); }
    public void removeGlue(ServerPlayer p) { players.remove(p); }
}
