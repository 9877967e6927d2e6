package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ConstructProjectionTest {
    @Test
    void cProjectsTheRingsPatternAsConstructBlocksThatExpireSneakCDismissesThemTheBuildBarPlacesThemOnTheGroundAndFDismissesThem() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "key C", "wait 3");
        // The kit's 25 half-metre cells fill 9 blocks and cost 20 + 25.
        assertEquals(9, Play.constructs(player).size());
        assertEquals(10_000 - 45, GreenLantern.charge(GreenLantern.ring(player)));
        // The 2400-tick wait outlasts the constructs, so all of them expire without being
        // dismissed.
        Play.run("wait 2400");
        assertEquals(0, Play.constructs(player).size());
        Play.run("key C", "wait 3");
        assertEquals(9, Play.constructs(player).size());
        // Sneak with C removes the projected group at once.
        Play.run("keydown Left Shift", "key C", "keyup Left Shift");
        assertEquals(0, Play.constructs(player).size());
        // The build bar (Left Alt) places the selected slot where the held Use previews it: aimed at the ground, on it.
        Play.run("wait 20", "key Left Alt", "look 0 63 4", "keydown Right Button", "wait 3", "keyup Right Button", "wait 3");
        assertEquals(9, Play.constructs(player).size());
        // y 64 is the block above the aimed ground block at 63.
        assertTrue(player.m_9236_().m_8055_(new BlockPos(0, 64, 3)).m_60713_(LanternContent.CONSTRUCT.get()));
        // F with a construct in view dismisses its group.
        assertTrue(Play.run("key Left Alt", "look 0 65 3", "key F", "wait 2").contains("Construct group dismissed."));
        // The dismiss message alone is not enough; the group must also be gone.
        assertEquals(0, Play.constructs(player).size());
    }
}
