// Stand-in for Minecraft's ParticleOptions (host, not rebuilt).
package net.minecraft.core.particles;

public interface ParticleOptions {
    String id();
}
