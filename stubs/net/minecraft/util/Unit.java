// Stand-in for Minecraft's Unit (host, not rebuilt).
package net.minecraft.util;

public enum Unit { INSTANCE }
