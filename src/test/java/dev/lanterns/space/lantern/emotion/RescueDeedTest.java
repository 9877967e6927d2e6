package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import java.util.List;

import net.minecraft.world.entity.raid.Raider;

import org.junit.jupiter.api.Test;

class RescueDeedTest {
    @Test
    void aRaidStartedByBadOmenInAVillageAndWonByKillingItsRaidersIsRecorded() {
        var player = Play.launcher().player;
        // A bell makes the place a village; Bad Omen there starts a raid.
        Play.run("/setblock 3 64 3 bell", "/effect give @s minecraft:bad_omen 60", "wait 2",
                "slot 1", "give minecraft:diamond_sword 1");
        assertTrue(player.m_284548_().m_8905_().m_37958_(1) != null);
        // Each raider of each wave is struck down, the player stepping up to it after each knockback.
        String seen = "";
        // The counter adds 20 per round whichever branch runs, capping the test at 300 rounds.
        for (int ticks = 0; ticks < 6000 && !seen.contains("Helped win a raid"); ticks += 20) {
            // Raiders within 64 blocks of the player.
            List<Raider> raiders = player.m_9236_().m_6443_(Raider.class, player.m_20191_().m_82400_(64), Raider::m_6084_);
            // With no raider left, the profile is read; otherwise the first raider is struck.
            seen = raiders.isEmpty() ? Play.run("wait 20", "/lantern emotions Dev", "close")
                    : Play.run("/tp " + raiders.get(0).m_20185_() + " " + raiders.get(0).m_20186_() + " " + (raiders.get(0).m_20189_() - 1), "hit", "wait 18");
        }
        assertTrue(seen.contains("Recent activity:\n  Helped win a raid"), seen);
    }
}
