package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import org.junit.jupiter.api.Test;

class ChestTheftDeedTest {
    @Test
    void breadTakenFromAVillageChestIsRecordedAsTheft() {
        // A chest as a village structure leaves it, its loot table not yet rolled (no loot tables are
        // served here, so it opens empty): bread is put in from the hotbar (54), and after the first
        // opening has dropped the loot table, taken back out.
        Play.run("/setblock ~ ~ ~2 minecraft:chest{LootTable:\"minecraft:chests/village/village_plains_house\"}", "give minecraft:bread 3",
                "useon 0 64 2", "clickslot 54", "clickslot 0", "close");
        // The profile screen holds block use back for a few ticks after it closes.
        String seen = Play.run("/lantern emotions", "close", "wait 5");
        // Putting bread in is not theft; only the later removal must be recorded.
        assertFalse(seen.contains("Took village chest supplies"), seen);
        // Slot 0 is the chest's first slot, where the bread was put.
        seen = Play.run("useon 0 64 2", "clickslot 0", "/lantern emotions");
        assertTrue(seen.contains("Recent activity:\n  Took village chest supplies"), seen);
    }
}
