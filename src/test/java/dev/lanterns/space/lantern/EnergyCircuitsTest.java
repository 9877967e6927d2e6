package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;

import org.junit.jupiter.api.Test;

class EnergyCircuitsTest {
    @Test
    void aTntCircuitProjectedWithCIsSetOffByAProjectedLeverAndExplodes() {
        ServerPlayer player = Play.launcher().player;
        var level = player.m_284548_();
        // The lever sits next to the TNT, so flipping it powers the TNT.
        BlockPos tnt = new BlockPos(2, 64, 0), lever = new BlockPos(2, 64, 1);
        // The Mind: Circuit behaviour, the TNT component (its untranslated name is drawn cut short), saved; C projects it.
        Play.run("/lantern kit", "key N", "wait 2", "click Behavior: Structure", "click Circuit", "click Search...", "type tnt",
                "click item.minecr", "click Save", "wait 3", "close", "wait 5", "look 2 63 0 up", "key C", "wait 3");
        assertEquals(Blocks.f_50077_, level.m_8055_(tnt).m_60734_());
        // The TNT component alone costs 150 of the full 10,000.
        assertEquals(10_000 - 150, GreenLantern.charge(GreenLantern.ring(player)));
        // The lever is added to the same design and projected one block along z, beside the TNT.
        Play.run("key N", "wait 2", "click Search...", "type lever", "click item.minecr", "click Save", "wait 3", "close", "wait 5",
                "look 2 63 1 up", "key C", "wait 3");
        // The lever adds 15, for a total of 165.
        assertEquals(10_000 - 165, GreenLantern.charge(GreenLantern.ring(player)));
        // The build bar places the circuit slot (the lever) on the surface aimed at.
        Play.run("key Left Alt", "look -2 63 3 up", "keydown Right Button", "wait 3", "keyup Right Button", "wait 3", "key Left Alt", "wait 3");
        assertInstanceOf(LeverBlock.class, level.m_8055_(new BlockPos(-2, 64, 3)).m_60734_());
        // Flipping the lever powers the TNT beside it: it is lit as the ring's energy TNT.
        Play.run("useon 2 64 1");
        assertTrue(level.m_8055_(tnt).m_60795_());
        assertEquals(1, level.allEntities().stream().filter(e -> e instanceof EnergyTnt).count());
        // Eighty ticks let the fuse run out. The blast clears the block below and hurts the
        // player.
        Play.run("wait 80");
        assertEquals(0, level.allEntities().stream().filter(e -> e instanceof EnergyTnt).count());
        assertTrue(level.m_8055_(tnt.m_7495_()).m_60795_());
        // 20 is full health, so any damage taken passes.
        assertTrue(player.m_21223_() < 20F);
    }
}
