/*
 * Walks the ring's keys through one session with the kit: B sets LanternFlight mode 1, Left Alt
 * toggles the construct bar, the wheel moves its slot, and R, F and Sneak+R grab, suspend, release
 * and regrab a summoned zombie. Each step builds on the one before, so the zombie's grip state
 * carries through to the last checks.
 */
package dev.lanterns.space.client.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.PhysicsGrab;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class LanternKeysTest {
    @Test
    void theRingKeysReachTheirHandlers() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "wait 5");
        Play.run("key B", "wait 3");
        assertEquals(1, LanternFlight.mode(player));
        Play.run("key Left Alt", "wait 3");
        assertTrue(ConstructNetwork.bar(player));
        // With the bar open the wheel moves its selected slot.
        Play.run("scroll -1");
        // One wheel notch of -1 leaves slot 1 selected.
        assertEquals(1, ConstructBar.selected());
        // Left Alt again closes the bar before the zombie is summoned 3 blocks along x.
        Play.run("key Left Alt", "wait 3", "/summon minecraft:zombie ~3 ~ ~", "wait 1");
        // Searches within 4 blocks of the player's box for a zombie; get(0) fails the test if the
        // summon placed none there.
        Entity zombie = player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(4), e -> e instanceof Zombie).get(0);
        Play.run(Play.lookAt(zombie), "key R", "wait 2");
        assertNotNull(GripVisuals.held());
        // F while gripping suspends the held target, reported in the action bar.
        String suspended = Play.run("key F", "wait 2");
        assertTrue(suspended.contains("[actionbar] Target suspended."), suspended);
        // F on the suspended zombie lets it go; R grabs it again, and Sneak+R lets go of the held one.
        Play.run(Play.lookAt(zombie), "key F", "wait 2");
        assertFalse(PhysicsGrab.hasGrip(zombie));
        Play.run(Play.lookAt(zombie), "key R", "wait 2");
        assertTrue(PhysicsGrab.hasGrip(zombie));
        Play.run("sneak on", "key R", "sneak off", "wait 2");
        assertFalse(PhysicsGrab.hasGrip(zombie));
    }
}
