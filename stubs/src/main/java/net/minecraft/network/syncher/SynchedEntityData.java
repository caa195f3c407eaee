// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.SynchedEntityData), not the library: written for Cynemex's build and example.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/** An entity's synched values: defined once (usually in defineSynchedData), then read and set. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Object entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private boolean dirty;
    /** Glue: called after a set() that changed a value (the entity's onSyncedDataUpdated), may be null. */
    public BiConsumer<EntityDataAccessor<?>, Object> onChangeGlue;

    public SynchedEntityData(Object entity) { this.entity = entity; }

    /** defineId: ids count up per class, after the ids of its superclasses */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) { id = last + 1; break; }
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(owner, id);
        return serializer.m_135021_(id);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        int id = key.m_135015_();
        if (values.containsKey(id)) throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        values.put(id, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.m_135015_()))
            throw new IllegalArgumentException("Could not find data item for entity " + entity.getClass().getSimpleName() + ": " + key);
        return (T) values.get(key.m_135015_());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        Object old = m_135370_(key);
        if (!java.util.Objects.equals(old, value)) {
            values.put(key.m_135015_(), value);
            dirty = true;
            if (onChangeGlue != null) onChangeGlue.accept(key, value);
        }
    }
}
