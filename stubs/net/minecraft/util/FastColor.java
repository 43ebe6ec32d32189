// Stand-in for Minecraft's FastColor (host, not rebuilt).
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ABGR32 {
        private ABGR32() {}
        public static int m_266503_(int color) { return color >>> 24; }
        public static int m_266248_(int a, int b, int g, int r) { return a << 24 | b << 16 | g << 8 | r; }
    }
}
