/*
 * Calls each server-side send method directly on the launcher's player and then inspects client
 * state, so each check sits right after the send it covers. The order matters: the kit comes
 * first, the screens opened by the Corps and Emotion sends are closed before the beam and circuit
 * sends, and the key-driven flight steps run last.
 */
package dev.lanterns.space.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.client.corps.CorpsScreen;
import dev.lanterns.space.client.lantern.CircuitVisuals;
import dev.lanterns.space.client.lantern.EmotionScreen;
import dev.lanterns.space.client.lantern.FlightPresentation;
import dev.lanterns.space.client.lantern.GripVisuals;
import dev.lanterns.space.client.lantern.RinglessClient;
import dev.lanterns.space.client.lantern.WillDreamClient;
import dev.lanterns.space.corps.CorpsNetwork;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.EnergyCircuits;
import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.RinglessCasting;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionNetwork;
import dev.lanterns.space.lantern.recruitment.RecruitmentNetwork;

import java.util.List;
import java.util.UUID;

import host.Launcher;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Each packet the server sends to the player reaches its client handler (a failing handler throws through the send). */
class ClientPacketsTest {
    @Test
    void eachPacketTheServerSendsReachesItsClientHandler() {
        Launcher game = Play.launcher();
        ServerPlayer player = game.player;
        Minecraft mc = game.minecraft;
        // The kit is given before any ring packet or ring key below.
        Play.run("/lantern kit", "wait 5");

        SpaceNetwork.sync(player);
        assertFalse(SpaceClient.state.bodies().isEmpty());
        // A first argument of 0 starts an atmosphere transition and 2 ends it, as the two
        // transitioning checks show.
        SpaceNetwork.atmosphere(player, 0, "Approaching Verdant", 1);
        assertTrue(SpaceClient.transitioning());
        SpaceNetwork.atmosphere(player, 2, "", 0);
        assertFalse(SpaceClient.transitioning());
        // The vector sent is the one the client player then reports, so the wrap reached the
        // client's movement state.
        SpaceNetwork.wrap(player, 0, 0, new Vec3(.5, 0, 0));
        assertEquals(new Vec3(.5, 0, 0), mc.f_91074_.m_20184_());

        // Both the Corps sync with true and the emotion show open a screen, the second replacing
        // the first; close and a 5 tick wait clear it before the next group.
        CorpsNetwork.sync(player, true);
        assertInstanceOf(CorpsScreen.class, mc.f_91080_);
        EmotionNetwork.show(player, player);
        assertInstanceOf(EmotionScreen.class, mc.f_91080_);
        Play.run("close", "wait 5");

        LanternNetwork.beam(player, player.m_20182_(), player.m_20182_().m_82520_(0, 5, 0), 0x33ff66, 1F, false);
        BlockPos glowing = player.m_20183_().m_7494_();
        LanternNetwork.circuits(player, List.of(new EnergyCircuits.Glow(glowing, 0x33ff66, "minecraft:stone")));
        // CircuitVisuals owning the glowing position shows the circuit list was applied on the
        // client.
        assertTrue(CircuitVisuals.owns(glowing));
        ConstructNetwork.grip(player, new ConstructNetwork.Grip(player.m_19879_(), player.m_19879_() + 1000, 0, 0, false, false));
        // The client's grip state is looked up by the second id sent, the player's id plus 1000.
        assertNotNull(GripVisuals.state(player.m_19879_() + 1000));

        RinglessCasting.profile(player).set(Emotion.WILL, 300);
        // The value is set on the server profile and reaches RinglessClient only through this
        // explicit sync.
        RinglessCasting.sync(player);
        assertEquals(300, RinglessClient.will());
        RecruitmentNetwork.status(player, UUID.randomUUID(), 1, 40);
        assertEquals(1, WillDreamClient.phase());
        // This status with phase -1 has no assertion, like the key steps at the end: it passes as
        // long as its handler does not throw.
        RecruitmentNetwork.status(player, UUID.randomUUID(), -1, 0);
        Play.run("wait 5");

        // The flight Frames while the ring flies (V).
        Play.run("key V", "wait 5");
        assertNotNull(FlightPresentation.motionFrame(mc.f_91074_));
        // The flight-combat Status while the ring is held up in Fast flight.
        Play.run("keydown Space", "wait 10", "keyup Space", "key B", "wait 3", "use", "wait 4", "release");
    }
}
