// Stand-in for Minecraft 1.20.1's Mth (stubs/, not the real class).
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float m_14031_(float radians) { return (float) Math.sin(radians); }

    public static float m_14089_(float radians) { return (float) Math.cos(radians); }

    public static float m_14116_(float value) { return (float) Math.sqrt(value); }

    /** clamp */
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** clamp */
    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }

    /** lerp(delta, start, end) */
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
}
