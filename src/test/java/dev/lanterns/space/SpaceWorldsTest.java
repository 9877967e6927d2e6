package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

class SpaceWorldsTest {
    @Test
    void stationsInSpaceAndTerrainOnPlanets() {
        Launcher game = Play.launcher();
        Play.run("/space launch", "wait 130", "/space route Waystation");
        String routed = Play.waitUntil(() -> !SpaceTravel.active(game.player), 4000);
        assertTrue(routed.contains("[actionbar] Route complete"), routed);
        ServerLevel space = game.player.m_284548_();
        assertEquals(Blocks.f_50472_, space.m_8055_(new BlockPos(260, 160, 320)).m_60734_());
        Play.run("/space route Verdant");
        Play.waitUntil(() -> !SpaceTravel.active(game.player), 4000);
        String landed = Play.run("where");
        assertTrue(landed.contains("[where] lanternsspace:surface"), landed);
        // Terrain is built around the player as chunks load, not only at the landing spot, within a
        // time budget per tick.
        ServerLevel surface = game.player.m_284548_();
        int x = game.player.m_146903_() + 80, z = game.player.m_146907_();
        Play.waitUntil(() -> surface.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) > surface.m_141937_() + 1, 4000);
        assertTrue(surface.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) > surface.m_141937_() + 1);
    }
}
