/*
 * Follows the rage showcase. Both hands start empty. After 80 ticks the red ring binds to the
 * offhand with PowerId "red" and the bond colour red. Swapping hands or clicking its slot leaves
 * it in place with a message. /lantern release then empties the offhand and clears the colour.
 */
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
        // The ring's own tag, not only the bond record, must carry PowerId "red".
        assertEquals("red", player.m_21206_().m_41783_().m_128461_("PowerId"));
        assertEquals("red", SpectrumBonds.color(player));
        // The bonded ring stays put: not swapped to the main hand, not picked out of its slot.
        String kept = Play.run("swap", "clickslot 45", "held");
        assertTrue(kept.contains("The ring is bound to your offhand.") && kept.contains("[held] main nothing, offhand 1"), kept);
        assertEquals("red", player.m_21206_().m_41783_().m_128461_("PowerId"));
        // 30 ticks give the release time to take the ring before hands are checked.
        String released = Play.run("/lantern release", "wait 30", "held");
        assertTrue(released.contains("[held] main nothing, offhand nothing"), released);
        assertEquals("", SpectrumBonds.color(player));
    }
}
