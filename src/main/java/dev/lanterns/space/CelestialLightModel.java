/*
 * Pure lighting math for celestial discs. surfaceLight shades a point on a unit disc against a sun
 * direction. covered filters bodies that are nearer than the sun and angularly touch it. It then
 * measures the sun's covered fraction either exactly through overlap or by sampling rays. angle
 * and sunDirection supply the shared geometry.
 */
package dev.lanterns.space;

import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Deterministic visual lighting mathematics for celestial bodies. */
public final class CelestialLightModel {
    /**
     * Direction vectors are compared with dot products as if unit length, and angles are in
     * radians.
     */
    public record Disc(long id, Vec3 direction, double distance, double angularRadius, boolean star) {}

    /** Light for a point on a unit sphere disc facing the local sun, with a small ambient floor. */
    public static float surfaceLight(float x, float y, Vec3 localSun) {
        // Dot product of the sun with the normal (x, y, -sqrt(1-x²-y²)); points outside the unit
        // disc take a zero z term instead of a NaN.
        double facing = x * localSun.f_82479_ + y * localSun.f_82480_
                - Math.sqrt(Math.max(0.0F, 1.0F - x * x - y * y)) * localSun.f_82481_;
        // Full facing gives 1.0; facing away or edge-on gives the 0.035 floor.
        return (float) (0.035 + 0.965 * Math.max(0, Math.min(1, facing)));
    }

    /**
     * Returns the fraction of the sun disc covered by nearer non-star bodies.
     * A single blocker uses exact circle overlap; several blockers use a fixed-order
     * golden-angle spiral of sample rays.
     */
    public static double covered(Disc sun, List<Disc> bodies) {
        List<Disc> blockers = bodies.stream()
                .filter(body -> !body.star && body.id != sun.id && body.distance < sun.distance
                        && angle(sun.direction, body.direction) < sun.angularRadius + body.angularRadius)
                .toList();
        if (blockers.isEmpty()) return 0;
        if (blockers.size() == 1) {
            Disc blocker = blockers.get(0);
            return overlap(sun.angularRadius, blocker.angularRadius, angle(sun.direction, blocker.direction));
        }
        // Builds an orthonormal pair across the sun direction, using the X axis as helper when the
        // direction is near vertical so the cross product does not collapse.
        Vec3 right = sun.direction.m_82537_(Math.abs(sun.direction.f_82480_) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_();
        Vec3 up = right.m_82537_(sun.direction).m_82541_();
        int blocked = 0; final int samples = 1024;
        for (int i = 0; i < samples; i++) {
            // The square root spreads samples evenly by area over a tangent-plane disc of radius
            // tan(angularRadius).
            double radial = Math.sqrt((i + 0.5) / samples) * Math.tan(sun.angularRadius);
            double azimuth = i * 2.399963229728653;
            Vec3 ray = sun.direction.m_82549_(right.m_82490_(Math.cos(azimuth) * radial))
                    .m_82549_(up.m_82490_(Math.sin(azimuth) * radial)).m_82541_();
            for (Disc blocker : blockers) {
                // A ray lies inside a blocker when its dot product with the blocker direction
                // reaches cos(angularRadius); break counts a ray once even under overlapping
                // blockers.
                if (ray.m_82526_(blocker.direction) >= Math.cos(blocker.angularRadius)) { blocked++; break; }
            }
        }
        return blocked / (double) samples;
    }

    public static double angle(Vec3 a, Vec3 b) {
        // Clamping keeps rounding error in the dot product from taking acos outside [-1, 1].
        return Math.acos(Math.max(-1, Math.min(1, a.m_82526_(b))));
    }

    public static double overlap(double sun, double blocker, double separation) {
        if (sun <= 0 || blocker <= 0 || separation >= sun + blocker) return 0;
        // One disc lies inside the other: e.g. blocker 0.5 inside sun 1 gives 0.25, and a blocker
        // at least as large as the sun gives 1.
        if (separation <= Math.abs(sun - blocker)) return Math.min(1, (blocker * blocker) / (sun * sun));
        double dist = separation, s = sun, b = blocker;
        // Flat circle-intersection lens area, treating angular radii as plane radii; clamps guard
        // acos against rounding.
        double sunAngle = Math.acos(Math.max(-1, Math.min(1, (dist * dist + s * s - b * b) / (2 * dist * s))));
        double blockerAngle = Math.acos(Math.max(-1, Math.min(1, (dist * dist + b * b - s * s) / (2 * dist * b))));
        double area = s * s * sunAngle + b * b * blockerAngle
                - 0.5 * Math.sqrt(Math.max(0, (-dist + s + b) * (dist + s - b) * (dist - s + b) * (dist + s + b)));
        return Math.max(0, Math.min(1, area / (Math.PI * s * s)));
    }

    public static Vec3 sunDirection(float skyAngle, float pathDegrees) {
        double a = skyAngle * Math.PI * 2.0, p = Math.toRadians(pathDegrees);
        // skyAngle is a fraction of a full turn; at 0 the direction is (0, cos p, -sin p), so
        // pathDegrees tilts the noon point from vertical towards -Z.
        return new Vec3(-Math.sin(a), Math.cos(a) * Math.cos(p), -Math.cos(a) * Math.sin(p));
    }

    private CelestialLightModel() {}
}
