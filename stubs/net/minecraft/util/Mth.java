// Stand-in for Minecraft's Mth (host, not rebuilt).
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static float m_14189_(float delta, float start, float end) { return start + delta * (end - start); }
}
