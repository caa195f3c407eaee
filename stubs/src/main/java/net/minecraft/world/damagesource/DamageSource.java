// Stand-in for Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSource), not the library: written for Cynemex's build and example.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    /** getEntity: who caused the damage */
    @Nullable
    public Entity m_7639_() { return causingEntity; }
    /** is: whether the damage type is in the tag */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.inTagGlue(tag); }

    @Override
    public String toString() { return "DamageSource (" + type.f_268677_() + ")"; }
}
