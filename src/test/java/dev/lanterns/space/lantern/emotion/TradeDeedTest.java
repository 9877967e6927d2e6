package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TradeDeedTest {
    @Test
    void takingAFarmersTradeRecordsTheTrade() {
        var player = Play.launcher().player;
        // 20 wheat is one payment for the level-1 farmer's wheat trade.
        Play.run("/summon minecraft:villager ~ ~ ~2 {VillagerData:{profession:\"minecraft:farmer\",level:1}}", "give minecraft:wheat 20", "interact");
        // The wheat from the first hotbar slot (30) onto the first payment slot (0), then the emerald from the result slot (2).
        Play.run("clickslot 30", "clickslot 0", "clickslot 2", "close");
        // Exactly one emerald ends up in the main hand: one trade taken.
        assertEquals(Items.f_42616_, player.m_21205_().m_41720_());
        assertEquals(1, player.m_21205_().m_41613_());
        String seen = Play.run("/lantern emotions");
        assertTrue(seen.contains("Recent activity:\n  Traded with a villager"), seen);
    }
}
