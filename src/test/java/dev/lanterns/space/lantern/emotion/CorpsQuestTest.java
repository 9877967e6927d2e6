/*
 * Plays a Corps contract from start to claim. Joining green and starting a quest gives Patrol
 * duty, and a later request for purple is refused. Eight zombies are then killed with ring blasts,
 * and the contract is claimed three times: from slot 2, then from slot 1, then again. The asserts
 * check that the refusal, the success and the "nothing left" messages come in that order. They
 * also check that the profile shows 8 of 8 kills and one completed contract, and that the ring's
 * charge rose by 500.
 */
package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.GreenLantern;

import host.Launcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CorpsQuestTest {
    @Test
    void patrolDutyIsEarnedByKillsAndClaimedOnce() {
        Launcher game = Play.launcher();
        String started = Play.run("/lantern kit", "/lantern corps green", "/lantern quest start", "/lantern corps purple", "close", "wait 5");
        assertTrue(started.contains("[chat] Started: Patrol duty"), started);
        assertTrue(started.contains("[chat] Unknown Corps colour."), started);
        // Eight zombies, each taken down by two full-power ring blasts.
        List<String> patrol = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            patrol.add("/summon minecraft:zombie ~ ~ ~3");
            // Each blast holds use for 45 ticks, releases, then waits 10. Two blasts per zombie
            // make 16 blasts for the eight.
            for (int blast = 0; blast < 2; blast++) patrol.addAll(List.of("use", "wait 45", "release", "wait 10"));
        }
        Play.run(patrol.toArray(String[]::new));
        // The charge is read before claiming so the reward can be measured as a difference.
        int charge = GreenLantern.charge(game.player.m_21205_());
        String claims = Play.run("wait 20", "slot 2", "/lantern quest claim", "close", "slot 1", "/lantern quest claim", "close", "/lantern quest claim");
        int ringless = claims.indexOf("[chat] Hold a ring matching your development Corps to claim.");
        int claimed = claims.indexOf("[chat] Contract complete: 5% ring energy and an emotional response recorded.");
        int again = claims.indexOf("[chat] No completed, unclaimed contract.");
        assertTrue(ringless >= 0 && claimed > ringless && again > claimed, claims);
        // The purple request changed nothing: the green contract survived to be claimed.
        String profile = Play.run("close", "/lantern emotions Dev");
        assertTrue(profile.contains("Defeated a monster: 8 / 8") && profile.contains("Membership: green / completed contracts: 1"), profile);
        // The claim message calls the reward 5% ring energy, and here it appears as exactly 500
        // charge.
        assertEquals(charge + 500, GreenLantern.charge(game.player.m_21205_()));
    }
}
