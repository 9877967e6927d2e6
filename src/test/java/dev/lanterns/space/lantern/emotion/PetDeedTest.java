package dev.lanterns.space.lantern.emotion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.world.entity.animal.Wolf;

import org.junit.jupiter.api.Test;

class PetDeedTest {
    @Test
    void aWolfTamedWithBonesAndThenKilledByItsOwnerIsRecorded() {
        var player = Play.launcher().player;
        Play.run("/summon minecraft:wolf ~ ~ ~2", "give minecraft:bone 20");
        Wolf wolf = player.m_9236_().m_45976_(Wolf.class, player.m_20191_().m_82400_(5)).get(0);
        // Each bone tames by chance, as Minecraft has it; the tame event tells the mod who the owner is.
        for (int bones = 0; bones < 20 && !wolf.m_21824_(); bones++) Play.run("interact");
        assertTrue(wolf.m_21824_());
        // The owner's UUID must be stored on the wolf under "LanternsPetOwner".
        assertEquals(player.m_20148_(), wolf.getPersistentData().m_128342_("LanternsPetOwner"));
        // A sword in hand, the owner strikes until the wolf dies, stepping up to it after each knockback.
        Play.run("slot 2", "give minecraft:diamond_sword 1");
        // Each round teleports one block short of the wolf on z, swings, and waits 15 ticks; six
        // rounds at most.
        for (int hits = 0; hits < 6 && !wolf.m_21224_(); hits++) Play.run("/tp " + wolf.m_20185_() + " " + wolf.m_20186_() + " " + (wolf.m_20189_() - 1), "hit", "wait 15");
        assertTrue(wolf.m_21224_());
        String seen = Play.run("/lantern emotions Dev");
        assertTrue(seen.contains("Recent activity:\n  Killed a tamed animal"), seen);
    }
}
