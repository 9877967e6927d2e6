package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MindDesignTest {
    @Test
    void aStarterWallSavedInTheMindIsWhatCProjectsNext() {
        ServerPlayer player = Play.launcher().player;
        // N opens The Mind; the starter Wall comes from Materials, then Shapes.
        String shown = Play.run("/lantern kit", "key N", "wait 2", "click Materials", "click Shapes", "click Wall", "click Save", "wait 3", "close", "wait 5");
        assertTrue(shown.contains("[screen] MindScreen"), shown);
        // The first saved design goes into library slot 0.
        assertEquals("Wall", ConstructLibrary.slot(GreenLantern.ring(player), 0).m_128461_("DesignName"));
        Play.run("key C", "wait 3");
        // The wall's 36 half-metre cells fill 12 blocks (the kit's own pattern fills 9).
        assertEquals(12, Play.constructs(player).size());
    }

    @Test
    void aRowDraggedAcrossTheGridIsPaintedCellByCell() {
        ServerPlayer player = Play.launcher().player;
        // The grid's 16 cells of 3 px start at 158, 100 on the 427 x 240 screen.
        Play.run("/lantern kit", "key N", "wait 2", "drag 159 101 205 101", "click Save", "wait 3", "close", "wait 5");
        // The kit's 25 cells and the top row's 16.
        assertEquals(41, ConstructLibrary.slot(GreenLantern.ring(player), 0).m_128465_("Pattern").length);
    }
}
