/*
 * Sends a player's emotion profile to a viewing player's client for display. init registers the
 * Snapshot message on a channel whose protocol string is 1 and must match on both sides. show
 * builds a snapshot from the viewer's server data and sends it only to the viewer, whose client
 * queues EmotionScreen.open on its main thread.
 */
package dev.lanterns.space.lantern.emotion;

import dev.lanterns.space.client.lantern.EmotionScreen;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class EmotionNetwork {
	public record Snapshot(UUID player, String name, CompoundTag profile) {}
	private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lanternsspace", "emotions"), () -> "1", "1"::equals, "1"::equals);

	public static void init() {
		// The name is written and read with the same 64-character limit, so both ends agree on the
		// encoding.
		CHANNEL.registerMessage(0, Snapshot.class, (m, b) -> { b.m_130077_(m.player); b.m_130072_(m.name, 64); b.m_130079_(m.profile); },
			b -> new Snapshot(b.m_130259_(), b.m_130136_(64), b.m_130260_()),
			(m, c) -> { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> EmotionScreen.open(m))); c.get().setPacketHandled(true); },
			Optional.of(NetworkDirection.PLAY_TO_CLIENT));
	}

	public static void show(ServerPlayer viewer, ServerPlayer subject) {
		// A viewer failing this check with argument 2 receives nothing.
		if (!viewer.m_20310_(2)) return;
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new Snapshot(subject.m_20148_(), subject.m_36316_().getName(),
			EmotionData.get(viewer.f_8924_).profile(subject.m_20148_()).save()));
	}

	private EmotionNetwork() {}
}
