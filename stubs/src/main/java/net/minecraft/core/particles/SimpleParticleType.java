// Stand-in for Minecraft 1.20.1 (net.minecraft.core.particles.SimpleParticleType), not the library: written for Cynemex's build and example.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
