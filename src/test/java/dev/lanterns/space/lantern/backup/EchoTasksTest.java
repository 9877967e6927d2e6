/*
 * Two checks of echo tasks, each reading cargo from the backup entry stored for the ring. In the
 * first, the echo is left more than 8 away after a 10-block teleport and must close to under 5
 * within 60 waits. It must then collect the one dropped cobblestone: the item vanishes near the
 * player, cargo slot 0 holds one cobblestone, and the hand keeps 2 of 3. In the second, a chat
 * order to mine the floor block in view must empty that block within 200 waits and put its item
 * into some cargo slot.
 */
package dev.lanterns.space.lantern.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.lantern.GreenLantern;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class EchoTasksTest {
    @Test
    void theEchoFollowsTheCarrierAndCollectsADroppedItem() {
        ServerPlayer player = Play.launcher().player;
        // The swap moves the ring to the offhand, so the cobblestone lands in the emptied slot 0
        // and is held. The drop below therefore throws one cobblestone, not the ring.
        Play.run("/lantern kit", "swap", "give minecraft:cobblestone 3", "/backup create", "/backup summon", "/tp ~10 ~ ~");
        DigitalEcho echo = Play.echoes(player).get(0);
        assertTrue(echo.m_20270_(player) > 8);
        Play.run("wait 60");
        assertTrue(echo.m_20270_(player) < 5, "echo at " + echo.m_20182_() + ", player at " + player.m_20182_());
        Play.run("/echo collect items", "drop");
        // One item entity must exist before the wait, so its disappearance afterwards is down to
        // the echo.
        assertEquals(1, player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(8), item -> !item.m_213877_()).size());
        Play.run("wait 80");
        assertTrue(player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(8), item -> !item.m_213877_()).isEmpty());
        var cargo = EchoTasks.cargo(BackupData.get(player.f_8924_).ring(BackupService.ringId(GreenLantern.ring(player))));
        assertEquals("minecraft:cobblestone", BuiltInRegistries.f_257033_.m_7981_(cargo.m_8020_(0).m_41720_()).toString());
        assertEquals(1, cargo.m_8020_(0).m_41613_());
        assertEquals(2, player.m_21205_().m_41613_());
    }

    @Test
    void theEchoMinesAFloorBlockAndCollectsTheDropFromTheHole() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "/backup create", "/backup summon", "wait 20");
        BlockPos floor = player.m_20183_().m_7918_(2, -1, 2);
        // The block's item is captured before mining, because the position is empty afterwards.
        Item block = player.m_9236_().m_8055_(floor).m_60734_().m_5456_();
        Play.run("look " + floor.m_123341_() + " " + floor.m_123342_() + " " + floor.m_123343_(), "say echo, mine this", "wait 200");
        assertTrue(player.m_9236_().m_8055_(floor).m_60795_());
        var cargo = EchoTasks.cargo(BackupData.get(player.f_8924_).ring(BackupService.ringId(GreenLantern.ring(player))));
        // Any slot may hold the mined block, so every cargo slot is searched.
        assertTrue(IntStream.range(0, cargo.m_6643_()).anyMatch(slot -> cargo.m_8020_(slot).m_150930_(block)), "cargo " + cargo.m_7927_());
    }
}
