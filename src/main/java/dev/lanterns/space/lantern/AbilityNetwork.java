/*
 * Carries ring ability commands from client to server on one channel and sends text replies back.
 * A client calls send, which for action 2 first gets a non-zero open request number from
 * MindNavigation. The server decodes the Request and runs handle on the main thread, where dream
 * state, ring ownership, ringless limits and a per-player cooldown are checked before dispatching
 * on the action number. Text outcomes go out through reply, which tags answers to action 2 with
 * the request number so the client routes them to MindNavigation.openRefused instead of the plain
 * reply display.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.MindNavigation;
import dev.lanterns.space.lantern.backup.BackupService;
import dev.lanterns.space.lantern.recruitment.WillRecruitment;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Server-validated ring ability commands and client-only presentation replies. */
public final class AbilityNetwork {
    /**
     * Client and server both accept only protocol version "4", so a peer reporting any other
     * version is rejected.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("lanternsspace", "abilities"), () -> "4",
        value -> "4".equals(value), value -> "4".equals(value));

    /**
     * action selects the case in handle and choice is its argument, or the client's open request
     * number for action 2. ring must match the held ring's id, and size is read only by action 0.
     */
    public record Request(int action, int choice, UUID ring, int size) {
        public Request(int action, int choice, UUID ring) {
            this(action, choice, ring, 0);
        }
    }

    /**
     * openRequest is 0 for ordinary messages; a non-zero value echoes the choice of an action 2
     * request.
     */
    public record Reply(String message, int openRequest) {
        public Reply(String message) {
            this(message, 0);
        }
    }

