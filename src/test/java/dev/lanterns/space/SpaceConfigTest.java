/*
 * With DEV_FLIGHT set false, /space launch gets an actionbar refusal, and 80 ticks later the
 * player is still in the overworld.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpaceConfigTest {
    @Test
    void launchIsRefusedWhenDevelopmentFlightIsOff() {
        Play.launcher();
        SpaceConfig.DEV_FLIGHT.set(false);
        String out = Play.run("/space launch", "wait 80", "where");
        assertTrue(out.contains("[actionbar] Development flight is disabled by the server."), out);
        assertTrue(out.contains("[where] minecraft:overworld"), out);
    }
}
