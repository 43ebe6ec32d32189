// Stand-in for Minecraft's MoverType (host, not rebuilt).
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER }
