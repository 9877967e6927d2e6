/*
 * Runs the will trial to both ends. Answering No and interacting later wakes the player from
 * WillRecruitment.DREAM with one more green ring. Closing the question screen wakes them with
 * none. Each test counts green rings before and after, so rings already held do not matter.
 */
package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class WillRecruitmentTest {
    /**
     * Counts inventory slots whose stack has a tag with PowerId "green". A slot holding several
     * rings counts once, and untagged stacks are skipped before the tag is read.
     */
    private static int greenRings() {
        var inventory = Play.launcher().player.m_150109_();
        int count = 0;
        for (int i = 0; i < inventory.m_6643_(); i++)
            if (inventory.m_8020_(i).m_41782_() && "green".equals(inventory.m_8020_(i).m_41783_().m_128461_("PowerId"))) count++;
        return count;
    }

    @Test
    void answeringNoAndTakingTheRingWakesThePlayerWithAGreenRing() {
        int before = greenRings();
        String asked = Play.run("/lantern showcase will", "wait 2");
        assertTrue(asked.contains("[screen] Question: ARE YOU AFRAID?"), asked);
        assertEquals(WillRecruitment.DREAM, Play.launcher().player.m_9236_().m_46472_());
        // The interact comes 170 ticks after answering No, and the 50-tick wait that follows lets
        // the wake-up message arrive.
        Play.run("click No", "wait 170", "interact");
        String woke = Play.run("wait 50");
        assertTrue(woke.contains("You wake with the green ring on your hand."), woke);
        assertEquals(Level.f_46428_, Play.launcher().player.m_9236_().m_46472_());
        assertEquals(before + 1, greenRings());
    }

    @Test
    void closingTheQuestionEndsTheTrialWithoutARing() {
        int before = greenRings();
        Play.run("/lantern showcase will", "wait 2");
        // Closing the question screen is the refusal that ends the trial.
        String closed = Play.run("close", "wait 2");
        assertTrue(closed.contains("You wake before the light can finish."), closed);
        assertEquals(Level.f_46428_, Play.launcher().player.m_9236_().m_46472_());
        assertEquals(before, greenRings());
    }
}
