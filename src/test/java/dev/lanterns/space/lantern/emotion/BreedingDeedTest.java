/*
 * Breeds two pigs with carrots through scripted commands, then checks the Dev emotion profile for
 * the deed and counts the pigs nearby.
 */
package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.world.entity.animal.Pig;

import org.junit.jupiter.api.Test;

class BreedingDeedTest {
    @Test
    void twoPigsFedCarrotsBreedAndThePlayerIsCredited() {
        var player = Play.launcher().player;
        // Each pig fed from beside it: the nearest one within reach takes the carrot.
        Play.run("give minecraft:carrot 2", "/summon minecraft:pig ~ ~ ~2", "/summon minecraft:pig ~5 ~ ~2", "interact", "/tp ~5 ~ ~", "interact");
        // Waiting 100 ticks gives the fed pair time to breed before the profile is read.
        String seen = Play.run("wait 100", "/lantern emotions Dev");
        assertTrue(seen.contains("Recent activity:\n  Bred animals"), seen);
        var pigs = player.m_9236_().m_45976_(Pig.class, player.m_20191_().m_82400_(10));
        // Two pigs were summoned, so a third can only be their offspring.
        assertEquals(3, pigs.size());
        assertEquals(1, pigs.stream().filter(Pig::m_6162_).count());
    }
}
