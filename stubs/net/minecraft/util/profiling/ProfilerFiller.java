// Stand-in for Minecraft's ProfilerFiller (host, not rebuilt): profiling is not kept.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}
