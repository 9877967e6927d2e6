/*
 * Checks that a Circuit design saved without changes starts with its Energy support component.
 * Projected with C while looking at the top of 2 63 0, it must set green concrete at 2 64 0 and
 * take 15 from the kit's 10,000 charge.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lanterns.space.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EnergySupportCircuitTest {
    @Test
    void theCircuitsFirstComponentEnergySupportPlacesItsBlock() {
        ServerPlayer player = Play.launcher().player;
        // The Mind: Circuit behaviour starts on "Energy support"; saved, C projects it.
        Play.run("/lantern kit", "key N", "wait 2", "click Behavior: Structure", "click Circuit", "click Save", "wait 3", "close", "wait 5",
                "look 2 63 0 up", "key C", "wait 3");
        assertEquals("minecraft:green_concrete", player.m_284548_().m_8055_(new BlockPos(2, 64, 0)).m_60734_().id().toString());
        assertEquals(10_000 - 15, GreenLantern.charge(GreenLantern.ring(player)));
    }
}
