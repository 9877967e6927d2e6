/*
 * Presses the travel keys one after another and checks their effect on the server: U sets the
 * LanternsManualEntry tag, J answers with a refusal while the player is not in space near a
 * landable body, K after the kit and V starts a SpaceTravel journey, and Backspace cancels it.
 */
package dev.lanterns.space.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceTravel;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SpaceKeysTest {
    @Test
    void theTravelKeysReachTheServer() {
        ServerPlayer player = Play.launcher().player;
        Play.run("wait 5", "key U", "wait 3");
        assertTrue(player.getPersistentData().m_128471_("LanternsManualEntry"));
        String enter = Play.run("key J", "wait 3");
        assertTrue(enter.contains("[actionbar] Enter from space near a landable body."), enter);
        Play.run("/lantern kit", "wait 5", "key V", "wait 3", "key K");
        assertTrue(SpaceTravel.active(player));
        String cancelled = Play.run("wait 3", "key Backspace");
        assertTrue(cancelled.contains("[actionbar] Journey cancelled"), cancelled);
        assertFalse(SpaceTravel.active(player));
    }
}
