// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializer), not the library: written for Cynemex's build and example.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

/** How one kind of synched value is written, read and copied. */
public interface EntityDataSerializer<T> {
    /** write */ void m_135025_(FriendlyByteBuf buf, T value);
    /** read */ T m_135024_(FriendlyByteBuf buf);
    /** copy */ default T m_7020_(T value) { return value; }
    /** createAccessor */ default EntityDataAccessor<T> m_135021_(int id) { return new EntityDataAccessor<>(id, this); }
}
