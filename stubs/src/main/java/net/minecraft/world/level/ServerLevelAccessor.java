// Stand-in for Minecraft 1.20.1 (ServerLevelAccessor), not the library: written for Cynemex's build and example.
package net.minecraft.world.level;

/** What finalizeSpawn is handed: the server level. */
public interface ServerLevelAccessor {
}
