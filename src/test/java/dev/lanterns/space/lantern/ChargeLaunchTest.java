package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ChargeLaunchTest {
    @Test
    void sneakWithTwoJumpTapsChargesThenLaunchesIntoFastFlight() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "key V", "keydown Left Shift", "key Space", "key Space", "keyup Left Shift", "wait 3");
        assertEquals(2, LanternFlight.mode(player));
        assertTrue(GreenLantern.charge(GreenLantern.ring(player)) < 10_000);
    }
}
