/*
 * Checks the backup commands and how chat is routed. Summon is refused while the ring has no
 * backup. After create, one echo appears within 5 of the player and greets from day 0. It answers
 * questions both through /echo and through chat that starts with "echo,". Such chat is shown as
 * addressed to the backup and never as public chat.
 */
package dev.lanterns.space.lantern.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EchoCommandsTest {
    @Test
    void aSnapshotIsSummonedAnswersByCommandAndChatAndIsDismissed() {
        ServerPlayer player = Play.launcher().player;
        // Plain chat is shown as <Dev> message. The last chat check relies on that format not
        // appearing for the message addressed to the echo.
        assertTrue(Play.run("say hi all").contains("[chat] <Dev> hi all"));
        Play.run("/lantern kit");
        String refused = Play.run("/backup summon");
        assertTrue(refused.contains("This ring has no Cognitive Back-up."), refused);
        assertTrue(Play.echoes(player).isEmpty());
        String summoned = Play.run("/backup create", "/backup summon");
        assertTrue(summoned.contains("[Dev · Back-up] Hey, me. I remember up to day 0."), summoned);
        assertEquals(1, Play.echoes(player).size());
        assertTrue(Play.echoes(player).get(0).m_20270_(player) < 5);
        String home = Play.run("/echo where is home", "wait 10");
        assertTrue(home.contains("[Dev · Back-up] I hadn't learned a home yet."), home);
        String chat = Play.run("say echo, who are you", "wait 10");
        assertTrue(chat.contains("<Dev → Back-up> who are you") && chat.contains("I'm Dev's Cognitive Back-up"), chat);
        // The "echo," prefix is removed in the routed line, and the public form of the message
        // must be absent.
        assertTrue(!chat.contains("<Dev> echo, who are you"), chat);
        Play.run("/backup dismiss");
        assertTrue(Play.echoes(player).isEmpty());
    }
}
