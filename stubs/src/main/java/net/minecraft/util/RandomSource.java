// Stand-in for Minecraft 1.20.1 (net.minecraft.util.RandomSource), not the library: written for Cynemex's build and example.
package net.minecraft.util;

import java.util.Random;

/** Random numbers, backed by java.util.Random. */
public interface RandomSource {
    /** create */ static RandomSource m_216327_() { return new Impl(new Random()); }
    /** create(seed) */ static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }

    /** nextInt */ int m_188502_();
    /** nextInt(bound) */ int m_188503_(int bound);
    /** nextLong */ long m_188505_();
    /** nextBoolean */ boolean m_188499_();
    /** nextFloat */ float m_188501_();
    /** nextDouble */ double m_188500_();
    /** nextGaussian */ double m_188583_();
    /** setSeed */ void m_188584_(long seed);
    /** nextIntBetweenInclusive */ default int m_216332_(int min, int max) { return min + m_188503_(max - min + 1); }

    final class Impl implements RandomSource {
        private final Random random;
        Impl(Random random) { this.random = random; }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
        @Override public void m_188584_(long seed) { random.setSeed(seed); }
    }
}
