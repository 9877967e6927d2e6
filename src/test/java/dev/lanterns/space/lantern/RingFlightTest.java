/*
 * Checks ring flight and what happens when charge runs out. V activates flight, and 20 waits of
 * held Space must lift the player above y 70. A further 40 waits cost exactly 6 charge. Once the
 * charge is forced to 1, flight must end, an effect must be applied, and the player must be less
 * than 6 below the peak, falling slower than -0.5.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class RingFlightTest {
    @Test
    void vFliesOnChargeThatDrainsAndALeftoverThatCannotPayLetsThePlayerFallSlowly() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "wait 5", "key V", "keydown Space", "wait 20", "keyup Space");
        assertTrue(GreenLantern.active(player));
        // The height is taken right after the climb, as the reference for the later fall check.
        double top = player.m_20186_();
        assertTrue(top > 70, "flew up to " + top);
        Play.run("wait 40");
        assertEquals(10_000 - 6, GreenLantern.charge(GreenLantern.ring(player)));
        // Writing Charge straight into the ring's tag leaves a leftover too small to pay the
        // flight drain.
        GreenLantern.ring(player).m_41784_().m_128405_("Charge", 1);
        Play.run("wait 40");
        assertFalse(GreenLantern.active(player));
        assertTrue(player.m_21023_(MobEffects.f_19591_));
        assertTrue(player.m_20186_() > top - 6 && player.m_20184_().f_82480_ > -.5, "fell to " + player.m_20186_());
    }
}
