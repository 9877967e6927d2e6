package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class WillAutomaticTest {
    @Test
    void willAbove700CallsAPlayerWithoutARingIntoTheTrial() {
        var player = Play.launcher().player;
        // Will rises through deeds over game days; the score is set through the mod's own profile.
        var will = EmotionData.get(player.f_8924_).profile(player.m_20148_());
        // 700 itself calls no one: the player is not moved.
        will.set(Emotion.WILL, 700);
        Play.run("wait 80");
        assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
        // A ring carried in the inventory, not in hand, still keeps the light away.
        Play.run("/lantern kit", "slot 5");
        will.set(Emotion.WILL, 701);
        Play.run("wait 80");
        assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
        // With the ring thrown away the light comes.
        String called = Play.run("slot 1", "drop", "wait 80");
        assertTrue(called.contains("[screen] Question: ARE YOU AFRAID?"), called);
        assertEquals(WillRecruitment.DREAM, player.m_9236_().m_46472_());
    }
}
