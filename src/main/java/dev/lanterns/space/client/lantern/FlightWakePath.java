/*
 * Records recent wake centres for one player and turns them into tube cross-sections. tick runs
 * once per client tick: it eases a 0..1 strength toward a speed-based target, appends a point when
 * flying fast enough and far enough from the last point, and trims points older than 14 ticks or
 * beyond 24. sections walks the points newest first, starting just ahead of the player, and builds
 * a polyline of at most MAX_LENGTH blocks. It gives each vertex a minimally twisting frame, a
 * radius and a fade alpha.
 */
package dev.lanterns.space.client.lantern;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Bounded trail of recent flight positions. */
public final class FlightWakePath {
    /**
     * Length cap of the polyline in blocks; the last segment is cut to fit.
     */
    public static final double MAX_LENGTH = 24;
    private record Point(Vec3 center, long tick) {}
    public record Section(Vec3 center, Vec3 right, Vec3 up, double radius, double alpha, double distance) {}

    private final ArrayDeque<Point> points = new ArrayDeque<>();
    private Vec3 last; private double strength;

    public void reset() { points.clear(); last = null; strength = 0; }
    public double strength() { return strength; }

    public void tick(Vec3 center, double velocity, boolean flying, long tick) {
        // Non-finite input wipes the trail so no NaN point is stored.
        if (!Double.isFinite(center.m_82556_()) || !Double.isFinite(velocity)) { reset(); return; }
        // A move of more than 10 blocks (squared 100) between ticks restarts the trail.
        if (last != null && last.m_82557_(center) > 100) reset();
        last = center;
        // Target from speed: 14 blocks/s gives 0, 29 gives 0.5, and 44 or more gives 1.
        double target = flying ? Math.max(0, Math.min(1, (velocity - 14) / 30)) : 0;
        // Smoothing factor 1 − e^(−0.3125) ≈ 0.27, so each tick closes about 27% of the gap to the
        // target.
        strength += (target - strength) * (1 - Math.exp(-5 * .0625));
        // Adds a point only above 10 blocks/s and when it is more than 0.2 blocks (squared 0.04)
        // from the previous point.
        if (flying && velocity > 10 && (points.isEmpty() || points.peekLast().center.m_82557_(center) > .040))
            points.addLast(new Point(center, tick));
        while (!points.isEmpty() && (tick - points.peekFirst().tick > 14 || points.size() > 24)) points.removeFirst();
        if (!flying && strength < .005) reset();
    }

    public List<Section> sections(Vec3 origin, Vec3 velocity) {
        // Nothing to draw when still, faded, or with fewer than two points.
        if (velocity.m_82556_() < 1E-3 || strength < .005 || points.size() < 2) return List.of();
        // The tube starts 0.45 blocks ahead of the origin; a fixed 0.7-block segment behind that
        // start forms the first pair.
        Vec3 forward = velocity.m_82541_(), start = origin.m_82549_(forward.m_82490_(.45));
        ArrayList<Vec3> centers = new ArrayList<>();
        centers.add(start); centers.add(start.m_82546_(forward.m_82490_(.7)));
        double accumulated = .7;
        for (Iterator<Point> it = points.descendingIterator(); it.hasNext(); ) {
            Vec3 candidate = it.next().center;
            // Skips points less than 0.3 blocks behind the origin along forward, which includes
            // any point ahead of it.
            if (origin.m_82546_(candidate).m_82526_(forward) < .3) continue;
            Vec3 previous = centers.get(centers.size() - 1);
            double segment = candidate.m_82554_(previous);
            // Points within 0.2 of the last centre are skipped.
            if (segment < .2) continue;
            // With accumulated 23.5 and a segment of 1, the point is interpolated halfway and the
            // polyline ends at exactly 24.
            if (accumulated + segment > MAX_LENGTH) {
                centers.add(previous.m_165921_(candidate, (MAX_LENGTH - accumulated) / segment));
                accumulated = MAX_LENGTH;
                break;
            }
            centers.add(candidate);
            accumulated += segment;
        }
        if (centers.size() < 3) return List.of();
        ArrayList<Section> sections = new ArrayList<>();
        Vec3 previousRight = basisRight(forward), previousDirection = forward;
        double distance = 0;
        for (int i = 0; i < centers.size(); i++) {
            if (i > 0) distance += centers.get(i).m_82554_(centers.get(i - 1));
            // Difference from the next centre to the previous one, so direction points back along
            // the trail; the ends use a one-sided difference.
            Vec3 tangent = centers.get(Math.max(0, i - 1)).m_82546_(centers.get(Math.min(centers.size() - 1, i + 1)));
            Vec3 direction = tangent.m_82556_() > 1E-3 ? tangent.m_82541_() : previousDirection;
            previousDirection = direction;
            // Strips the direction component from the previous right vector, so the frame turns as
            // little as possible; if the result is near zero, a fresh basis is taken.
            Vec3 right = previousRight.m_82546_(direction.m_82490_(previousRight.m_82526_(direction)));
            previousRight = right.m_82556_() > .01 ? right.m_82541_() : basisRight(direction);
            Vec3 up = direction.m_82537_(previousRight).m_82541_();
            double p = distance / Math.max(.01, accumulated);
            // Radius grows from 0.4 at the head toward 0.95 and gains up to 20% more toward the
            // tail.
            double radius = (.4 + .55 * (1 - Math.exp(-distance / 1.8))) * (1 + p * .2);
            // Fades in over the first 1.1 blocks and out toward the tail: p = 0.5 gives 0.5^1.35 ≈
            // 0.39.
            double alpha = Math.min(1, distance / 1.1) * Math.pow(Math.max(0, 1 - p), 1.35);
            sections.add(new Section(centers.get(i), previousRight, up, radius, alpha, distance));
        }
        return sections;
    }

    private static Vec3 basisRight(Vec3 direction) {
        // Uses the X axis as reference when direction is near vertical, so the cross product does
        // not collapse.
        Vec3 reference = Math.abs(direction.f_82480_) > .9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        return direction.m_82537_(reference).m_82541_();
    }
}
