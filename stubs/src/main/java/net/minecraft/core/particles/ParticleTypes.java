// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleTypes), not the library: written for Cynemex's build and example.
package net.minecraft.core.particles;

/** The particle kinds the mod sends (no-ops here). */
public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123748_ = new SimpleParticleType("f_123748_");
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("f_123759_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");
}
