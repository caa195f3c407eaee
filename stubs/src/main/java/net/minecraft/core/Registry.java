// Stand-in for Minecraft 1.20.1 (net.minecraft.core.Registry), not the library: written for Cynemex's build and example.
package net.minecraft.core;

/** Only a type here: registry keys are ResourceKey<Registry<T>>; Forge registries hold the entries. */
public interface Registry<T> {
}
