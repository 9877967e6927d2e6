/*
 * Drives one flight through the Play harness: holding Space after /space flight should carry the
 * player into SpaceDimensions.SPACE, and flying on with W should bring them into Level.f_46428_
 * with the LanternsBody tag set to UniverseData.HOME.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SpaceTravelTest {
    @Test
    void flyingAboveTheBuildHeightDepartsAndFlyingNearHomeEntersIt() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/space flight", "keydown Space");
        // Space stays held while this waits, up to 400, for the dimension to change; it is
        // released only afterward.
        Play.waitUntil(() -> player.m_9236_().m_46472_().equals(SpaceDimensions.SPACE), 400);
        Play.run("keyup Space", "wait 100");
        assertEquals(SpaceDimensions.SPACE, player.m_9236_().m_46472_());
        // Arrived facing back toward Home: flying on toward it enters its atmosphere by itself.
        Play.run("keydown W", "wait 200", "keyup W");
        assertEquals(Level.f_46428_, player.m_9236_().m_46472_());
        assertEquals(UniverseData.HOME, player.getPersistentData().m_128454_("LanternsBody"));
    }
}