    /** Registers the request (client to server) and reply (server to client) messages. */
    public static void init() {
        // action and size are written as single bytes and read back unsigned, so they arrive in
        // the range 0 to 255 whatever the sender passed.
        CHANNEL.registerMessage(0, Request.class, (packet, buffer) -> {
            buffer.writeByte(packet.action);
            buffer.writeInt(packet.choice);
            buffer.m_130077_(packet.ring);
            buffer.writeByte(packet.size);
        }, buffer -> new Request(buffer.readUnsignedByte(), buffer.readInt(), buffer.m_130259_(),
            buffer.readUnsignedByte()), (packet, contextSupplier) -> {
            // The work is queued rather than run on the network thread; the sender is looked up
            // inside it, and a missing sender drops the packet.
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = contextSupplier.get().getSender();
                if (player != null) handle(player, packet);
            });
            contextSupplier.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Reply.class, (packet, buffer) -> {
            buffer.m_130072_(packet.message, 256);
            buffer.m_130130_(packet.openRequest);
        }, buffer -> new Reply(buffer.m_130136_(256), buffer.m_130242_()), (packet, contextSupplier) -> {
            // DistExecutor limits the MindNavigation calls to the client dist.
            contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (packet.openRequest != 0) MindNavigation.openRefused(packet.openRequest, packet.message);
                else MindNavigation.reply(packet.message);
            }));
            contextSupplier.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    private static void handle(ServerPlayer player, Request in) {
        // Checks run in a fixed order, and each stops with its own message: dream, ring ownership,
        // ringless action limit, then cooldown.
        if (WillRecruitment.dreaming(player)) {
            reply(player, in, "Wake from the dream before using ring abilities.");
            return;
        }
        ItemStack held = GreenLantern.ring(player);
        // Ringless casting applies only when the held stack passes the m_41619_ check, the request
        // names EnergyEquipment.WILL_SOURCE and RinglessCasting.available allows it. Otherwise the
        // held ring's BackupService id must equal the requested ring.
        boolean ringless = held.m_41619_() && in.ring.equals(EnergyEquipment.WILL_SOURCE)
            && RinglessCasting.available(player);
        if (!player.m_6084_() || player.m_5833_()
            || !(ringless || (!held.m_41619_() && in.ring.equals(BackupService.ringId(held))))) {
            reply(player, in, "Action refused: hold the same ring while alive and outside spectator mode.");
            return;
        }
        // Without a ring, only actions 0, 1, 5 and 6 are allowed.
        if (ringless && in.action != 0 && in.action != 1 && in.action != 5 && in.action != 6) {
            reply(player, in, "This ability requires a ring. Ringless casting allows one tool and single-block constructs.");
            return;
        }
        // The earliest allowed tick is kept in the player's persistent data, so a request accepted
        // at tick 100 sets it to 104 and requests at 101 to 103 are refused. It is written before
        // the switch, so requests refused inside a case, and unknown actions, still start the
        // wait.
        long now = player.m_9236_().m_46467_();
        if (now < player.getPersistentData().m_128454_("LanternsEquipmentNext")) {
            reply(player, in, "Please wait a moment before another ability action.");
            return;
        }
        player.getPersistentData().m_128356_("LanternsEquipmentNext", now + 4);
        String result = "";
        switch (in.action) {
            // Equipping is refused while PhysicsGrab reports a held target.
            case 0 -> result = PhysicsGrab.held(player) == null
                ? EnergyEquipment.equip(player, in.choice, in.size) : "Release or suspend your held target first.";
            case 1 -> result = EnergyEquipment.equip(player, -1);
            case 2 -> {
                if (SpaceTravel.active(player)) {
                    reply(player, in, "Finish or cancel travel before opening The Mind.");
                    return;
                }
                // A successful open sends no reply from here.
                LanternNetwork.openPortable(player, in.choice);
                return;
            }
            case 3 -> {
                // A pending launch charge is cancelled instead of toggling flight.
                if (FlightNetwork.charging(player)) {
                    FlightNetwork.cancelCharge(player);
                    reply(player, in, "Launch cancelled.");
                    return;
                }
                if (SpaceTravel.active(player)) {
                    reply(player, in, "Finish or cancel travel before changing flight.");
                    return;
                }
                // Starting flight needs either flight already active or a non-zero ring charge, so
                // turning flight off never needs charge.
                if (!GreenLantern.active(player) && GreenLantern.charge(held) == 0) {
                    reply(player, in, "Charge your ring at a personal lantern to start flight.");
                    return;
                }
                GreenLantern.toggleFlight(player);
                result = GreenLantern.active(player) ? "Hover enabled." : "Flight disabled.";
            }
            case 4 -> {
                if (SpaceTravel.active(player) || player.m_20159_()) {
                    reply(player, in, "Finish travel or dismount before switching flight modes.");
                    return;
                }
                if (!GreenLantern.active(player) && GreenLantern.charge(held) == 0) {
                    reply(player, in, "Charge your ring at a personal lantern to start flight.");
                    return;
                }
                LanternFlight.toggleMode(player);
                result = LanternFlight.mode(player) == 2
                    ? "Fast Flight selected." : "Hover selected.";
            }
            case 5 -> {
                // The construct's presence is read before ActiveConstructs.dismiss clears it, and
                // the non-short-circuit |= makes FloatingTool.dismissSelected run even when a
                // construct exists.
                boolean dismissed = ActiveConstructs.actor(player) != null;
                dismissed |= FloatingTool.dismissSelected(player);
                ActiveConstructs.dismiss(player);
                result = dismissed ? "Floating construct dismissed." : "No floating construct to dismiss.";
            }
            case 6 -> {
                GreenLantern.dissolve(player);
                EnergyCircuits.dissolve(player);
                ActiveConstructs.dismiss(player);
                ConstructVehicle.dismiss(player);
                result = "Dismissed your nearby drawings, circuits and vehicles. Inventory tools stay.";
            }
            case 7 -> {
                if (SpaceTravel.active(player)) {
                    reply(player, in, "Finish or cancel travel before changing Auto.");
                    return;
                }
                LanternFlight.toggleAuto(player);
                result = LanternFlight.automatic(player)
                    ? "Auto armed: settle into Hover with sustained braking; falls over 4 blocks are caught."
                    : "Auto disabled. Hover and Fast remain manual.";
            }
            case 8 -> {
                // An out-of-range placement index returns without any reply.
                if (in.choice < 0 || in.choice >= RingPlacement.values().length) return;
                held.m_41784_().m_128405_("RingPlacement", in.choice);
                player.f_36095_.m_38946_();
                result = "Ring placement: " + RingPlacement.values()[in.choice].label;
            }
            default -> {
                return;
            }
        }
        reply(player, in, result);
    }

    private static void reply(ServerPlayer player, Request request, String message) {
        // Replies to action 2 carry the request's choice as openRequest, including refusals from
        // the early checks.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new Reply(message, request.action == 2 ? request.choice : 0));
    }

    public static void send(int action, int choice, UUID ring) {
        send(action, choice, ring, 0);
    }

    public static void send(int action, int choice, UUID ring, int size) {
        if (ring == null) return;
        // For action 2 the client asks MindNavigation.beginOpen for a request number: 0 cancels
        // the send, and any other value replaces choice. The one-element array lets the lambda
        // hand the number back, and outside the client dist it stays 0, so nothing is sent.
        if (action == 2) {
            int[] request = {0};
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> request[0] = MindNavigation.beginOpen(ring));
            if (request[0] == 0) return;
            choice = request[0];
        }
        CHANNEL.sendToServer(new Request(action, choice, ring, size));
    }

    private AbilityNetwork() {}
}
