package dev.lanterns.space.client.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.LanternFlight;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LanternKeysTest {
    @Test
    void theRingKeysReachTheirHandlers() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "wait 5");
        Play.run("key B", "wait 3");
        assertEquals(1, LanternFlight.mode(player));
        Play.run("key Left Alt", "wait 3");
        assertTrue(ConstructNetwork.bar(player));
        // With the bar open the wheel moves its selected slot.
        Play.run("scroll -1");
        assertEquals(1, ConstructBar.selected());
        Play.run("key Left Alt", "wait 3", "/summon minecraft:zombie ~ ~ ~3", "wait 1", "key R", "wait 2");
        assertNotNull(GripVisuals.held());
        String suspended = Play.run("key F", "wait 2");
        assertTrue(suspended.contains("[actionbar] Target suspended."), suspended);
    }
}
