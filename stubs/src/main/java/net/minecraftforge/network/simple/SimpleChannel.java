// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Delivers messages inside one process: each message is encoded into a FriendlyByteBuf, decoded
 * back and handed to its handler, as the receiving side would.
 */
public class SimpleChannel {
    /** The player of this process's client (set by the launcher): the sender of client messages. */
    public static Supplier<ServerPlayer> localPlayer = () -> null;

    private record Registration<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        Registration<M> r = new Registration<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        if (byId.containsKey(index)) throw new IllegalArgumentException("Duplicate message id " + index + " on channel " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Duplicate message " + messageType + " on channel " + name);
        byId.put(index, r);
        byType.put(messageType, r);
    }

    /** Client to server: handled by the server at the start of its next tick, with the local player as sender. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = localPlayer.get();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
        else server.m_6937_(() -> deliver(message, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Server to client: handled at once on the client side if the target reaches this process's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // Only this process's one local player can receive a message, never the other players the
        // target covers.
        if (target.reaches(localPlayer.get())) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Registration<M> r = (Registration<M>) byType.get(message.getClass());
        if (r == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        if (r.direction().isPresent() && r.direction().get() != direction) {
            System.err.println("[network] " + name + ": message " + r.type().getSimpleName() + " may not travel " + direction + "; dropped");
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        r.encoder().accept(message, buffer);
        int id = r.id();
        Registration<M> receiver = (Registration<M>) byId.get(id);
        M decoded = receiver.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        receiver.handler().accept(decoded, () -> context);
    }
}
