// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSource), not the library: written for Cynemex's build and example.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    /** getEntity: who caused the damage */
    @Nullable
    public Entity m_7639_() { return causingEntity; }
    /** getDirectEntity: what dealt it (an arrow, or the attacker itself) */
    @Nullable
    public Entity m_7640_() { return directEntity; }
    /** is: whether the damage type is in the tag */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.inTagGlue(tag); }
    /** type */
    public DamageType m_269415_() { return type; }
    /** getMsgId */
    public String m_19385_() { return type.f_268677_(); }

    @Override
    public String toString() { return "DamageSource (" + type.f_268677_() + ")"; }
}
