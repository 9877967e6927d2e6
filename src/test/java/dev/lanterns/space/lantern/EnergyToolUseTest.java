/*
 * Checks the Large 3x3 hoe. Five Right steps on the wheel reach the hoe, the Large size is chosen,
 * and one use on top of 2 63 -2 must turn all nine blocks from 1 63 -3 to 3 63 -1 into the
 * expected block. Each tilled block costs 15 charge.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class EnergyToolUseTest {
    @Test
    void aLargeHoeTillsTheGrassAroundTheClickedBlockSpendingForEach() {
        ServerPlayer player = Play.launcher().player;
        // The wheel: five steps to the hoe, the Large size, let go; then a use on the grass in front.
        Play.run("/lantern kit", "swap", "keydown X", "wait 5", "key Right", "key Right", "key Right", "key Right", "key Right",
                "click Large 3x3", "keyup X", "wait 5");
        assertTrue(player.m_21205_().m_150930_(LanternContent.EQUIPMENT.get(HandheldAbility.HOE).get()));
        // Charge is read after the hoe is formed, so only the tilling is counted: 9 x 15 = 135.
        int charge = GreenLantern.charge(player.m_21206_());
        Play.run("useon 2 63 -2 up", "wait 2");
        // The two corners span x 1 to 3 and z -3 to -1, a 3x3 square centred on the clicked block.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(1, 63, -3), new BlockPos(3, 63, -1)))
            assertEquals(Blocks.f_50093_, player.m_9236_().m_8055_(pos).m_60734_(), pos.toString());
        assertEquals(charge - 9 * 15, GreenLantern.charge(player.m_21206_()));
    }
}
