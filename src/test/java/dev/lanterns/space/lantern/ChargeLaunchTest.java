/*
 * Checks the charged launch. The kit is given, then V, then two Space taps while Left Shift is
 * held. Flight must switch to mode 2 and some of the ring's 10,000 charge must be spent. Holding
 * the right button with a zombie 40 blocks ahead must show the HUD acquiring the zombie and then
 * locking onto it.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ChargeLaunchTest {
    @Test
    void sneakWithTwoJumpTapsChargesAndLaunchesIntoFastFlightWhereHeldUseLocksOntoAMob() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/setblock 0 100 0 minecraft:stone", "/setblock 0 100 40 minecraft:stone", "/summon minecraft:zombie 0.5 101 40.5", "/tp 0.5 101 0.5");
        Play.run("/lantern kit", "key V", "keydown Left Shift", "key Space", "key Space", "keyup Left Shift", "wait 3");
        assertEquals(2, LanternFlight.mode(player));
        // Any value below the kit's full 10,000 shows that the launch cost charge.
        assertTrue(GreenLantern.charge(GreenLantern.ring(player)) < 10_000);
        String hud = Play.run("keydown Right Button", "wait 3", "hud", "wait 6", "hud", "keyup Right Button");
        assertTrue(hud.contains("[hud] Acquiring / zombie") && hud.contains("[hud] LOCKED / zombie"), hud);
    }
}
