/*
 * Forge channel for a two-way exchange. The server sends Status with a token, phase, tick count
 * and the player's colour. The client replies with Answer, carrying the token, phase and an
 * action, which the server passes to WillRecruitment.answer on the main thread. init must run
 * before either send method.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.client.lantern.WillDreamClient;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class RecruitmentNetwork {
    /**
     * Both sides must report protocol "3"; any other version is rejected on either side.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lanternsspace", "will_trial"),
            () -> "3", version -> "3".equals(version), version -> "3".equals(version));
    /**
     * The token identifies one exchange and is echoed back in Answer.
     */
    public record Status(UUID token, int phase, int ticks, String color) {}
    public record Answer(UUID token, int phase, int action) {}

    public static void init() {
        CHANNEL.registerMessage(0, Status.class, (packet, buffer) -> {
            // The colour string is capped at 12 characters when written and read.
            buffer.m_130077_(packet.token); buffer.writeInt(packet.phase); buffer.writeInt(packet.ticks); buffer.m_130072_(packet.color, 12);
        }, buffer -> new Status(buffer.m_130259_(), buffer.readInt(), buffer.readInt(), buffer.m_130136_(12)),
                (packet, context) -> { context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> WillDreamClient.status(packet))); context.get().setPacketHandled(true); },
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(1, Answer.class, (packet, buffer) -> {
            buffer.m_130077_(packet.token); buffer.writeInt(packet.phase); buffer.writeInt(packet.action);
        }, buffer -> new Answer(buffer.m_130259_(), buffer.readInt(), buffer.readInt()),
                (packet, context) -> { context.get().enqueueWork(() -> { if (context.get().getSender() != null) WillRecruitment.answer(context.get().getSender(), packet.token, packet.phase, packet.action); }); context.get().setPacketHandled(true); },
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
    public static void status(ServerPlayer player, UUID token, int phase, int ticks) {
        // The colour is looked up from WillRecruitment at send time.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Status(token, phase, ticks, WillRecruitment.color(player)));
    }
    /**
     * Called on the client to send the player's choice back for the given token and phase.
     */
    public static void answer(UUID token, int phase, int action) { CHANNEL.sendToServer(new Answer(token, phase, action)); }
}
