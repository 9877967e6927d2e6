/*
 * Checks how a home is learned. A bed is placed two blocks east, and after 12600 waits it is slept
 * in, which records one sleep in the player's home data. After a second night in the same bed, a
 * snapshot created then must answer where home is with that bed's position. A question about
 * storage chests must also be answered from the home.
 */
package dev.lanterns.space.lantern.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class HomeMemoryTest {
    @Test
    void twoNightsInTheSameBedTeachTheHomeThatANewSnapshotRemembers() {
        ServerPlayer player = Play.launcher().player;
        BlockPos ground = player.m_20183_().m_7918_(2, -1, 0);
        // The foot is the block above the clicked ground, where the bed is placed.
        String foot = ground.m_123341_() + " " + (ground.m_123342_() + 1) + " " + ground.m_123343_();
        Play.run("give minecraft:red_bed", "useon " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_() + " up");
        Play.run("wait 12600", "useon " + foot, "wait 110");
        assertEquals(1, BackupData.get(player.f_8924_).homeCopy(player.m_20148_()).m_128451_("Sleeps"));
        String second = Play.run("wait 12600", "useon " + foot, "wait 110", "wait 200", "/lantern kit", "/backup create", "/backup summon", "/echo where is home", "wait 10", "/echo where are my storage chests at home");
        // HomeBed is a packed long. It is unpacked here for the position check, and the same long
        // is formatted for the expected reply.
        long bed = BackupData.get(player.f_8924_).homeCopy(player.m_20148_()).m_128454_("HomeBed");
        // The recorded bed block lies one east of the clicked foot and level with it.
        assertEquals(ground.m_7918_(1, 1, 0), BlockPos.m_122022_(bed));
        // The snapshot is created only after the second night, so it must carry the home learned
        // from the two sleeps.
        assertTrue(second.contains("Home was the bed at " + BackupDialogue.location(bed) + " in minecraft:overworld."), second);
        // Chests are also an item, but a question about the storage at home is answered from the home survey.
        assertTrue(second.substring(second.indexOf("where are my storage chests")).contains("Home was the bed at"), second);
    }
}
