/*
 * Plays one Corps relief assignment on Oa from start to finish and then replays its delivery
 * request. After joining the green Corps and landing on the surface, the player accepts the job
 * from the dispatcher and delivers herbs to the medic; the client's last Corps snapshot then
 * supplies the RequestId and Instance sent again through CorpsNetwork.retry. The replay must
 * return the same message and leave the inventory and the Completed count unchanged.
 */
package dev.lanterns.space.corps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.corps.CorpsClient;
import dev.lanterns.space.corps.world.CorpsWorlds;

import host.Launcher;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class CorpsAssignmentTest {
    @Test
    void reliefIsAcceptedDeliveredAndClaimedOnceWhenItsRequestIsReplayed() {
        Launcher game = Play.launcher();
        Play.run("/lantern kit", "/lantern corps green", "close");
        // Routing to Oa waits until CorpsWorlds reports ready, up to 6000.
        Play.waitUntil(() -> CorpsWorlds.ready(game.server), 6000);
        Play.run("/space launch", "wait 200", "/space route Oa");
        Play.waitUntil(() -> game.player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE) && !SpaceTravel.active(game.player), 6000);
        String landed = Play.run("where");
        assertTrue(landed.contains("[where] lanternsspace:surface"), landed);
        // From the landing pad to Veyra Tal, the dispatcher.
        String accepted = Play.run("/tp ~-16.5 ~ ~-41.5", "/corps", "click Relief for the Oa infirmary", "click Accept", "wait 5", "screen");
        assertTrue(accepted.contains("[screen] CorpsScreen: Corps journal"), accepted);
        assertTrue(accepted.contains("Assignment accepted. Bring 6 lumen herb"), accepted);
        // On to Ilen Marr, the medic, with herbs to spare.
        Play.run("close", "give lanternsspace:lumen_herb 12", "/tp ~32 ~ ~", "/corps", "click Relief for the Oa infirmary", "click Deliver", "wait 5");
        CompoundTag delivery = CorpsClient.snapshot();
        assertTrue(delivery.m_128461_("Message").startsWith("Delivered."), delivery.toString());
        assertEquals(6, count(game, CorpsContent.LUMEN_HERB.get()));
        // 4 lumen seeds and 3 field rations are the counts expected after the delivery.
        assertEquals(4, count(game, CorpsContent.LUMEN_SEEDS.get()));
        assertEquals(3, count(game, CorpsContent.FIELD_RATION.get()));
        // The same request sent again is answered from its receipt, not run a second time.
        CorpsNetwork.retry(delivery.m_128454_("RequestId"), "deliver", delivery.m_128461_("Instance"), "");
        Play.run("wait 2");
        CompoundTag replay = CorpsClient.snapshot();
        assertEquals(delivery.m_128454_("RequestId"), replay.m_128454_("RequestId"));
        assertEquals(delivery.m_128461_("Message"), replay.m_128461_("Message"));
        assertEquals(6, count(game, CorpsContent.LUMEN_HERB.get()));
        assertEquals(4, count(game, CorpsContent.LUMEN_SEEDS.get()));
        // Completed stays at 1, so the assignment was counted once.
        assertEquals(1, replay.m_128451_("Completed"));
    }

    private static int count(Launcher game, Item item) {
        int count = 0;
        // Only the first 36 slots are checked, summing the stack sizes of every slot that holds
        // the item.
        for (int i = 0; i < 36; i++) if (game.player.m_150109_().m_8020_(i).m_150930_(item)) count += game.player.m_150109_().m_8020_(i).m_41613_();
        return count;
    }
}
