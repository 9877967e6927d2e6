/*
 * Launches into space and checks the flight state after the dimension change. It then routes to
 * Quiet Rift until travel stops, teleports 80 blocks off the rift and sees the player drawn
 * closer. Finally it turns flight off, lets the player fall and respawn, and checks that the
 * stored LanternsTarget still equals the rift's id.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SpaceEventsTest {
    @Test
    void travelRunsEachTickAndTheTargetSurvivesRespawn() {
        Launcher game = Play.launcher();
        ServerPlayer player = game.player;
        Play.run("/space launch", "wait 130");
        // In space after the dimension change: still flying, and the travel safety is given back.
        assertTrue(player.m_150110_().f_35935_);
        assertFalse(player.m_20147_() || player.m_20068_());
        Play.run("/space route Quiet Rift");
        // Route planning is spread over ticks, so waitUntil allows up to 4000 ticks.
        String routed = Play.waitUntil(() -> !SpaceTravel.active(player), 4000);
        assertTrue(routed.contains("[actionbar] Route complete"), routed);
        Vec3 rift = UniverseData.get(player.m_284548_()).named("Quiet Rift").position();
        // The player is placed 80 blocks from the rift along z.
        Play.run("/tp " + rift.f_82479_ + " " + rift.f_82480_ + " " + (rift.f_82481_ + 80));
        double before = player.m_20182_().m_82554_(rift);
        Play.run("wait 40");
        // Travel keeps running each tick, so after 40 ticks the player must be more than a block
        // closer.
        assertTrue(player.m_20182_().m_82554_(rift) < before - 1);
        // Without flight the player falls out of the world; the respawned player keeps the target.
        String respawned = Play.run("/space flight", "wait 300", "respawn", "where");
        assertTrue(respawned.contains("[where] minecraft:overworld"), respawned);
        // game.player is read again because a respawn replaces the player entity.
        assertEquals(UniverseData.get(player.m_284548_()).named("Quiet Rift").id(), game.player.getPersistentData().m_128454_("LanternsTarget"));
    }
}
