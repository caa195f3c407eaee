// Stand-in for Minecraft Forge 47 (ServerStartingEvent), not the library: written for Cynemex's build and example.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
    public ServerStartingEvent(MinecraftServer server) { }
}
