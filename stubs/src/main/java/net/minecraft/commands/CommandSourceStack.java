// Stand-in for Minecraft 1.20.1 (CommandSourceStack), not the library: written for Cynemex's build and example.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Who runs a command: a player, or (player null) the server console. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerPlayer player;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server, ServerLevel level, Vec3 position,
                              int permissionLevel, String name) {
        this.player = player;
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    /** Glue: the stack for a player at their position, with their permission level. */
    public static CommandSourceStack forPlayer(ServerPlayer player) {
        int perm = 0;
        for (int i = 4; i > 0; i--) if (player.m_20310_(i)) { perm = i; break; }
        return new CommandSourceStack(player, ServerLifecycleHooks.getCurrentServer(), (ServerLevel) player.m_9236_(),
                player.m_20182_(), perm, player.m_36316_().getName());
    }

    /** getPlayer: null when not run by a player. */
    public ServerPlayer m_230896_() { return player; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getPosition */
    public Vec3 m_81371_() { return position; }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendSuccess: the message goes to the source (the admin-broadcast flag has no other ops to reach here). */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        deliver(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        deliver(message);
    }

    private void deliver(Component message) {
        if (player != null) player.m_213846_(message);
        else System.out.println("[server] " + message.getString());
    }
}
