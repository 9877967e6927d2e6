/*
 * Checks that the mod loaded, through the /space help text, the refusal of an unknown Corps colour
 * and the where report. It ends by stopping the launcher, so it also checks that the client's body
 * list, filled by /space catalog, is emptied on shutdown.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.client.SpaceClient;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theModStartsAndAnswersItsCommands() {
        assertTrue(Play.run("/space").contains("[chat] Development harness: /space flight"));
        String corps = Play.run("/lantern corps purple");
        assertTrue(corps.contains("[chat] Unknown Corps colour."), corps);
        String where = Play.run("where");
        assertTrue(where.contains("[where] minecraft:overworld"), where);
        // When input ends the client logs out (its space state is cleared), then the server stops.
        Play.run("/space catalog");
        // The list must be non-empty first, or the empty list after stop would prove nothing.
        assertFalse(SpaceClient.state.bodies().isEmpty());
        Play.launcher().stop();
        assertTrue(SpaceClient.state.bodies().isEmpty());
    }
}
