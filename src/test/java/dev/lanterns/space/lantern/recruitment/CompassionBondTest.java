/*
 * Gives the player the indigo bond and checks the price of striking a peaceful pig: the hit is
 * refused with a message, the pig's two health readings stay equal, and GreenLantern.charge of the
 * ring drops by exactly 100.
 */
package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.GreenLantern;

import net.minecraft.world.entity.animal.Pig;

import org.junit.jupiter.api.Test;

class CompassionBondTest {
    @Test
    void theIndigoBearerCannotHarmAPeacefulMobAndTheRingPays() {
        var player = Play.launcher().player;
        // 80 ticks let the compassion showcase finish binding before the colour is read.
        Play.run("/lantern showcase compassion", "wait 80");
        assertEquals("indigo", SpectrumBonds.color(player));
        int charge = GreenLantern.charge(player.m_21206_());
        String hit = Play.run("/summon minecraft:pig ~ ~ ~2", "hit");
        assertTrue(hit.contains("Compassion refuses harm to peaceful life. Your ring bears the cost."), hit);
        Pig pig = player.m_9236_().m_45976_(Pig.class, player.m_20191_().m_82400_(4)).get(0);
        assertEquals(pig.m_21233_(), pig.m_21223_());
        assertEquals(charge - 100, GreenLantern.charge(player.m_21206_()));
    }
}
