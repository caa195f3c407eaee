// Stand-in for Minecraft Forge 47 (ServerLifecycleHooks), not the library: written for Cynemex's build and example.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Glue: the running server (null once stopped). */
    public static void setServer(MinecraftServer server) { currentServer = server; }
}
