// Stand-in for Minecraft's net.minecraft.util.Mth: the maths helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /**
     * Sine and cosine are exact Math results here, while Minecraft's Mth reads a 65536-entry
     * table, so results differ slightly.
     */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); }
    public static float m_14089_(float radians) { return (float) Math.cos(radians); }
    public static float m_14116_(float value) { return (float) Math.sqrt(value); }
    public static int m_14107_(double value) { return (int) Math.floor(value); }

    public static int m_14045_(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static float clamp(float value, float min, float max) { return m_14036_(value, min, max); }
    public static double clamp(double value, double min, double max) { return m_14008_(value, min, max); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /** Lerp of angles in degrees along the shorter way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }
    public static float wrapDegrees(float degrees) { return m_14177_(degrees); }

    /** Moves the angle current toward target by at most step degrees. */
    public static float m_14148_(float current, float target, float step) {
        float delta = m_14177_(target - current);
        return current + Math.max(-step, Math.min(step, delta));
    }

    /** HSV (each 0..1) to packed 0xRRGGBB. */
    public static int m_14169_(float hue, float saturation, float value) {
        // The hue is cut to its fraction first, so 1.25 acts as 0.25 (h 1.5, sector 1, f 0.5);
        // Minecraft's Mth skips that step.
        float h = (hue - (float) Math.floor(hue)) * 6.0F;
        int sector = (int) h % 6;
        float f = h - (int) h;
        float p = value * (1 - saturation), q = value * (1 - f * saturation), t = value * (1 - (1 - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        return m_14045_((int) (r * 255), 0, 255) << 16 | m_14045_((int) (g * 255), 0, 255) << 8 | m_14045_((int) (b * 255), 0, 255);
    }
}
