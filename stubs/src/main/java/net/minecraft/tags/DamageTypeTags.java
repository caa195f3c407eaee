// Stand-in for Minecraft 1.20.1 (net.minecraft.tags.DamageTypeTags), not the library: written for Cynemex's build and example.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    /** BYPASSES_INVULNERABILITY: damage that ignores invulnerability (the void, /kill) */
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", "bypasses_invulnerability"));
}
