package dev.lanterns.space.lantern.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class EchoCommandsTest {
    static List<DigitalEcho> echoes(ServerPlayer player) {
        return player.m_9236_().m_6443_(DigitalEcho.class, player.m_20191_().m_82400_(32), echo -> !echo.m_213877_());
    }

    @Test
    void aSnapshotIsSummonedAnswersByCommandAndChatAndIsDismissed() {
        ServerPlayer player = Play.launcher().player;
        assertTrue(Play.run("say hi all").contains("[chat] <Dev> hi all"));
        String menu = Play.run("/lantern kit", "/backup", "close");
        assertTrue(menu.contains("[screen] BackupScreen: Cognitive Back-up") && menu.contains("No copy stored"), menu);
        String refused = Play.run("/backup summon");
        assertTrue(refused.contains("This ring has no Cognitive Back-up."), refused);
        assertTrue(echoes(player).isEmpty());
        String summoned = Play.run("/backup create", "/backup summon");
        assertTrue(summoned.contains("[Dev · Back-up] Hey, me. I remember up to day 0."), summoned);
        assertEquals(1, echoes(player).size());
        assertTrue(echoes(player).get(0).m_20270_(player) < 5);
        String home = Play.run("/echo where is home", "wait 10");
        assertTrue(home.contains("[Dev · Back-up] I hadn't learned a home yet."), home);
        String chat = Play.run("say echo, who are you", "wait 10");
        assertTrue(chat.contains("<Dev → Back-up> who are you") && chat.contains("I'm Dev's Cognitive Back-up"), chat);
        assertTrue(!chat.contains("<Dev> echo, who are you"), chat);
        Play.run("/backup dismiss");
        assertTrue(echoes(player).isEmpty());
    }
}
