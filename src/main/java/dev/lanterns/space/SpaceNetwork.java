/*
 * Carries space-travel traffic between client and server on one versioned channel. Clients send
 * compact Action requests, which are throttled per player and dispatched on the server thread to
 * travel, flight and preference logic. The server answers with a Snapshot of nearby bodies and
 * travel state, and also pushes Atmosphere and Wrap messages. Client-bound handlers hand off to
 * SpaceClient only on the client distribution. Each encoder writes fields in the exact order its
 * decoder reads them, so the two must change together.
 */
package dev.lanterns.space;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.ProjectionDismissal;
import dev.lanterns.space.lantern.RinglessCasting;
import dev.lanterns.space.lantern.recruitment.Okaara;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class SpaceNetwork {
    /**
     * A client and server connect only when both report this same string, because all three
     * version checks use equals.
     */
    private static final String PROTOCOL = "2";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(SpaceMod.ID, "travel"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * action is a small dispatch code (0 to 7, see the action handler); target is a body id that
     * only some codes read.
     */
    public record Action(int action, long target) {}
    /**
     * The ordered body list followed by the player's selected target, current surface body, three
     * status flags and surface region coordinates.
     */
    public record Snapshot(List<UniverseData.Body> bodies, long target, long surface,
            boolean flight, boolean automatic, boolean routing, int regionX, int regionZ) {}
    public record Atmosphere(int phase, String title, int mode) {}
    /**
     * x and z are the offsets given to wrap(), sent with the velocity as three raw doubles.
     */
    public record Wrap(int x, int z, Vec3 velocity) {}

    /**
     * Message ids 0 to 3 are fixed positions in the protocol; renumbering them without changing
     * PROTOCOL would make mismatched builds misread packets.
     */
    public static void init() {
        CHANNEL.registerMessage(0, Action.class,
                (message, buffer) -> {
                    buffer.m_130130_(message.action);
                    buffer.writeLong(message.target);
                },
                buffer -> new Action(buffer.m_130242_(), buffer.readLong()),
                SpaceNetwork::action, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Snapshot.class,
                SpaceNetwork::encode, SpaceNetwork::decode,
                (message, context) -> {
                    // The client code is reached only inside unsafeRunWhenOn, so a dedicated
                    // server never loads SpaceClient.
                    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SpaceClient.snapshot(message)));
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Atmosphere.class,
                (message, buffer) -> {
                    buffer.m_130130_(message.phase);
                    // The same limit of 120 is passed when writing and when reading the title, so
                    // both sides agree on the cap.
                    buffer.m_130072_(message.title, 120);
                    buffer.m_130130_(message.mode);
                },
                buffer -> new Atmosphere(buffer.m_130242_(), buffer.m_130136_(120), buffer.m_130242_()),
                (message, context) -> {
                    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SpaceClient.atmosphere(message)));
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(3, Wrap.class,
                (message, buffer) -> {
                    buffer.writeInt(message.x);
                    buffer.writeInt(message.z);
                    buffer.writeDouble(message.velocity.f_82479_);
                    buffer.writeDouble(message.velocity.f_82480_);
                    buffer.writeDouble(message.velocity.f_82481_);
                },
                buffer -> new Wrap(buffer.readInt(), buffer.readInt(),
                        new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble())),
                (message, context) -> {
                    context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                            () -> () -> SpaceClient.wrap(message)));
                    context.get().setPacketHandled(true);
                }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Runs on the network thread and defers all work to the server thread through enqueueWork. The
     * packet is marked handled immediately, even when the queued work later returns early.
     */
    private static void action(Action message, Supplier<NetworkEvent.Context> ctx) {
        var context = ctx.get();
        context.enqueueWork(() -> {
            var player = context.getSender();
            // A missing sender means there is no server player to act on, so the request is
            // dropped.
            if (player == null) return;
            // Ignore actions arriving within 3 ticks of the previous one
            long now = player.m_284548_().m_46467_();
            long last = player.getPersistentData().m_128454_("LanternsLastAction");
            // The throttle spans every action code. The timestamp is stored only when an action is
            // accepted, so with the last accepted action at tick 100, ticks 101 and 102 are
            // dropped and tick 103 is accepted.
            if (now - last < 3) return;
            player.getPersistentData().m_128356_("LanternsLastAction", now);
            switch (message.action) {
                case 0 -> sync(player);
                case 1 -> SpaceTravel.select(player, message.target);
                case 2 -> SpaceTravel.enter(player);
                case 3 -> SpaceTravel.leave(player);
                case 4 -> SpaceTravel.route(player, message.target);
                case 5 -> SpaceTravel.cancel(player, "Journey cancelled");
                // Code 6 toggles flight unless ProjectionDismissal.aimed handles the press first.
                // Ringless casting alone never grants flight.
                case 6 -> {
                    if (ProjectionDismissal.aimed(player)) return;
                    if (GreenLantern.ring(player).m_41619_() && RinglessCasting.earnedGreen(player)) {
                        SpaceTravel.message(player,
                                "Ringless casting does not grant flight. Hold a charged ring to fly.");
                        return;
                    }
                    GreenLantern.toggleFlight(player);
                }
                case 7 -> {
                    // Flips a persistent per-player flag, then resyncs so the client sees the new
                    // value in its next Snapshot.
                    player.getPersistentData().m_128379_("LanternsManualEntry",
                            !player.getPersistentData().m_128471_("LanternsManualEntry"));
                    sync(player);
                }
                // Unknown codes are ignored after they have already consumed the throttle window.
                default -> {}
            }
        });
        context.setPacketHandled(true);
    }

    /**
     * Client-side helper; it sends the request to the server.
     */
    public static void send(int action, long target) {
        CHANNEL.sendToServer(new Action(action, target));
    }

    /**
     * Messages to players whose f_8906_ field is null are silently dropped.
     */
    private static void send(ServerPlayer player, Object message) {
        if (player.f_8906_ != null)
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Builds the catalog the client displays. The Okaara body appears only when Okaara.visible
     * allows it, and every body passes through Okaara.display first.
     */
    public static void sync(ServerPlayer player) {
        long target = player.getPersistentData().m_128454_("LanternsTarget");
        long surface = player.getPersistentData().m_128454_("LanternsBody");
        List<UniverseData.Body> bodies = UniverseData.get(player.m_284548_()).bodies().stream()
                .filter(body -> body.id() != Okaara.ID || Okaara.visible(player))
                .map(body -> Okaara.display(player.f_8924_, body))
                .sorted(Comparator.comparingDouble(body ->
                        body.id() == target || body.id() == surface || body.id() == UniverseData.HOME
                                ? -1 : body.position().m_82557_(player.m_20182_())))
                .limit(256)
                .toList();
        ServerLevel surfaceLevel = player.f_8924_.m_129880_(SpaceDimensions.SURFACE);
        // When the surface level is absent or has no region for this body, regionX and regionZ are
        // sent as 0.
        PlanetRegionData.Region region = surfaceLevel == null
                ? null : PlanetRegionData.get(surfaceLevel).get(surface);
        send(player, new Snapshot(bodies, target, surface,
                GreenLantern.canFly(player), SpaceTravel.automatic(player),
                SpaceTravel.routing(player), region == null ? 0 : region.x(),
                region == null ? 0 : region.z()));
    }

    public static void atmosphere(ServerPlayer player, int phase, String title, int mode) {
        send(player, new Atmosphere(phase, title, mode));
    }

    public static void wrap(ServerPlayer player, int dx, int dz, Vec3 velocity) {
        send(player, new Wrap(dx, dz, velocity));
    }

    /**
     * Each body writes its fields in the same order as the Body constructor arguments that decode
     * reads.
     */
    private static void encode(Snapshot message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.bodies.size());
        for (UniverseData.Body body : message.bodies) {
            buffer.writeLong(body.id());
            buffer.writeLong(body.seed());
            buffer.m_130072_(body.name(), 80);
            buffer.m_130068_(body.kind());
            buffer.writeLong(body.parent());
            buffer.writeDouble(body.position().f_82479_);
            buffer.writeDouble(body.position().f_82480_);
            buffer.writeDouble(body.position().f_82481_);
            buffer.writeDouble(body.radius());
            buffer.m_130130_(body.palette());
        }
        buffer.writeLong(message.target);
        buffer.writeLong(message.surface);
        buffer.writeBoolean(message.flight);
        buffer.writeBoolean(message.automatic);
        buffer.writeBoolean(message.routing);
        buffer.writeInt(message.regionX);
        buffer.writeInt(message.regionZ);
    }

    private static Snapshot decode(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        // Rejects negative or implausible counts before any allocation. The limit of 512 leaves
        // headroom over the 256 that sync sends.
        if (count < 0 || count > 512) throw new IllegalArgumentException("Invalid catalog size");
        ArrayList<UniverseData.Body> bodies = new ArrayList<>();
        for (int i = 0; i < count; i++)
            bodies.add(new UniverseData.Body(buffer.readLong(), buffer.readLong(), buffer.m_130136_(80),
                    buffer.m_130066_(UniverseData.Kind.class), buffer.readLong(),
                    new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                    buffer.readDouble(), buffer.m_130242_()));
        // The list is wrapped with List.copyOf before the trailing fields are read, so the client
        // receives a Snapshot whose body list cannot be modified.
        return new Snapshot(List.copyOf(bodies), buffer.readLong(), buffer.readLong(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readInt(), buffer.readInt());
    }
}
