// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializer), not the library: written for Cynemex's build and example.
package net.minecraft.network.syncher;

/** How one kind of synched value is written, read and copied. */
public interface EntityDataSerializer<T> {
    /** createAccessor */ default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
