/*
 * Checks the lantern kit. In an empty inventory it puts a ring with 10,000 charge and a 25-entry
 * Pattern in slot 0, and the lantern in slot 1. Once the inventory is full, a second kit must drop
 * exactly the ring and then the lantern as item entities within 3 of the player.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class LanternKitTest {
    @Test
    void theKitGivesAChargedRingAndALanternAndDropsThemAtThePlayerWhenTheInventoryIsFull() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit");
        var ring = player.m_150109_().m_8020_(0);
        assertEquals(10_000, GreenLantern.charge(ring));
        assertEquals(25, ring.m_41783_().m_128465_("Pattern").length);
        assertTrue(player.m_150109_().m_8020_(1).m_150930_(LanternContent.LANTERN.get()));
        // 34 x 64 = 2176 stone fills the 34 main slots left free after the first kit's two items.
        Play.run("give stone " + 34 * 64, "/lantern kit");
        List<Item> dropped = player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(3), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
        // The list order is the order of the entities found, so the ring is expected before the
        // lantern.
        assertEquals(List.of(LanternContent.RING.get(), LanternContent.LANTERN.get()), dropped);
    }
}
