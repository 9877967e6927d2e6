package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ConstructProjectionTest {
    @Test
    void cProjectsTheRingsPatternAsConstructBlocksThatExpireSneakCDismissesThemAndTheBuildBarPlacesThem() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "key C", "wait 3");
        // The kit's 25 half-metre cells fill 9 blocks and cost 20 + 25.
        assertEquals(9, Play.constructs(player).size());
        assertEquals(10_000 - 45, GreenLantern.charge(GreenLantern.ring(player)));
        Play.run("wait 2400");
        assertEquals(0, Play.constructs(player).size());
        Play.run("key C", "wait 3");
        assertEquals(9, Play.constructs(player).size());
        Play.run("keydown Left Shift", "key C", "keyup Left Shift");
        assertEquals(0, Play.constructs(player).size());
        // The build bar (Left Alt) places the selected slot where the held Use previews it.
        Play.run("wait 20", "key Left Alt", "keydown Right Button", "wait 3", "keyup Right Button", "wait 3");
        assertEquals(9, Play.constructs(player).size());
    }
}
