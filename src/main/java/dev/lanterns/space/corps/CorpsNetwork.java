/*
 * Carries Corps requests from client to server and Status snapshots back. The client draws an ID
 * in send and transmits through retry. On the server, handle runs in enqueued work and uses the
 * sender's Connection ledger to replay or refuse repeated IDs. It then applies cooldowns, passes
 * the action to CorpsService, stores the receipt and answers through acknowledge. open and sync
 * push snapshots with no request. Message 0 travels only to the server and message 1 only to the
 * client.
 */
package dev.lanterns.space.corps;

import dev.lanterns.space.client.corps.CorpsClient;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class CorpsNetwork {
    public record Request(long id, String action, String argument, String speakerToken) {}
    public record Status(CompoundTag data, boolean open) {}
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("lanternsspace", "corps"), () -> "2",
        version -> "2".equals(version), version -> "2".equals(version));
    /**
     * Checked twice: by retry before sending, and again in handle on the received packet.
     */
    private static final Set<String> ACTIONS = Set.of("open", "snapshot", "accept",
        "decline", "track", "hide", "abandon", "review", "deliver", "claim", "chat",
        "trade");
    /**
     * Client-side counter; incrementAndGet makes the first ID 1, so 0 stays free to mean a request
     * that was not sent.
     */
    private static final AtomicLong CLIENT_SEQUENCE = new AtomicLong();
    /**
     * A WeakHashMap lets an entry go once its player object is no longer referenced elsewhere,
     * which also drops that player's ledger and cooldowns.
     */
    private static final Map<ServerPlayer, Connection> CONNECTIONS = new WeakHashMap<>();

    private static final class Connection {
        final CorpsRequestLedger ledger = new CorpsRequestLedger();
        /**
         * Game times before which the next snapshot or other action is accepted; both start at 0,
         * so the first request of each kind is not throttled.
         */
        long nextAction, nextSnapshot;
    }

    public static void init() {
        // Encoder and decoder must use the same field order and caps; the argument and token caps
        // of 256 and 36 match the limits retry enforces.
        CHANNEL.registerMessage(0, Request.class, (packet, buffer) -> {
            buffer.writeLong(packet.id);
            buffer.m_130072_(packet.action, 32);
            buffer.m_130072_(packet.argument, 256);
            buffer.m_130072_(packet.speakerToken, 36);
        }, buffer -> new Request(buffer.readLong(), buffer.m_130136_(32),
            buffer.m_130136_(256), buffer.m_130136_(36)), (packet, contextSupplier) -> {
                NetworkEvent.Context context = contextSupplier.get();
                // handle runs inside enqueued work rather than directly in the packet callback,
                // and a packet with no sender is dropped.
                context.enqueueWork(() -> {
                    ServerPlayer player = context.getSender();
                    if (player != null) handle(player, packet);
                });
                context.setPacketHandled(true);
            }, Optional.of(NetworkDirection.PLAY_TO_SERVER));

        CHANNEL.registerMessage(1, Status.class, (packet, buffer) -> {
            buffer.m_130079_(packet.data);
            buffer.writeBoolean(packet.open);
        }, buffer -> new Status(buffer.m_130260_(), buffer.readBoolean()), (packet, contextSupplier) -> {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CorpsClient.receive(packet.data, packet.open)));
            context.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static long send(String action, String argument) {
        return send(action, argument, "");
    }

    /**
     * The ID is drawn before validation, so a rejected request returns 0 and leaves a gap in the
     * sequence.
     */
    public static long send(String action, String argument, String speakerToken) {
        long id = CLIENT_SEQUENCE.incrementAndGet();
        return retry(id, action, argument, speakerToken) ? id : 0L;
    }

    /** Resends a request under an existing ID instead of drawing a new one. */
    public static boolean retry(long id, String action, String argument, String speakerToken) {
        // Null argument or token becomes an empty string before the length limits are checked.
        if (id <= 0L || !ACTIONS.contains(action)) return false;
        String safeArgument = argument == null ? "" : argument;
        String safeSpeaker = speakerToken == null ? "" : speakerToken;
        if (safeArgument.length() > 256 || safeSpeaker.length() > 36) return false;
        CHANNEL.sendToServer(new Request(id, action, safeArgument, safeSpeaker));
        return true;
    }

    /**
     * A stored receipt is checked first, so an exact resend replays its original reply without
     * rerunning the action. Only then does begin advance the cursor. For example, after ID 70
     * finished, resending 70 with the same fields replays. Resending 70 with another action is
     * refused. An ID already evicted from the 64 remembered replies is refused as stale.
     */
    private static void handle(ServerPlayer player, Request packet) {
        Connection connection = CONNECTIONS.computeIfAbsent(player, ignored -> new Connection());
        CorpsRequestLedger.Receipt earlier = connection.ledger.receipt(packet.id);
        if (earlier != null) {
            if (earlier.matches(packet.action, packet.argument, packet.speakerToken)) {
                acknowledge(player, packet, earlier);
            } else {
                acknowledge(player, packet, receipt(packet, "refused",
                    "This request ID already belongs to another action. Refresh and try again.", false));
            }
            return;
        }
        // Fails for any ID not above the highest begun; these refusals, like the mismatch above,
        // are never passed to finish, so they are not remembered.
        if (!connection.ledger.begin(packet.id)) {
            acknowledge(player, packet, receipt(packet, "refused",
                "This request is stale and was not repeated. Review the current journal before trying again.", false));
            return;
        }
        long now = player.f_8924_.m_129783_().m_46467_();
        boolean snapshot = packet.action.equals("snapshot");
        CorpsRequestLedger.Receipt result;
        // Reached only after begin, so a refused request still uses up its ID, and its stored
        // refusal is replayed on resend.
        if (!ACTIONS.contains(packet.action) || !player.m_6084_() || player.m_5833_()) {
            result = receipt(packet, "refused", "You cannot use that action in this state.", false);
        } else if (now < (snapshot ? connection.nextSnapshot : connection.nextAction)) {
            result = receipt(packet, "refused", "Please wait a moment before trying that action again.", false);
        } else if (packet.action.equals("chat") && !CorpsService.validSpeaker(player, packet.speakerToken)) {
            result = receipt(packet, "refused", "This conversation has changed. Speak to the contact again.", false);
        } else {
            // Cooldowns are set only when the action proceeds, with snapshot and action timers
            // kept apart. For example, a chat at now=100 sets nextAction to 110, so a non-snapshot
            // action at 105 is refused, while a snapshot is not.
            if (snapshot) connection.nextSnapshot = now + 2L;
            else connection.nextAction = now + (packet.action.equals("chat") ? 10 : 2);
            // Snapshot requests skip CorpsService.action; they always succeed, carry an empty
            // message and never close the conversation.
            String message = snapshot ? "" : CorpsService.action(player, packet.action, packet.argument);
            result = receipt(packet, snapshot || !CorpsService.actionRefused(player) ? "success" : "refused",
                message, !snapshot && CorpsService.conversationClosed(player));
        }
        connection.ledger.finish(packet.id, result);
        acknowledge(player, packet, result);
    }

    /**
     * Cuts the message to at most 2000 characters; a 2500-character message keeps its first 2000.
     */
    private static CorpsRequestLedger.Receipt receipt(Request request, String status,
            String message, boolean close) {
        return new CorpsRequestLedger.Receipt(request.action, request.argument,
            request.speakerToken, status, message.substring(0, Math.min(message.length(), 2000)), close);
    }

    private static void acknowledge(ServerPlayer player, Request packet, CorpsRequestLedger.Receipt result) {
        CompoundTag snapshot = CorpsService.snapshot(player).m_6426_();
        if (!packet.action.equals("snapshot")) {
            // True for a chat whose token matches neither the current nor the closed speaker. A
            // successful result then gets the ended-conversation notice, and its close flag is
            // suppressed.
            boolean reattachedClosedConversation = packet.action.equals("chat")
                && !CorpsService.validSpeaker(player, packet.speakerToken)
                && !CorpsService.matchesClosedSpeaker(player, packet.speakerToken);
            snapshot.m_128356_("RequestId", packet.id);
            snapshot.m_128359_("Action", packet.action);
            snapshot.m_128359_("Result", result.result());
            snapshot.m_128359_("Message", reattachedClosedConversation
                && result.result().equals("success")
                ? "That earlier conversation has ended. Its request was already processed."
                : result.message());
            snapshot.m_128379_("CloseConversation",
                result.closeConversation() && !reattachedClosedConversation);
        }
        // The Status flag needs a successful open, while OpenConversation in the tag also needs a
        // non-empty argument.
        boolean open = packet.action.equals("open") && result.result().equals("success");
        snapshot.m_128379_("OpenConversation", open && !packet.argument.isEmpty());
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Status(snapshot, open));
    }

    /**
     * Server-initiated open that bypasses the ledger and cooldowns. A null settlement becomes
     * empty, which still runs the action but leaves OpenConversation false.
     */
    public static void open(ServerPlayer player, String settlement) {
        String role = settlement == null ? "" : settlement;
        String message = CorpsService.action(player, "open", role);
        CompoundTag snapshot = CorpsService.snapshot(player).m_6426_();
        snapshot.m_128379_("OpenConversation", !role.isEmpty() && !CorpsService.actionRefused(player));
        snapshot.m_128359_("Message", message);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new Status(snapshot, !CorpsService.actionRefused(player)));
    }
    public static void sync(ServerPlayer player, boolean open) { sync(player, open, ""); }

    public static void sync(ServerPlayer player, boolean open, String reply) {
        CompoundTag snapshot = CorpsService.snapshot(player).m_6426_();
        // A null or blank reply keeps the snapshot's own Message; any other reply is cut to 2000
        // characters.
        if (reply != null && !reply.isBlank()) snapshot.m_128359_("Message", reply.substring(0, Math.min(reply.length(), 2000)));
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Status(snapshot, open));
    }
    private CorpsNetwork() {}
}
