// Stand-in for Minecraft's ParticleTypes (host, not rebuilt): the three the mod spawns, under stand-in ids.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:damage_indicator");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("minecraft:falling_lava");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("minecraft:smoke");
}
