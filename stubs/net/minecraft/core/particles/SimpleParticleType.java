// Stand-in for Minecraft's SimpleParticleType (host, not rebuilt).
package net.minecraft.core.particles;

public record SimpleParticleType(String id) implements ParticleOptions {
}
