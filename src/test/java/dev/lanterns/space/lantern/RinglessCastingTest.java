package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.client.lantern.RinglessClient;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RinglessCastingTest {
    @Test
    void afterEarningGreenWillClimbingBackToFullLetsCFormOneBlockWithoutARing() {
        ServerPlayer player = Play.launcher().player;
        // Green is earned in the Will trial (its own test) with Will below 100%; reaching 100% by
        // deeds takes days of monster hunting (+8 a kill, 32 kills a day), so both are set through
        // the mod's own profile, Will just short of full; the last kill brings it up.
        EmotionData emotions = EmotionData.get(player.f_8924_);
        emotions.profile(player.m_20148_()).recruitGreen();
        // From 999, one kill's +8 must be enough to reach full Will.
        emotions.profile(player.m_20148_()).set(Emotion.WILL, 999);
        emotions.m_77762_();
        // Slot 3 is an empty hand. C there tries the ringless cast, which is refused while Will is
        // short.
        String refused = Play.run("/lantern kit", "slot 3", "look 2 63 0 up", "key C", "wait 2");
        assertTrue(refused.contains("Ringless construction needs your earned Green ability and 100% Will."), refused);
        // Two full-power blasts of the green ring take a zombie down.
        Play.run("slot 1", "/summon minecraft:zombie ~ ~ ~3", "look 0 64 3",
                "use", "wait 45", "release", "wait 10", "use", "wait 45", "release", "wait 10");
        String cast = Play.run("slot 3", "look 2 63 0 up", "key C", "wait 2");
        assertTrue(cast.contains("One energy block formed. Maintaining it requires 100% Will."), cast);
        assertTrue(player.m_9236_().m_8055_(new BlockPos(2, 64, 0)).m_60713_(LanternContent.CONSTRUCT.get()));
        // The client must also learn that the ringless ability is available.
        assertTrue(RinglessClient.available());
    }
}
