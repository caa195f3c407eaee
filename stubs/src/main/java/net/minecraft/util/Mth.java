// Stand-in for Minecraft 1.20.1 (net.minecraft.util.Mth), not the library: written for Cynemex's build and example.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor(double) */ public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    /** ceil(double) */ public static int m_14165_(double v) { int i = (int) v; return v > i ? i + 1 : i; }
    /** ceil(float) */ public static int m_14167_(float v) { int i = (int) v; return v > i ? i + 1 : i; }
    /** clamp(int) */ public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    /** clamp(float) */ public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** atan2 */ public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** lerp(double) */ public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
}
