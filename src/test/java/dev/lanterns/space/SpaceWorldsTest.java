/*
 * Launches into space, waits, then asks for a route to Waystation, and checks both the route's
 * closing message and that a block of the station stands at a fixed position in the player's
 * current level.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SpaceWorldsTest {
    @Test
    void aRouteReachesTheStationBuiltInSpace() {
        Launcher game = Play.launcher();
        Play.run("/space launch", "wait 130", "/space route Waystation");
        // waitUntil returns the output gathered while waiting, which is searched for the
        // action-bar line once the SpaceTravel journey is no longer active.
        String routed = Play.waitUntil(() -> !SpaceTravel.active(game.player), 4000);
        assertTrue(routed.contains("[actionbar] Route complete"), routed);
        ServerLevel space = game.player.m_284548_();
        assertEquals(Blocks.f_50472_, space.m_8055_(new BlockPos(260, 160, 320)).m_60734_());
    }
}
