// Stand-in for Minecraft's LevelAccessor (host, not rebuilt).
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
