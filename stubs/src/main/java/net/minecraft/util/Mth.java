// Stand-in for Minecraft 1.20.1 (net.minecraft.util.Mth), not the library: written for Cynemex's build and example.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor(double) */ public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    /** floor(float) */ public static int m_14143_(float v) { int i = (int) v; return v < i ? i - 1 : i; }
    /** ceil(double) */ public static int m_14165_(double v) { int i = (int) v; return v > i ? i + 1 : i; }
    /** ceil(float) */ public static int m_14167_(float v) { int i = (int) v; return v > i ? i + 1 : i; }
    /** clamp(int) */ public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    /** clamp(float) */ public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    /** clamp(double) */ public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    /** atan2 */ public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
    /** lerp(double) */ public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** lerp(float) */ public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    /** sqrt */ public static float m_14116_(float v) { return (float) Math.sqrt(v); }
    /** sin */ public static float m_14031_(float v) { return (float) Math.sin(v); }
    /** cos */ public static float m_14089_(float v) { return (float) Math.cos(v); }
    /** abs */ public static float m_14154_(float v) { return Math.abs(v); }
    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float v) { float f = v % 360f; if (f >= 180f) f -= 360f; if (f < -180f) f += 360f; return f; }
    /** wrapDegrees(double) */
    public static double m_14175_(double v) { double f = v % 360d; if (f >= 180d) f -= 360d; if (f < -180d) f += 360d; return f; }
    /** rotLerp */ public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    /** approachDegrees: turns from a toward b by at most step */
    public static float m_14148_(float a, float b, float step) {
        float d = m_14177_(b - a);
        return a + Math.max(-step, Math.min(step, d));
    }
}
