/*
 * Three separate screen checks with the kit given: the ring's placement option advances from the
 * value the server holds, the HUD shows the ring energy line, and /lantern emotions opens a screen
 * showing a profile value written straight into the server's EmotionData.
 */
package dev.lanterns.space.client.lantern;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class LanternScreensTest {
    @Test
    void theRingPlacementButtonShowsThePlacementTheServerSet() {
        Play.run("/lantern kit", "wait 5", "key N", "wait 2", "click Appearance", "wait 2");
        String shown = Play.run("click Inner side >", "wait 3", "screen");
        // After one click the label reads Back of hand, the placement the server set and sent
        // back.
        assertTrue(shown.contains("  Back of hand >"), shown);
        Play.run("close", "wait 5");
    }

    @Test
    void theHudShowsTheHeldRingsEnergy() {
        String hud = Play.run("/lantern kit", "wait 5", "hud");
        assertTrue(hud.contains("[hud] RING ENERGY  /  "), hud);
    }

    @Test
    void theEmotionsCommandOpensTheEmotionScreenWithTheProfile() {
        ServerPlayer player = Play.launcher().player;
        EmotionData.get(player.f_8924_).profile(player.m_20148_()).set(Emotion.HOPE, 735);
        String shown = Play.run("/lantern emotions");
        assertTrue(shown.contains("[screen] EmotionScreen"), shown);
        // A stored 735 shows as 73.5%, so the stored value is in tenths of a percent.
        assertTrue(shown.contains("Dev / hidden server records") && shown.contains("  Hope\n  73.5%"), shown);
        Play.run("close", "wait 5");
    }
}
