/*
 * Checks the ring's held blast and the lantern battery. An alien spawned 6 along z is the target,
 * and the lantern from slot 2 is placed two blocks east. A blast held for 45 waits must cost 60
 * charge and deal 12 damage. Using the placed lantern tags the ring for charging, and releasing
 * brings the ring back to 10,000. A sneaking attack then breaks the block and returns the lantern
 * to the hand.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.alien.AlienContent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RingUseTest {
    @Test
    void aHeldBlastCostsChargeAndHurtsAndThePlacedLanternChargesTheRingAndIsPickedUpAgain() {
        ServerPlayer player = Play.launcher().player;
        BlockPos feet = player.m_20183_(), lantern = feet.m_7918_(2, 0, 0);
        var alien = AlienContent.ALIEN.get().m_20615_(player.m_9236_());
        alien.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_() + 6, 0, 0);
        player.m_9236_().m_7967_(alien);
        // The lantern is used on the top of the block one below the target spot, so it lands at
        // foot height two blocks east. Slot 1 then reselects the ring.
        Play.run("/lantern kit", "slot 2", "useon " + lantern.m_123341_() + " " + (lantern.m_123342_() - 1) + " " + lantern.m_123343_() + " up", "slot 1");
        assertTrue(player.m_9236_().m_8055_(lantern).m_60713_(LanternContent.BATTERY.get()));
        // The blast is aimed away from the lantern: the charging below sees the later turn back to it.
        Play.run(Play.lookAt(alien), "use", "wait 45", "release");
        assertEquals(10_000 - 60, GreenLantern.charge(GreenLantern.ring(player)));
        // The expected health is computed from the alien's maximum health, so the check does not
        // depend on that maximum.
        assertEquals(alien.m_21233_() - 12, alien.m_21223_());
        String at = lantern.m_123341_() + " " + lantern.m_123342_() + " " + lantern.m_123343_();
        Play.run("useon " + at, "wait 2");
        // The ring is tagged while use is still held on the lantern; the release that follows
        // completes the charge.
        assertTrue(LanternCharging.tagged(GreenLantern.ring(player)));
        Play.run("release");
        assertEquals(10_000, GreenLantern.charge(GreenLantern.ring(player)));
        // The attack is made while sneaking, which is what picks the lantern up. Slot 2 selects
        // the hotbar slot where it is expected back.
        Play.run("sneak on", "attack " + at, "sneak off", "slot 2");
        assertTrue(player.m_9236_().m_8055_(lantern).m_60795_());
        assertTrue(player.m_21205_().m_150930_(LanternContent.LANTERN.get()));
    }
}
