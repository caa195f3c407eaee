// Stand-in for Minecraft 1.20.1 (net.minecraft.util.RandomSource), not the library: written for Cynemex's build and example.
package net.minecraft.util;

import java.util.Random;

/** Random numbers, backed by java.util.Random. */
public interface RandomSource {
    /** create */ static RandomSource m_216327_() { return new Impl(new Random()); }
    /** create(seed) */ static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }

    /** nextInt(bound) */ int m_188503_(int bound);
    /** nextFloat */ float m_188501_();
    /** nextDouble */ double m_188500_();

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
    }
}
