/*
 * Tests GalaxyRoutePlanner on a straight trip from x -500 to 500 at height 100. An unblocked trip
 * yields only the goal, a blocked one yields waypoints whose legs all pass clear and end at the
 * goal, a goal inside an obstacle yields an empty list, and eta has its own rounding case.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class GalaxyRoutePlannerTest {
    private static final Vec3 FROM = new Vec3(-500, 100, 0);
    private static final Vec3 TO = new Vec3(500, 100, 0);
    /**
     * The planet sits on the midpoint of FROM and TO, so the direct line runs through it.
     */
    private static final List<GalaxyRoutePlanner.Obstacle> PLANET =
            List.of(new GalaxyRoutePlanner.Obstacle(new Vec3(0, 100, 0), 100));

    @Test
    void clearPathGoesStraightToTheGoal() {
        // At z 400 with radius 100, this obstacle misses the z 0 line by 300.
        List<GalaxyRoutePlanner.Obstacle> aside = List.of(new GalaxyRoutePlanner.Obstacle(new Vec3(0, 100, 400), 100));
        assertEquals(List.of(TO), GalaxyRoutePlanner.plan(FROM, TO, aside));
    }

    @Test
    void blockedPathIsRoutedAroundWithClearLegs() {
        assertFalse(GalaxyRoutePlanner.clear(FROM, TO, PLANET));
        List<Vec3> path = GalaxyRoutePlanner.plan(FROM, TO, PLANET);
        assertTrue(path.size() > 1, "expected a waypoint before the goal: " + path);
        assertEquals(TO, path.get(path.size() - 1));
        // The path begins after the start and does not repeat it.
        assertFalse(path.contains(FROM));
        Vec3 at = FROM;
        for (Vec3 next : path) {
            assertTrue(GalaxyRoutePlanner.clear(at, next, PLANET), "leg " + at + " -> " + next + " is blocked");
            at = next;
        }
    }

    @Test
    void goalInsideAnObstacleIsUnreachable() {
        assertEquals(List.of(), GalaxyRoutePlanner.plan(FROM, new Vec3(0, 100, 0), PLANET));
    }

    @Test
    void etaIsEightPlusOnePerStartedSeventyFive() {
        assertEquals(8, GalaxyRoutePlanner.eta(0));
        assertEquals(8, GalaxyRoutePlanner.eta(-300));
        assertEquals(9, GalaxyRoutePlanner.eta(1));
        assertEquals(10, GalaxyRoutePlanner.eta(150));
        assertEquals(11, GalaxyRoutePlanner.eta(150.5));
    }
}
