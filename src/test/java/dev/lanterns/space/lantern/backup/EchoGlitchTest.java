/*
 * Checks that a hit on a summoned echo only makes its client-side copy glitch. The copy is found
 * in the client level by the server echo's entity id. Its glitchTicks go from 0 to above 0, while
 * the server echo stays alive at the same position.
 */
package dev.lanterns.space.lantern.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import org.junit.jupiter.api.Test;

class EchoGlitchTest {
    @Test
    void aHitOnTheEchoOnlyMakesItsClientCopyGlitch() {
        var game = Play.launcher();
        Play.run("/lantern kit", "/backup create", "/backup summon");
        DigitalEcho echo = Play.echoes(game.player).get(0);
        DigitalEcho copy = (DigitalEcho) game.minecraft.f_91073_.m_6815_(echo.m_19879_());
        var at = echo.m_20182_();
        assertEquals(0, copy.glitchTicks);
        Play.run("hit");
        assertTrue(copy.glitchTicks > 0);
        assertFalse(echo.m_213877_());
        assertEquals(at, echo.m_20182_());
    }
}
