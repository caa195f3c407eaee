// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataAccessor), not the library: written for Cynemex's build and example.
package net.minecraft.network.syncher;

/** The id of one synched value of an entity class, with its serializer. */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) { this.id = id; }

    /** getId */ public int m_135015_() { return id; }

    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
    @Override public int hashCode() { return id; }
    @Override public String toString() { return "<entity data: " + id + ">"; }
}
