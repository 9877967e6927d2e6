/*
 * Kills a villager as the black bearer in three sword swings, then checks the drop. A human_heart
 * reaches the main hand in slot 2. The MobEffects.f_19612_ effect is present after the kill and
 * gone 40 ticks after the heart is used. Using the heart moves the bond record's FedUntil past the
 * server value read at the check.
 */
package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.Test;

class BlackHeartTest {
    @Test
    void aVillagerKilledByTheBlackBearerDropsAHeartThatFeedsTheBond() {
        var player = Play.launcher().player;
        // The final 13-tick wait lets the sword recover before the first full swing.
        Play.run("/lantern showcase death", "/summon minecraft:villager ~ ~ ~2", "give minecraft:diamond_sword", "wait 13");
        // Three full sword swings, stepping after the villager as each knocks it back; then onto the drop.
        String kill = Play.run("hit", "wait 13", "/tp ~ ~ ~2", "hit", "wait 13", "/tp ~ ~ ~2", "hit", "wait 20", "/tp ~ ~ ~2", "wait 5", "slot 2", "held");
        assertTrue(kill.contains("[held] main 1 lanternsspace:human_heart"), kill);
        assertTrue(player.m_21023_(MobEffects.f_19612_));
        Play.run("use", "wait 40");
        assertFalse(player.m_21023_(MobEffects.f_19612_));
        assertTrue(SpectrumBonds.record(player).m_128454_("FedUntil") > player.f_8924_.m_129783_().m_46467_());
    }
}
