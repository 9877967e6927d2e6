/*
 * Launches into space, then checks that the catalog lists no "Sector " body at x 4000 but does
 * list one after a teleport to x 6500 and 100 ticks of waiting.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DiscoveryTest {
    @Test
    void farFromHomeSpaceRevealsNewBodies() {
        Play.run("/space launch", "wait 130");
        String near = Play.run("/space catalog", "/tp 4000 200 0", "wait 100", "/space catalog");
        assertTrue(!near.contains("Sector "), near);
        String far = Play.run("/tp 6500 200 0", "wait 100", "/space catalog");
        assertTrue(far.contains("Sector "), far);
    }
}
