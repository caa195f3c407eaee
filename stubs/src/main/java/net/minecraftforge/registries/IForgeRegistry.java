// Stand-in for Minecraft Forge 47 (IForgeRegistry), not the library: written for Cynemex's build and example.
package net.minecraftforge.registries;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** Glue: the registry's own name, e.g. minecraft:item. */
    ResourceLocation getRegistryName();

    /** Glue: adds an entry; a taken key is an error. */
    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** The entry, or the registry's default entry (items: minecraft:air) when the key is unknown, or null. */
    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    Collection<V> getValues();
}
