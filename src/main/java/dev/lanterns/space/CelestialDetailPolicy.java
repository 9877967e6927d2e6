package dev.lanterns.space;

/** Visual level-of-detail policy for celestial bodies. */
public final class CelestialDetailPolicy {
    /** Projects radius onto the render plane normal to the camera centerline. */
    public static double pixels(double radius, double distance, double height, double fov) {
        // Negative radius counts as zero, distance is floored at 1 and fov clamped to 20..120
        // degrees, so the divisor never reaches zero.
        return Math.max(0.0, radius) * height
                / (Math.max(1.0, distance) * Math.tan(Math.toRadians(Math.max(20, Math.min(120, fov))) * 0.5));
    }

    /** Sphere segment count for a projected pixel size; 0 means the body is drawn as a point. */
    public static int segments(double pixels) {
        // Thresholds are 3, 12, 36 and 90 pixels; 50 pixels gives 22 segments.
        return pixels < 3 ? 0 : pixels < 12 ? 8 : pixels < 36 ? 14 : pixels < 90 ? 22 : 36;
    }

    /**
     * Rises from 0 at 3 pixels to 1 at 1.5 pixels and below; 2.25 pixels gives 0.5.
     */
    public static float pointMix(double pixels) {
        return (float) Math.max(0, Math.min(1, (3.0 - pixels) / 1.5));
    }

    /**
     * Keeps true scale up to the full-detail distance, then blends towards a point-sized
     * scale by the point distance.
     */
    public static double distanceScale(double distance, double pixels) {
        return distanceScale(distance, pixels, 1600.0, 7000.0);
    }

    /**
     * Result is 1 up to full, then eases towards a scale that shrinks the body to about 1.5
     * pixels, never enlarging it.
     */
    public static double distanceScale(double distance, double pixels, double full, double point) {
        // The span is floored at 1 so equal or reversed distances do not divide by zero.
        double t = smooth((distance - full) / Math.max(1.0, point - full));
        return (1.0 - t) + t * Math.min(1.0, 1.5 / Math.max(0.01, pixels));
    }

    /** Keeps nearby background stars at their astronomical angular size while quickly pointizing. */
    public static double starScale(double distance, double nearestDistance, double pixels) {
        // Blending starts 250 beyond the nearest star and completes 650 later, so the nearest star
        // stays true size.
        double background = smooth((distance - nearestDistance - 250.0) / 650.0);
        return (1.0 - background) + background * Math.min(1.0, 2.4 / Math.max(0.01, pixels));
    }

    /**
     * Smoothstep on a clamped input; 0.5 maps to 0.5 and the ends have zero slope.
     */
    private static double smooth(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    private CelestialDetailPolicy() {}
}
