/*
 * Finds a path between two points that avoids spheres. plan returns just the target when clear
 * finds the straight segment unobstructed; otherwise it places waypoints around nearby obstacles
 * and runs Dijkstra over them, testing each edge with clear. The result leaves out the start and
 * ends at the target. An empty list means no route was found, there were more than 4096 obstacles,
 * the thread was interrupted, or the 200 ms deadline passed during the search.
 */
package dev.lanterns.space;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class GalaxyRoutePlanner {

    public record Obstacle(Vec3 center, double radius) {
    }

    public static boolean clear(Vec3 from, Vec3 to, List<Obstacle> obstacles) {
        Vec3 travel = to.m_82546_(from);
        double lengthSqr = travel.m_82556_();
        for (Obstacle obstacle : obstacles) {
            // t is clamped to 0..1 so the tested point stays on the segment; a near-zero length
            // uses t = 0, which lets plan test a lone point by passing it as both ends.
            double t = lengthSqr < 1.0e-9 ? 0 : Math.max(0, Math.min(1, obstacle.center.m_82546_(from).m_82526_(travel) / lengthSqr));
            Vec3 closest = from.m_82549_(travel.m_82490_(t));
            // The .01 margin lets a segment that only grazes a sphere count as clear.
            if (closest.m_82557_(obstacle.center) < obstacle.radius * obstacle.radius - .01) return false;
        }
        return true;
    }

    public static List<Vec3> plan(Vec3 from, Vec3 to, List<Obstacle> obstacles) {
        if (obstacles.size() > 4096) return List.of();
        // The deadline is checked only once per search iteration below, not during filtering or
        // waypoint placement.
        long deadline = System.nanoTime() + 200_000_000L;
        if (clear(from, to, obstacles)) return List.of(to);

        // Keeps obstacles whose closest approach to the straight segment is under radius + 1200;
        // limit takes the first 64 in list order, not the nearest.
        List<Obstacle> relevant = obstacles.stream()
                .filter(obstacle -> {
                    Vec3 travel = to.m_82546_(from);
                    double t = Math.max(0, Math.min(1, obstacle.center.m_82546_(from).m_82526_(travel) / Math.max(1, travel.m_82556_())));
                    return from.m_82549_(travel.m_82490_(t)).m_82554_(obstacle.center) < obstacle.radius + 1200;
                })
                .limit(64)
                .toList();

        List<Vec3> nodes = new ArrayList<>();
        nodes.add(from);
        nodes.add(to);
        for (Obstacle obstacle : relevant) {
            // Eight waypoints at 45 degree steps on a ring at fixed y 330; radius 100 gives a ring
            // of (100 + 36) * 1.13 = 153.68.
            for (int i = 0; i < 8; i++) {
                double angle = i * Math.PI / 4;
                Vec3 candidate = new Vec3(
                        obstacle.center.f_82479_ + Math.cos(angle) * (obstacle.radius + 36) * 1.13,
                        330,
                        obstacle.center.f_82481_ + Math.sin(angle) * (obstacle.radius + 36) * 1.13);
                if (clear(candidate, candidate, obstacles)) nodes.add(candidate);
            }

            // Node directly above the obstacle, only while it stays below y 365.
            double overY = obstacle.center.f_82480_ + obstacle.radius + 32;
            if (overY < 365) {
                Vec3 candidate = new Vec3(obstacle.center.f_82479_, overY, obstacle.center.f_82481_);
                if (clear(candidate, candidate, obstacles)) nodes.add(candidate);
            }
        }

        // Node 0 is the start and node 1 the target; the search is a plain O(n^2) Dijkstra over at
        // most 2 + 64 * 9 nodes.
        int count = nodes.size();
        double[] distance = new double[count];
        int[] parent = new int[count];
        boolean[] closed = new boolean[count];
        Arrays.fill(distance, Double.POSITIVE_INFINITY);
        Arrays.fill(parent, -1);
        distance[0] = 0;

        for (int iteration = 0; iteration < count; iteration++) {
            if (Thread.currentThread().isInterrupted() || System.nanoTime() > deadline) return List.of();
            int best = -1;
            for (int i = 0; i < count; i++) {
                if (!closed[i] && (best < 0 || distance[i] < distance[best])) best = i;
            }
            if (best < 0 || !Double.isFinite(distance[best])) break;
            // The target's distance is final once it is selected, so the search can stop.
            if (best == 1) break;
            closed[best] = true;
            for (int next = 1; next < count; next++) {
                if (closed[next]) continue;
                double candidate = distance[best] + nodes.get(best).m_82554_(nodes.get(next));
                if (candidate < distance[next] && clear(nodes.get(best), nodes.get(next), obstacles)) {
                    distance[next] = candidate;
                    parent[next] = best;
                }
            }
        }

        if (parent[1] < 0) return List.of();
        List<Vec3> path = new ArrayList<>();
        // Follows parents back from the target; the start is never added, and the list is reversed
        // so it runs toward the target.
        for (int at = 1; at != 0; at = parent[at]) {
            if (at < 0) return List.of();
            path.add(nodes.get(at));
        }
        Collections.reverse(path);
        return List.copyOf(path);
    }

    public static int eta(double distance) {
        // Adds 8 to the distance divided by 75, rounded up: 150 gives 10, 151 gives 11 and any
        // negative distance gives 8.
        return (int) Math.ceil(Math.max(0, distance) / 75.0) + 8;
    }

    private GalaxyRoutePlanner() {
    }
}
