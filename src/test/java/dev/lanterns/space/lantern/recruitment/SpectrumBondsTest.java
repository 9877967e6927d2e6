/*
 * Severs a black ring, then walks forward for 40 ticks and waits 30 more. It checks that the ring
 * first leaves the player, then restores its hold. Afterwards the bond is black and
 * SpectrumBonds.matches accepts the held ring for the player.
 */
package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SpectrumBondsTest {
    @Test
    void aSeveredBlackRingIsRecoveredByWalkingToItInTime() {
        ServerPlayer player = Play.launcher().player;
        // The death showcase sets up the black bond that the sever acts on.
        Play.run("/lantern showcase death", "wait 5");
        String severed = Play.run("/lantern showcase sever", "wait 2");
        assertTrue(severed.contains("Your ring was severed!"), severed);
        assertTrue(player.m_21206_().m_41619_());
        String recovered = Play.run("keydown W", "wait 40", "keyup W", "wait 30");
        assertTrue(recovered.contains("The Black ring restores its hold."), recovered);
        assertTrue(player.m_6084_());
        assertEquals("black", SpectrumBonds.color(player));
        assertTrue(SpectrumBonds.matches(player.m_21206_(), player));
    }
}
