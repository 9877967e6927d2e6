package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import org.junit.jupiter.api.Test;

class SpectrumArrivalsTest {
    @Test
    void theRedRingFallsBindsToTheOffhandAndIsReleased() {
        var player = Play.launcher().player;
        String sent = Play.run("/lantern showcase rage", "held");
        assertTrue(sent.contains("[held] main nothing, offhand nothing"), sent);
        String bound = Play.run("wait 80", "held");
        assertTrue(bound.contains("The red ring has chosen you."), bound);
        assertEquals("red", player.m_21206_().m_41783_().m_128461_("PowerId"));
        assertEquals("red", SpectrumBonds.color(player));
        String released = Play.run("/lantern release", "wait 30", "held");
        assertTrue(released.contains("[held] main nothing, offhand nothing"), released);
        assertEquals("", SpectrumBonds.color(player));
    }
}
