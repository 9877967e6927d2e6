/*
 * Carries backup-ring requests from client to server and sends snapshot tags back over one
 * channel. The client numbers each Request from a counter and, when no ring is given, reuses the
 * ring and revision from the last Status it received. The server first checks the id against a
 * per-player ledger, then applies cooldowns. It runs perform while a Capture is registered in
 * MENU, so replies and close signals raised during the action are collected. It then stores the
 * receipt and answers with a Status built by snapshot, which the client stores before opening
 * BackupScreen.
 */
package dev.lanterns.space.lantern.backup;

import dev.lanterns.space.client.lantern.BackupScreen;
import dev.lanterns.space.corps.CorpsRequestLedger;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.GreenLantern;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BackupNetwork {

    /**
     * Marks "no ring" or "no revision" on the wire and in tags, because retry replaces null UUIDs
     * with this value before sending.
     */
    private static final UUID ZERO = new UUID(0, 0);
    /**
     * Client-side id counter; incrementAndGet starts at 1, so issued ids are always positive and
     * pass retry's id check.
     */
    private static final AtomicLong CLIENT_SEQUENCE = new AtomicLong();
    /**
     * Per-player ledger and cooldown times, filled and read only inside handle, which runs from
     * enqueued work.
     */
    private static final Map<ServerPlayer, Connection> CONNECTIONS = new WeakHashMap<>();
    /**
     * Holds a player's Capture only while perform runs for them, so inMenu, captureMenuReply and
     * closeMenu see an entry only during that window.
     */
    private static final Map<ServerPlayer, Capture> MENU = new WeakHashMap<>();
    /**
     * Ring and revision from the last Status this client received; both stay ZERO until one
     * arrives or when the tag lacks the key.
     */
    private static UUID clientRing = ZERO;
    private static UUID clientRevision = ZERO;
    /**
     * Both sides accept only the exact version string "3", so a peer reporting any other string is
     * refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("lanternsspace", "digital_backup"), () -> "3",
            value -> "3".equals(value), value -> "3".equals(value));

    private BackupNetwork() {
    }

    /**
     * Action is a code from 0 to 7 (see perform), entity is negative for "no specific projection",
     * and question also carries the "opacity,tint" pair for action 5.
     */
    public record Request(long id, int action, UUID ring, UUID revision, int entity, String question) {
    }

    public record Status(CompoundTag data) {
    }

    /**
     * Remembers receipts by request id and the earliest times at which the next action or refresh
     * may run.
     */
    private static final class Connection {
        final CorpsRequestLedger ledger = new CorpsRequestLedger();
        long nextAction;
        long nextRefresh;
    }

    /**
     * Collects the reply text and the close-conversation flag produced while perform runs.
     */
    private static final class Capture {
        String message = "";
        boolean close;
    }

    /**
     * Message ids 0 and 1 and the field order in each encoder and decoder must match on both
     * sides.
     */
    public static void init() {
        CHANNEL.registerMessage(0, Request.class, (packet, buffer) -> {
            buffer.writeLong(packet.id);
            // Written as a byte and read unsigned, so a code above 255 would not survive the trip;
            // retry keeps codes within 0 to 7.
            buffer.writeByte(packet.action);
            buffer.m_130077_(packet.ring);
            buffer.m_130077_(packet.revision);
            buffer.writeInt(packet.entity);
            // The 256 limit here and in the decoder matches the length check in retry.
            buffer.m_130072_(packet.question, 256);
        }, buffer -> new Request(buffer.readLong(), buffer.readUnsignedByte(), buffer.m_130259_(), buffer.m_130259_(),
                buffer.readInt(), buffer.m_130136_(256)), (packet, contextSupplier) -> {
            NetworkEvent.Context ctx = contextSupplier.get();
            // Handling is moved onto the main thread; a packet with no sending player is
            // acknowledged but ignored.
            ctx.enqueueWork(() -> {
                if (ctx.getSender() != null) {
                    handle(ctx.getSender(), packet);
                }
            });
            ctx.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Status.class, (packet, buffer) -> buffer.m_130079_(packet.data),
                buffer -> new Status(buffer.m_130260_()), (packet, contextSupplier) -> {
            NetworkEvent.Context ctx = contextSupplier.get();
            // DistExecutor keeps the BackupScreen call to the client side.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (packet.data == null) {
                    return;
                }
                // A key missing from the tag resets the stored value to ZERO, so a stale ring is
                // not kept.
                clientRing = packet.data.m_128403_("Ring") ? packet.data.m_128342_("Ring") : ZERO;
                clientRevision = packet.data.m_128403_("Revision") ? packet.data.m_128342_("Revision") : ZERO;
                BackupScreen.open(packet.data);
            }));
            ctx.setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * With a null ring and a non-open action, the last shown ring is reused. Its revision is sent
     * only if the chosen ring is that same ring; otherwise ZERO is sent. Example: ring null with
     * action 4 sends clientRing and clientRevision, while ring null with action 0 sends a null
     * ring and ZERO.
     */
    public static long send(int action, UUID ring, int entity, String question) {
        UUID shown = ring == null && action != 0 ? clientRing : ring;
        return send(action, shown, entity, question, Objects.equals(shown, clientRing) ? clientRevision : ZERO);
    }

    public static long send(int action, UUID ring, int entity, String question, UUID revision) {
        // Open requests are deduplicated on the client: if the screen already awaits an open, that
        // id is returned and nothing is sent.
        if (action == 0) {
            // A one-element array lets the lambda hand back a value.
            long[] existing = new long[] { 0 };
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    existing[0] = BackupScreen.pendingOpenRequest());
            if (existing[0] > 0) {
                return existing[0];
            }
        }
        // The id is used up even if retry refuses, and 0 is returned to mean nothing was sent.
        long id = CLIENT_SEQUENCE.incrementAndGet();
        if (!retry(id, action, ring, entity, question, revision)) {
            return 0;
        }
        if (action == 0) {
            // The screen is told to expect the open reply only after the request was actually
            // sent.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> BackupScreen.expectOpen(id));
        }
        return id;
    }

    /**
     * Can resend an existing id; the server then returns the stored receipt if action, question,
     * ring, revision and entity all match.
     */
    public static boolean retry(long id, int action, UUID ring, int entity, String question, UUID revision) {
        String text = question == null ? "" : question;
        // A null question is sent as empty text; a non-positive id, an unknown action or text over
        // 256 characters is never sent.
        if (id <= 0 || action < 0 || action > 7 || text.length() > 256) {
            return false;
        }
        CHANNEL.sendToServer(new Request(id, action, ring == null ? ZERO : ring, revision == null ? ZERO : revision,
                entity, text));
        return true;
    }

    public static boolean inMenu(ServerPlayer player) {
        return MENU.containsKey(player);
    }

    public static boolean captureMenuReply(ServerPlayer player, String message) {
        Capture capture = MENU.get(player);
        if (capture == null) {
            return false;
        }
        // Keeps at most 2048 characters and overwrites any earlier reply, so the last reply during
        // the action wins.
        capture.message = message.substring(0, Math.min(2048, message.length()));
        return true;
    }

    public static void closeMenu(ServerPlayer player) {
        Capture capture = MENU.get(player);
        if (capture != null) {
            capture.close = true;
        }
    }

    /**
     * Combined with action and question, this string decides whether a repeated request id names
     * the same request.
     */
    private static String identity(Request request) {
        return request.ring + ":" + request.revision + ":" + request.entity;
    }

    private static void handle(ServerPlayer player, Request request) {
        Connection connection = CONNECTIONS.computeIfAbsent(player, ignored -> new Connection());
        String action = Integer.toString(request.action);
        String identity = identity(request);
        // For a repeated id, the stored receipt is resent without running the action again; a
        // mismatch is refused without touching the ledger.
        CorpsRequestLedger.Receipt previous = connection.ledger.receipt(request.id);
        if (previous != null) {
            acknowledge(player, request, previous.matches(action, request.question, identity) ? previous
                    : receipt(request, false, "This request ID belongs to another action.", false));
            return;
        }
        // When the ledger will not start this id, the request is refused and nothing is recorded
        // for it.
        if (!connection.ledger.begin(request.id)) {
            acknowledge(player, request, receipt(request, false,
                    "This old request was not repeated. Review the current copy before trying again.", false));
            return;
        }
        long now = player.f_8924_.m_129783_().m_46467_();
        boolean refresh = request.action == 6;
        CorpsRequestLedger.Receipt result;
        // The action range is checked again because the decoder can yield any value from 0 to 255.
        if (!player.m_6084_() || player.m_5833_() || request.action < 0 || request.action > 7) {
            result = receipt(request, false, "You cannot use the projection in this state.", false);
        } else if (now < (refresh ? connection.nextRefresh : connection.nextAction)) {
            result = receipt(request, false, "Please wait a moment before trying again.", false);
        } else {
            if (refresh) {
                connection.nextRefresh = now + 2;
            } else {
                connection.nextAction = now + 3;
            }
            Capture capture = new Capture();
            // The capture is removed in finally, so an exception in perform cannot leave the
            // player marked as in the menu.
            MENU.put(player, capture);
            try {
                result = perform(player, request, capture);
            } finally {
                MENU.remove(player);
            }
        }
        // Refusals from state and cooldown checks are recorded too, so resending the same id
        // returns the same refusal.
        connection.ledger.finish(request.id, result);
        acknowledge(player, request, result);
    }

    // Actions: 0 open, 1 create, 2 summon, 3 dismiss, 4 ask, 5 appearance, 6 refresh, 7 inspect.
    private static CorpsRequestLedger.Receipt perform(ServerPlayer player, Request request, Capture capture) {
        // The held stack may be empty; only a real ring goes through ConstructLibrary.ensure.
        ItemStack held = GreenLantern.ring(player);
        if (!held.m_41619_()) {
            ConstructLibrary.ensure(held);
        }
        // A ZERO ring in the request means the held ring's id, which may be null when no ring is
        // held.
        UUID id = request.ring.equals(ZERO) ? BackupService.ringId(held) : request.ring;
        DigitalEcho echo = null;
        // The projection is chosen in this order: the named entity, if it is a DigitalEcho whose
        // ring matches (or no ring was given); else the nearby echo of the resolved ring; else the
        // nearest echo for an ask; else the Will projection for an open.
        if (request.entity >= 0) {
            Entity entity = player.m_9236_().m_6815_(request.entity);
            if (entity instanceof DigitalEcho candidate
                    && (request.ring.equals(ZERO) || request.ring.equals(candidate.ringId))) {
                echo = candidate;
            }
        } else if (id != null) {
            echo = BackupService.nearby(player, id);
        } else if (request.action == 4) {
            echo = BackupService.nearest(player);
        } else if (request.action == 0) {
            echo = willProjection(player);
        }
        // An echo that was removed, is in another level, or is past the 144 limit (12 squared, the
        // search radius used elsewhere) is dropped.
        if (echo != null && (echo.m_213877_() || echo.m_9236_() != player.m_9236_()
                || echo.m_20280_(player) > 144)) {
            echo = null;
        }
        // An open aimed at a specific entity fails outright when that entity is no longer usable.
        if (request.action == 0 && request.entity >= 0 && echo == null) {
            return receipt(request, false, "That projection has changed or is no longer nearby.", false);
        }
        // When the client named an entity but no ring, the echo's ring overrides the held ring's
        // id.
        if (echo != null && request.entity >= 0 && request.ring.equals(ZERO)) {
            id = echo.ringId;
        }
        if (id == null && echo != null) {
            id = echo.ringId;
        }
        // Controls that change a ring need that ring in hand; otherwise a usable echo is required.
        boolean editable = id != null && id.equals(BackupService.ringId(held));
        if (id == null || !editable && echo == null) {
            return receipt(request, false, "Hold this ring or stand within 12 blocks of its projection.", false);
        }
        CompoundTag entry = BackupData.get(player.f_8924_).ring(id);
        // A refresh or inspect that named an entity fails once that entity is lost, rather than
        // showing another ring's data.
        if ((request.action == 6 || request.action == 7) && request.entity >= 0 && echo == null) {
            return receipt(request, false, "The projection changed or moved out of range. Inspect this ring again.", false);
        }
        // Every action except open must carry the stored revision; a null entry passes null to the
        // comparison.
        if (request.action != 0 && !EchoUiIdentity.matches(request.revision,
                entry == null ? null : entry.m_128342_("Revision"))) {
            return receipt(request, false, "This copy has been replaced. Review its current snapshot before acting.",
                    false);
        }
        // Open, refresh and inspect change nothing here; acknowledge builds the snapshot they
        // show.
        if (request.action == 0 || request.action == 6 || request.action == 7) {
            return receipt(request, true, request.action == 7
                    ? "Current snapshot and collected cargo inspected." : "", false);
        }
        // The echo may be null here. The reply text and close flag come through the Capture,
        // filled by answer and closeMenu while ask runs.
        if (request.action == 4) {
            boolean success = BackupService.ask(player, echo, request.question);
            return receipt(request, success,
                    capture.message.isEmpty() ? "The Back-up could not answer. Try again nearby." : capture.message,
                    capture.close);
        }
        // A nearby projection can be dismissed without holding its ring when canDismiss allows it;
        // dismissal goes by the echo's ring id.
        if (request.action == 3 && echo != null && BackupService.canDismiss(player, echo)) {
            BackupService.dismiss(echo.ringId);
            return receipt(request, true,
                    "Projection dismissed. Its saved snapshot and collected cargo remain in the original ring.", false);
        }
        if (!editable) {
            return receipt(request, false, "Hold this copy's original ring to use that control.", false);
        }
        boolean success;
        switch (request.action) {
            case 1 -> success = BackupService.create(player);
            case 2 -> success = BackupService.summon(player);
            case 3 -> {
                // Reached only by the holder of the ring, who dismisses their own projection.
                BackupService.dismiss(player);
                capture.message = "Projection dismissed. Its saved snapshot and collected cargo remain in the ring.";
                success = true;
            }
            case 5 -> {
                if (entry == null) {
                    return receipt(request, false, "Create a copy before changing its appearance.", false);
                }
                // Example: "40,60" gives two values. "40" has the wrong count, and so does "40,",
                // since split drops a trailing empty part. "a,b" fails to parse; all of these are
                // refused.
                String[] values = request.question.split(",");
                if (values.length != 2) {
                    return receipt(request, false, "Choose valid opacity and tint values.", false);
                }
                try {
                    CompoundTag settings = new CompoundTag();
                    settings.m_128405_("Opacity", Mth.m_14045_(Integer.parseInt(values[0]), 20, 100));
                    settings.m_128405_("Tint", Mth.m_14045_(Integer.parseInt(values[1]), 0, 100));
                    entry.m_128365_("Presentation", settings);
                    BackupData.get(player.f_8924_).m_77762_();
                    capture.message = "Projection appearance saved. Captured memories and equipment are unchanged.";
                    success = true;
                } catch (NumberFormatException ignored) {
                    return receipt(request, false, "Choose valid opacity and tint values.", false);
                }
            }
            default -> {
                return receipt(request, false, "That control is unavailable.", false);
            }
        }
        // A captured message takes precedence; otherwise a generic text is chosen from the success
        // flag.
        String message = capture.message.isEmpty() ? success ? "Done." : "That action is unavailable." : capture.message;
        return receipt(request, success, message, capture.close);
    }

    private static CorpsRequestLedger.Receipt receipt(Request request, boolean success, String message,
                                                      boolean close) {
        // Stores the same action, question and identity strings that a later repeated id is
        // compared against.
        return new CorpsRequestLedger.Receipt(Integer.toString(request.action), request.question, identity(request),
                success ? "success" : "refused", message, close);
    }

    private static void acknowledge(ServerPlayer player, Request request, CorpsRequestLedger.Receipt receipt) {
        // A ZERO ring is resolved in the same fallback order perform uses, so the snapshot shows
        // the ring the action most likely touched.
        UUID id = request.ring;
        if (id.equals(ZERO)) {
            Entity target = request.entity >= 0 ? player.m_9236_().m_6815_(request.entity) : null;
            id = target instanceof DigitalEcho echo ? echo.ringId
                    : BackupService.ringId(GreenLantern.ring(player));
            if (id == null && request.action == 4) {
                DigitalEcho echo = BackupService.nearest(player);
                if (echo != null) {
                    id = echo.ringId;
                }
            } else if (id == null && request.action == 0 && request.entity < 0) {
                DigitalEcho echo = willProjection(player);
                if (echo != null) {
                    id = echo.ringId;
                }
            }
        }
        // Create, summon and dismiss do not pin the snapshot to the old entity, so whichever echo
        // is now nearby is shown.
        int shownEntity = request.action >= 1 && request.action <= 3 ? -1 : request.entity;
        CompoundTag out = snapshot(player, id, shownEntity);
        out.m_128379_("Open", request.action == 0 && receipt.result().equals("success"));
        // Refresh snapshots carry no request id, result or message.
        if (request.action != 6) {
            out.m_128356_("RequestId", request.id);
            out.m_128405_("Action", request.action);
            out.m_128359_("Result", receipt.result());
            // An ask that named a revision differing from the one now stored has its reply
            // replaced by a notice, and closing is suppressed.
            boolean changed = request.action == 4 && !request.revision.equals(ZERO)
                    && (!out.m_128403_("Revision")
                    || !request.revision.equals(out.m_128342_("Revision")));
            out.m_128359_("Message", changed
                    ? "That earlier copy has been replaced. Its previous reply is no longer current."
                    : receipt.message());
            out.m_128379_("CloseConversation", receipt.closeConversation() && !changed);
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Status(out));
    }

    /**
     * Opens the screen with no request id; without a held ring it falls back to the player's
     * Will-powered projection, or explains what is needed.
     */
    public static void status(ServerPlayer player) {
        ItemStack ring = GreenLantern.ring(player);
        if (ring.m_41619_()) {
            DigitalEcho echo = willProjection(player);
            if (echo != null) {
                inspect(player, echo);
                return;
            }
            BackupService.say(player, "Hold the ring whose backup you want to access, or stand within 12 blocks of "
                    + "your existing Will-powered Back-up.");
            return;
        }
        ConstructLibrary.ensure(ring);
        CompoundTag out = snapshot(player, BackupService.ringId(ring), -1);
        out.m_128379_("Open", true);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Status(out));
    }

    private static DigitalEcho willProjection(ServerPlayer player) {
        // Only players holding no ring use a Will projection. Candidates come from a box grown by
        // 12, must pass the 144 limit and both BackupService checks, and the nearest is returned.
        if (!GreenLantern.ring(player).m_41619_()) {
            return null;
        }
        return player.m_9236_().m_6443_(DigitalEcho.class, player.m_20191_().m_82400_(12),
                        echo -> echo.m_20280_(player) <= 144 && BackupService.canDirect(player, echo)
                                && BackupService.poweredByWill(player, echo)).stream()
                .min(Comparator.comparingDouble(echo -> echo.m_20280_(player)))
                .orElse(null);
    }

    public static void inspect(ServerPlayer player, DigitalEcho echo) {
        // Quietly does nothing when the echo is removed, in another level, or out of range.
        if (echo.m_9236_() != player.m_9236_() || echo.m_213877_() || player.m_20280_(echo) > 144) {
            return;
        }
        CompoundTag out = snapshot(player, echo.ringId, echo.m_19879_());
        out.m_128379_("Open", true);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Status(out));
    }

    private static CompoundTag snapshot(ServerPlayer player, UUID id, int entity) {
        CompoundTag out = new CompoundTag();
        out.m_128362_("Ring", id == null ? ZERO : id);
        boolean editable = id != null && id.equals(BackupService.ringId(GreenLantern.ring(player)));
        DigitalEcho echo = id == null ? null : BackupService.nearby(player, id);
        // With neither the ring in hand nor its echo nearby, a minimal tag with every permission
        // false is returned.
        if (!editable && echo == null) {
            out.m_128405_("Entity", -1);
            out.m_128379_("ContextUnavailable", true);
            out.m_128379_("CanTalk", false);
            out.m_128379_("Editable", false);
            out.m_128379_("CanDirect", false);
            out.m_128379_("CanDismiss", false);
            out.m_128379_("WillSustained", false);
            out.m_128359_("TalkReason", "Hold this ring or move within 12 blocks of its projection.");
            return out;
        }
        // When a specific entity was asked for, a different nearby echo of the same ring is not
        // shown.
        boolean changedProjection = entity >= 0 && (echo == null || echo.m_19879_() != entity);
        if (changedProjection) {
            echo = null;
        }
        out.m_128379_("Editable", editable);
        out.m_128379_("CanDirect", echo != null && BackupService.canDirect(player, echo));
        out.m_128379_("CanDismiss", editable || echo != null && BackupService.canDismiss(player, echo));
        out.m_128379_("WillSustained", echo != null && BackupService.sustainedByWill(echo));
        out.m_128405_("Entity", echo == null ? -1 : echo.m_19879_());
        if (echo != null) {
            out.m_128362_("SpeakerId", echo.m_20148_());
        }
        BackupData data = BackupData.get(player.f_8924_);
        CompoundTag entry = data.ring(id);
        if (entry != null) {
            out.m_128365_("Snapshot", entry.m_128469_("Snapshot").m_6426_());
            out.m_128362_("Revision", entry.m_128342_("Revision"));
            out.m_128365_("Presentation", entry.m_128469_("Presentation").m_6426_());
            // 10 is the compound tag type id
            out.m_128365_("Cargo", entry.m_128437_("Cargo", 10).m_6426_());
            out.m_128359_("Task", echo == null ? "not summoned" : echo.tasks.status());
            out.m_128365_("Transcript",
                    BackupService.transcript(player, id, entry.m_128342_("Revision")));
        }
        // Talk needs the echo's revision to equal the stored one, plus the same player-state
        // checks that handle applies.
        boolean canTalk = echo != null && entry != null
                && entry.m_128342_("Revision").equals(echo.revision)
                && player.m_6084_() && !player.m_5833_();
        out.m_128379_("CanTalk", canTalk);
        out.m_128359_("TalkReason", canTalk
                ? echo != null && BackupService.sustainedByWill(echo)
                ? "Powered by 100% character Will. Original ring required to create or summon."
                : "Nearby - conversation available"
                : changedProjection ? "The projection changed or moved out of range. Inspect this ring again."
                : "Summon this copy and stand within 12 blocks to talk.");
        // Learning and survey progress are included whenever the full snapshot is built, even
        // without a stored entry.
        out.m_128365_("Learning", data.homeCopy(player.m_20148_()));
        out.m_128405_("SurveyProgress", HomeMemory.progress(player.m_20148_()));
        return out;
    }

    /**
     * Outside a running action there is no Capture, so the text is dropped.
     */
    public static void answer(ServerPlayer player, String text) {
        captureMenuReply(player, text);
    }
}
