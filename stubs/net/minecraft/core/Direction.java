// Stand-in for Minecraft's Direction (host, not rebuilt).
package net.minecraft.core;

import org.joml.Vector3f;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) { this.normal = new Vec3i(x, y, z); }

    public Vec3i m_122436_() { return normal; }
    public Vector3f m_253071_() { return new Vector3f(normal.m_123341_(), normal.m_123342_(), normal.m_123343_()); }
    public Direction m_122424_() { return values()[ordinal() ^ 1]; }
    public int m_122411_() { return ordinal(); }
    public static Direction m_122376_(int index) { return values()[Math.abs(index % 6)]; }
}
