// Stand-in for Minecraft's LevelReader (host, not rebuilt).
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
