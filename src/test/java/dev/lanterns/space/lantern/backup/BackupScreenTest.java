/*
 * Walks the backup screen, opened with Y, through its actions in order: create a copy, summon one
 * echo, ask a question and read the reply, apply the Hologram look, inspect cargo, replace the
 * copy after confirming, summon again and dismiss. The Revision saved for the ring must change
 * across the replace, and replacing must also remove the summoned echo.
 */
package dev.lanterns.space.lantern.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.GreenLantern;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class BackupScreenTest {
    @Test
    void theBackupScreenCreatesSummonsTalksRestylesInspectsReplacesAndDismisses() {
        ServerPlayer player = Play.launcher().player;
        String opened = Play.run("/lantern kit", "key Y", "wait 5");
        assertTrue(opened.contains("[screen] BackupScreen") && opened.contains("No copy stored"), opened);
        Play.run("click Create copy", "wait 5", "click Summon", "wait 5");
        assertEquals(1, Play.echoes(player).size());
        String talk = Play.run("click Question for the Back-up", "type where is home", "key Enter", "wait 5", "screen");
        assertTrue(talk.contains("I hadn't learned a home yet.") && talk.contains("Reply received."), talk);
        Play.run("click Look", "click Hologram", "click Apply", "wait 5");
        DigitalEcho echo = Play.echoes(player).get(0);
        // Hologram is expected to give the echo 0.5 opacity and 0.55 tint.
        assertEquals(.5f, echo.opacity());
        assertEquals(.55f, echo.tint());
        String cargo = Play.run("click Cargo", "click Inspect", "wait 5", "screen");
        assertTrue(cargo.contains("REAL CARGO / follow") && cargo.contains("Current snapshot and collected cargo inspected."), cargo);
        // The ring id keys the stored backup. Its Revision is read before Replace so the two
        // values can be compared afterwards.
        var ring = BackupService.ringId(GreenLantern.ring(player));
        var revision = BackupData.get(player.f_8924_).ring(ring).m_128342_("Revision");
        String confirm = Play.run("click Back", "wait 100", "click Replace copy");
        assertTrue(confirm.contains("[screen] ConfirmScreen: Replace this ring's backup?"), confirm);
        Play.run("click Yes", "wait 5");
        assertNotEquals(revision, BackupData.get(player.f_8924_).ring(ring).m_128342_("Revision"));
        // The replace leaves no echo in the world, which is why Summon is clicked again before
        // Dismiss is tried.
        assertTrue(Play.echoes(player).isEmpty());
        Play.run("click Summon", "wait 5");
        assertEquals(1, Play.echoes(player).size());
        Play.run("click Dismiss", "wait 5");
        assertTrue(Play.echoes(player).isEmpty());
    }
}
