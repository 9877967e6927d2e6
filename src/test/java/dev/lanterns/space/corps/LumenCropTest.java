/*
 * Checks what lumen crops drop and that planted seeds grow. Drops are counted in the player's
 * inventory and as item entities within 8 blocks, so the tally holds whether a mined crop's drop
 * was picked up or is still on the ground. The second test plants six seeds by hand on wet
 * farmland, waits 70000 ticks for random ticks to ripen them, then mines them all.
 */
package dev.lanterns.space.corps;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lanterns.space.Play;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class LumenCropTest {
    /** How many of that item the player holds or lie on the ground near it. */
    private static int count(String id) {
        ServerPlayer player = Play.launcher().player;
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) count += count(player.m_150109_().m_8020_(i), id);
        for (ItemEntity item : player.m_9236_().m_45976_(ItemEntity.class, player.m_20191_().m_82400_(8))) count += count(item.m_32055_(), id);
        return count;
    }

    private static int count(ItemStack stack, String id) {
        // Matches by registry id text, so an empty stack or any other item counts 0.
        return !stack.m_41619_() && BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().equals(id) ? stack.m_41613_() : 0;
    }

    @Test
    void ripeCropDropsHerbAndSeedsAndYoungOneOnlySeeds() {
        // Both crops stand on farmland two blocks along z from the player, the ripe one at age 7
        // and the young one at age 3 one block over.
        Play.run("/setblock ~ ~-1 ~2 farmland", "/setblock ~ ~ ~2 lanternsspace:lumen_crop[age=7]",
                "/setblock ~1 ~-1 ~2 farmland", "/setblock ~1 ~ ~2 lanternsspace:lumen_crop[age=3]", "mine 0 64 2");
        assertEquals(1, count("lanternsspace:lumen_herb"));
        // The ripe crop gives one herb and one seed.
        assertEquals(1, count("lanternsspace:lumen_seeds"));
        Play.run("mine 1 64 2");
        assertEquals(1, count("lanternsspace:lumen_herb"));
        // The young crop adds only a seed, so herbs stay at 1 and seeds reach 2.
        assertEquals(2, count("lanternsspace:lumen_seeds"));
    }

    @Test
    void seedsPlantedOnWetFarmlandGrowByRandomTicksAndRipen() {
        // Six seeds in a row amid wet farmland, away from the other test's crops, each planted and
        // later harvested from straight in front.
        List<String> planting = new ArrayList<>(List.of("give lanternsspace:lumen_seeds 6")), harvest = new ArrayList<>();
        // Farmland covers x -3 to 4 and z -21 to -19, one block wider than the planted row on
        // every side.
        for (int x = -3; x <= 4; x++) for (int z = -21; z <= -19; z++) planting.add("/setblock " + x + " 63 " + z + " farmland[moisture=7]");
        for (int x = -2; x <= 3; x++) {
            // The player stands at z -17.5, facing the z -20 row from the same column, before
            // planting or mining each crop.
            planting.addAll(List.of("/tp " + x + ".5 64 -17.5", "useon " + x + " 63 -20 up"));
            harvest.addAll(List.of("/tp " + x + ".5 64 -17.5", "mine " + x + " 64 -20"));
        }
        Play.run(planting.toArray(String[]::new));
        // The long wait gives random ticks time to ripen every crop; the count below expects
        // exactly 6 herbs, one per seed.
        Play.run("wait 70000");
        Play.run(harvest.toArray(String[]::new));
        assertEquals(6, count("lanternsspace:lumen_herb"));
        // The player is moved back to 0.5, 64, 0.5 after the harvest.
        Play.run("/tp 0.5 64 0.5");
        Play.launcher().player.m_150109_().m_6211_();
    }
}
