/*
 * Checks that the corps sites are built, upgraded, guarded and staffed. Oa's stored blueprint is
 * set back to 1 before the wait, so Oa must finish at architecture 2. That upgrade is checked by a
 * cleared wall and by tile reaching the far corner. The player then launches, routes to Oa and
 * lands on the surface. Placing a block on the landing pad must be refused, and interacting near
 * the pad must bring a greeting from the dispatcher.
 */
package dev.lanterns.space.corps.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.PlanetRegionData;
import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.corps.CorpsContent;

import host.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class CorpsSitesTest {
    @Test
    void sitesAreBuiltRenovatedAndGuardedAndTheirStaffAnswer() {
        Launcher game = Play.launcher();
        // As in a world saved before the new architecture, Oa is raised from its first blueprint.
        CorpsWorldData.get(game.server).sites.get(CorpsWorlds.OA_ID).blueprint = 1;
        // Only Oa's default readiness and Meridian's are waited on, with a limit of 6000. Relief
        // is checked once, in the loop that follows.
        Play.waitUntil(() -> CorpsWorlds.ready(game.server) && CorpsWorlds.ready(game.server, CorpsWorlds.MERIDIAN_ID), 6000);
        for (long id : new long[] {CorpsWorlds.OA_ID, CorpsWorlds.RELIEF_ID, CorpsWorlds.MERIDIAN_ID}) assertTrue(CorpsWorlds.ready(game.server, id));
        assertEquals(2, CorpsWorlds.architecture(game.server, CorpsWorlds.OA_ID));
        ServerLevel surface = game.server.m_129880_(SpaceDimensions.SURFACE);
        // The region's x and z are the origin for the wall, floor and landing-pad positions below.
        PlanetRegionData.Region oa = PlanetRegionData.get(surface).get(CorpsWorlds.OA_ID);
        // The old quadrant room's wall is cleared and the new tiled floor reaches the corner.
        assertTrue(surface.m_8055_(new BlockPos(oa.x() - 28, 87, oa.z() - 20)).m_60795_());
        assertEquals(CorpsContent.OAN_TILE.get(), surface.m_8055_(new BlockPos(oa.x() + 31, 85, oa.z() + 31)).m_60734_());

        // Travel is still active when the route is given, so the wait that follows holds until the
        // player is in the surface dimension and travel has ended.
        Play.run("/space launch", "wait 200", "/space route Oa");
        Play.waitUntil(() -> game.player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE) && !SpaceTravel.active(game.player), 6000);
        String landed = Play.run("where");
        assertTrue(landed.contains("[where] lanternsspace:surface"), landed);
        // A block set on the landing pad is refused and stays in hand.
        Play.run("give minecraft:stone", "useon " + oa.x() + " 85 " + (oa.z() + 22) + " up");
        assertTrue(surface.m_8055_(new BlockPos(oa.x(), 86, oa.z() + 22)).m_60795_());
        assertTrue(game.player.m_21205_().m_150930_(Blocks.f_50069_.m_5456_()));
        // The teleport is relative to where the player landed. The talk output must contain both
        // the dispatcher's name line and the greeting.
        String talk = Play.run("/tp ~-17.5 ~ ~-41.5", "interact", "wait 3");
        assertTrue(talk.contains("Veyra Tal / Assignment Dispatcher") && talk.contains("Welcome to Oa."), talk);
    }
}
