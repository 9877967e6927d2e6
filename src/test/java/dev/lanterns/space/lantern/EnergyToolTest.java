/*
 * Checks the handheld pickaxe formed from the ability wheel. With the ring swapped to the offhand,
 * two Right steps select the pickaxe, and forming it costs 20, read from the offhand ring. Mining
 * grass two blocks away costs 6 more. Swapping the ring back and dropping it must then leave no
 * energy equipment in any inventory slot.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EnergyToolTest {
    @Test
    void theAbilityWheelFormsAPickaxeThatMinesForChargeAndVanishesWithoutTheRing() {
        ServerPlayer player = Play.launcher().player;
        // Ring to the offhand, hold X for the wheel, step to the pickaxe and let go.
        String shown = Play.run("/lantern kit", "swap", "keydown X", "wait 5", "key Right", "key Right", "keyup X", "wait 5");
        assertTrue(shown.contains("Pickaxe formed / Handheld"), shown);
        assertTrue(player.m_21205_().m_150930_(LanternContent.EQUIPMENT.get(HandheldAbility.PICKAXE).get()));
        // Charge is read from the offhand stack because the swap moved the ring there.
        assertEquals(10_000 - 20, GreenLantern.charge(player.m_21206_()));
        // The block two east of the feet and one down is the grass that the hardness-based cost
        // below assumes.
        BlockPos grass = player.m_20183_().m_7918_(2, -1, 0);
        Play.run("mine " + grass.m_123341_() + " " + grass.m_123342_() + " " + grass.m_123343_());
        assertTrue(player.m_9236_().m_8055_(grass).m_60795_());
        // Grass has hardness 0.6: 4 + 2 x 0.6 rounded up.
        assertEquals(10_000 - 20 - 6, GreenLantern.charge(player.m_21206_()));
        // The first swap brings the ring back to the main hand, so the drop throws the ring rather
        // than the tool.
        Play.run("swap", "drop", "wait 2");
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++)
            assertFalse(EnergyEquipment.isEnergy(player.m_150109_().m_8020_(slot)));
    }
}
