// Stand-in for Minecraft's PushReaction (host, not rebuilt).
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK }
