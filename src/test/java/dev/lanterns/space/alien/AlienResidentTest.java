/*
 * Flies the player to Meridian and checks one of its residents end to end. It waits for
 * CorpsWorlds to report Meridian ready, routes there from space, and waits until the player is on
 * SpaceDimensions.SURFACE with travel finished. The keeper role's uuid then finds an entity in the
 * player's level, which must be an AlienActor of species VELARI, and a conversation opened on it
 * must show its name, greeting and the Residents answer.
 */
package dev.lanterns.space.alien;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.corps.world.CorpsWorlds;

import host.Launcher;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

class AlienResidentTest {
    @Test
    void meridianKeeperIsAnAlienWhoTalksWhenRightClicked() {
        Launcher game = Play.launcher();
        // Routing starts only once Meridian is reported ready, with up to 6000 allowed for that.
        Play.waitUntil(() -> CorpsWorlds.ready(game.server, CorpsWorlds.MERIDIAN_ID), 6000);
        Play.run("/space launch", "wait 200", "/space route Meridian");
        Play.waitUntil(() -> game.player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE) && !SpaceTravel.active(game.player), 6000);
        String landed = Play.run("where");
        assertTrue(landed.contains("[where] lanternsspace:surface"), landed);
        // orElseThrow fails the test outright if no role has the id keeper.
        CorpsWorlds.Role keeper = CorpsWorlds.roles().stream().filter(role -> role.id().equals("keeper")).findFirst().orElseThrow();
        Entity resident = game.player.m_284548_().m_8791_(keeper.uuid());
        assertTrue(resident instanceof AlienActor, String.valueOf(resident));
        assertEquals(AlienSpecies.VELARI, ((AlienActor) resident).species());
        // From the landing pad up to the hall, then a right click and the "Residents" topic.
        String talk = Play.run("/tp ~ ~ ~-17", "interact", "wait 3", "click Residents", "wait 15", "screen");
        assertTrue(talk.contains("Ysolde Vane / Waystation Keeper") && talk.contains("Welcome to Meridian Crossing"), talk);
        assertTrue(talk.contains("Four of us keep the crossing."), talk);
    }
}
