// Stand-in for Minecraft 1.20.1 (net.minecraft.network.syncher.EntityDataSerializers), not the library: written for Cynemex's build and example.
package net.minecraft.network.syncher;

import net.minecraft.network.FriendlyByteBuf;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {
        @Override public void m_135025_(FriendlyByteBuf buf, String v) { buf.m_130070_(v); }
        @Override public String m_135024_(FriendlyByteBuf buf) { return buf.m_130277_(); }
    };

    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
        @Override public void m_135025_(FriendlyByteBuf buf, Boolean v) { buf.writeBoolean(v); }
        @Override public Boolean m_135024_(FriendlyByteBuf buf) { return buf.readBoolean(); }
    };
}
