/*
 * Digs a three-block pit, roofs it with stone placed against the block to its east, and checks
 * that the darkness deed appears only after about seventy seconds.
 */
package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import org.junit.jupiter.api.Test;

class DarknessDeedTest {
    @Test
    void seventySecondsInASealedPitAreRecorded() {
        // Dig three blocks down, then roof the pit over with stone.
        Play.run("give minecraft:diamond_pickaxe", "give minecraft:stone", "mine 0 63 0", "wait 10", "mine 0 62 0", "wait 10", "mine 0 61 0", "wait 10",
                "slot 2", "useon 1 63 0 west");
        // 30 ticks of mining waits plus 1,300 make 66.5 seconds at 20 ticks a second, short of
        // seventy. The later 160 ticks bring the total to 74.5.
        String early = Play.run("wait 1300", "/lantern emotions Dev", "close");
        assertTrue(!early.contains("Stayed in pitch darkness"), early);
        String seen = Play.run("wait 160", "/lantern emotions Dev");
        assertTrue(seen.contains("Stayed in pitch darkness"), seen);
    }
}
