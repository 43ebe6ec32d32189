// Stand-in for Minecraft's MobCategory (host, not rebuilt).
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, MISC }
