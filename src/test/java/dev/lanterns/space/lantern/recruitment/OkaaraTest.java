/*
 * Takes Okaara's light at its altar after the greed showcase, which bonds the player orange. Using
 * the bound lantern on the ground away from the altar is then refused, and LanternCharging must
 * not become active. Using it on the altar's block from above returns the light and clears the
 * bond. Afterwards the block entity the level gives at the altar position must be a BatteryData.
 */
package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.lantern.LanternCharging;
import dev.lanterns.space.lantern.BatteryData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class OkaaraTest {
    @Test
    void theAltarsLightIsTakenWhereItStandsAndReturnedThere() {
        ServerPlayer player = Play.launcher().player;
        // 200 ticks let the showcase finish moving the player to SpaceDimensions.SURFACE before
        // the altar is looked up.
        Play.run("/lantern showcase greed", "wait 200");
        assertEquals(SpaceDimensions.SURFACE, player.m_9236_().m_46472_());
        BlockPos altar = Okaara.altar(player.f_8924_);
        // The altar's x, y and z, space-separated, as the look and useon commands take them.
        String at = altar.m_123341_() + " " + altar.m_123342_() + " " + altar.m_123343_();
        // Facing the altar and holding W for 30 ticks brings the player within reach of it.
        Play.run("look " + at, "keydown W", "wait 30", "keyup W");
        String taken = Play.run("useon " + at);
        assertTrue(taken.contains("MINE. Okaara's light enters you."), taken);
        assertEquals("orange", SpectrumBonds.color(player));
        // Away from the altar the bound lantern is refused, and the click ends there.
        BlockPos ground = player.m_20183_().m_7918_(2, -1, 0);
        String refused = Play.run("held", "useon " + ground.m_123341_() + " " + ground.m_123342_() + " " + ground.m_123343_() + " up", "wait 2");
        assertTrue(refused.contains("Return this bound lantern to its original Okaara altar."), refused);
        assertFalse(LanternCharging.active(player), refused);
        // The return click aims at the block one below the altar position, on its up face.
        String returned = Play.run("useon " + altar.m_123341_() + " " + (altar.m_123342_() - 1) + " " + altar.m_123343_() + " up");
        assertTrue(returned.contains("The light returns to Okaara."), returned);
        assertEquals("", SpectrumBonds.color(player));
        assertInstanceOf(BatteryData.class, player.m_9236_().m_7702_(altar));
    }
}
