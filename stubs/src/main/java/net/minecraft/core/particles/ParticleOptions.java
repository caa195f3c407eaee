// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.ParticleOptions), not the library: written for Cynemex's build and example.
package net.minecraft.core.particles;

/** What a particle is; the stand-in draws no particles. */
public interface ParticleOptions {
}
