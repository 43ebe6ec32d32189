// Stand-in for Minecraft's RandomSource (host, not rebuilt), on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public float m_188501_() { return random.nextFloat(); }
            public double m_188500_() { return random.nextDouble(); }
            public int m_188503_(int bound) { return random.nextInt(bound); }
        };
    }

    /**
     * Seeded from System.nanoTime here, where Minecraft draws a unique seed from its own
     * generator.
     */
    static RandomSource m_216327_() { return m_216335_(System.nanoTime()); }

    float m_188501_();
    double m_188500_();
    int m_188503_(int bound);
}
