/*
 * Carries the lantern ring's traffic between client and server on one Forge SimpleChannel. Design
 * messages go to the server for design edits and simple actions, while Open, Reply, Beam and
 * Circuits go to clients for the edit screen, results, beam effects and circuit glows. A server
 * call to open or openPortable records a per-player session (battery, dimension, ring id, expiry)
 * and then sends Open with the ring's current state. Incoming Design messages reach handle, where
 * saving (0) and appearance (8) need that session through canEdit and the other actions dispatch
 * to game systems. init registers the codecs that every send relies on, and clear drops a player's
 * session.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.CircuitVisuals;
import dev.lanterns.space.client.lantern.LanternEffects;
import dev.lanterns.space.client.lantern.MindScreen;
import dev.lanterns.space.lantern.backup.BackupService;
import dev.lanterns.space.lantern.recruitment.WillRecruitment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class LanternNetwork {
    /**
     * Both accepted-version predicates compare against the same string "8" that the supplier
     * reports, so client and server must carry the identical string or Forge refuses the channel.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("lanternsspace", "lantern"),
            () -> "8", value -> "8".equals(value), value -> "8".equals(value));
    /**
     * battery is null for a portable session, and expires is a game time. ringId ties the session
     * to the ring stack that opened it, so swapping rings makes near and canEdit fail.
     */
    private record Session(BlockPos battery, long expires, ResourceKey<Level> dimension, UUID ringId) {}
    /**
     * Plain HashMap keyed by player UUID: openSession overwrites a player's entry and clear
     * removes it.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    /**
     * Client-to-server request, registered as id 0. action picks the branch in handle; a negative
     * slot means the currently selected slot, and a negative emitter or seat means none.
     */
    public record Design(int action, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                         int behavior, int component, int slot, int emitter, int seat, String name,
                         long requestId, int[] materials, int[] roles) {
        /**
         * Each shorter constructor fills the next missing components and delegates upward. The
         * five-argument form, for example, ends with scale 3, glow 70, behavior 0, component 0,
         * slot/emitter/seat -1, name "", requestId 0 and empty materials and roles.
         */
        public Design(int action, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                      int behavior, int component, int slot, int emitter, int seat, String name,
                      long requestId, int[] materials) {
            this(action, hue, aura, costume, scale, glow, cells, behavior, component, slot, emitter,
                    seat, name, requestId, materials, new int[0]);
        }
        public Design(int action, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                      int behavior, int component, int slot, int emitter, int seat, String name) {
            this(action, hue, aura, costume, scale, glow, cells, behavior, component, slot, emitter, seat, name, 0L);
        }
        public Design(int action, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                      int behavior, int component, int slot, int emitter, int seat, String name, long requestId) {
            this(action, hue, aura, costume, scale, glow, cells, behavior, component, slot, emitter, seat, name, requestId, new int[0]);
        }
        public Design(int action, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                      int behavior, int component) { this(action, hue, aura, costume, scale, glow, cells, behavior, component, -1, -1, -1, ""); }
        public Design(int action, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells) {
            this(action, hue, aura, costume, scale, glow, cells, 0, 0);
        }
        public Design(int action, int hue, boolean aura, boolean costume, int[] cells) {
            this(action, hue, aura, costume, 3, 70, cells);
        }
        /**
         * Only the array passed in is cloned; cells and the other arrays are carried over by
         * reference.
         */
        public Design withRoles(int[] values) {
            return new Design(action, hue, aura, costume, scale, glow, cells, behavior, component,
                    slot, emitter, seat, name, requestId, materials, values.clone());
        }
        public Design withMaterials(int[] values) {
            return new Design(action, hue, aura, costume, scale, glow, cells, behavior, component,
                    slot, emitter, seat, name, requestId, values.clone(), roles);
        }
        /**
         * Replaces only requestId, which handle echoes in every Reply so the client can pair
         * answers with requests.
         */
        public Design identified(long id) {
            return new Design(action, hue, aura, costume, scale, glow, cells, behavior, component,
                    slot, emitter, seat, name, id, materials, roles);
        }
    }
    /**
     * Server-to-client snapshot, id 1, that MindScreen.open receives. Unlike Design, the short
     * forms default slot to 0 rather than -1; openRequest echoes the request number given to
     * openPortable.
     */
    public record Open(int charge, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                       int behavior, int component, int slot, int emitter, int seat, String name,
                       int[] materials, int openRequest, int[] roles) {
        public Open(int charge, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                    int behavior, int component, int slot, int emitter, int seat, String name,
                    int[] materials, int openRequest) {
            this(charge, hue, aura, costume, scale, glow, cells, behavior, component, slot, emitter,
                    seat, name, materials, openRequest, new int[0]);
        }
        public Open(int charge, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                    int behavior, int component, int slot, int emitter, int seat, String name, int[] materials) {
            this(charge, hue, aura, costume, scale, glow, cells, behavior, component, slot, emitter, seat, name, materials, 0);
        }
        public Open(int charge, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                    int behavior, int component, int slot, int emitter, int seat, String name) {
            this(charge, hue, aura, costume, scale, glow, cells, behavior, component, slot, emitter, seat, name, new int[0]);
        }
        public Open(int charge, int hue, boolean aura, boolean costume, int scale, int glow, int[] cells,
                    int behavior, int component) { this(charge, hue, aura, costume, scale, glow, cells, behavior, component, 0, -1, -1, ""); }
        /**
         * Clones the new roles array; every other component is reused as is.
         */
        public Open withRoles(int[] values) {
            return new Open(charge, hue, aura, costume, scale, glow, cells, behavior, component,
                    slot, emitter, seat, name, materials, openRequest, values.clone());
        }
    }
    /**
     * Sent only for actions below 2 and for 8 and 9, as reply filters; requestId is copied from
     * the Design being answered.
     */
    public record Reply(int action, boolean success, String message, long requestId) {}
    public record Beam(Vec3 start, Vec3 end, int color, float power, boolean tether) {}
    /**
     * dimension travels as the level key's string form rather than as a key.
     */
    public record Circuits(String dimension, List<EnergyCircuits.Glow> entries) {}

    /**
     * Goes to p alone, tagged with the dimension p is in when the call is made.
     */
    public static void circuits(ServerPlayer p, List<EnergyCircuits.Glow> entries) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p),
                new Circuits(p.m_9236_().m_46472_().m_135782_().toString(), entries));
    }

    /**
     * ConstructNetwork.init runs before these registrations. Each message gets an explicit id from
     * 0 to 4, so the ids, not the call order, must match between client and server.
     */
    public static void init() {
        ConstructNetwork.init();
        // Writes the dimension, the entry count, then per entry the position, colour int and block
        // string; the decoder reads the same sequence.
        CHANNEL.registerMessage(4, Circuits.class, (message, buffer) -> {
            buffer.m_130072_(message.dimension, 128);
            buffer.m_130130_(message.entries.size());
            for (EnergyCircuits.Glow glow : message.entries) {
                buffer.m_130064_(glow.pos()); buffer.writeInt(glow.color());
                buffer.m_130072_(glow.block(), 128);
            }
        }, buffer -> { String dimension = buffer.m_130136_(128); int count = buffer.m_130242_();
            // A negative count or one above 4,096 fails decoding with IllegalArgumentException
            // before any entry is read.
            if (count < 0 || count > 4_096) throw new IllegalArgumentException("Circuit snapshot exceeds limit");
            List<EnergyCircuits.Glow> entries = new ArrayList<>();
            for (int i = 0; i < count; i++) entries.add(new EnergyCircuits.Glow(buffer.m_130135_(), buffer.readInt(), buffer.m_130136_(128)));
            // The handler defers to the main thread and runs CircuitVisuals only on a client dist,
            // then marks the packet handled.
            return new Circuits(dimension, entries);
        }, (message, context) -> { context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CircuitVisuals.accept(message))); context.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Fields are written in record order and read back in that order on the next line, so a
        // new field must be added at the same position in both. The name uses the bound 32 on both
        // sides.
        CHANNEL.registerMessage(0, Design.class, (d, b) -> {
            b.m_130130_(d.action); b.m_130130_(d.hue); b.writeBoolean(d.aura); b.writeBoolean(d.costume);
            b.m_130130_(d.scale); b.m_130130_(d.glow); b.m_130089_(d.cells); b.m_130130_(d.behavior);
            b.m_130130_(d.component); b.m_130130_(d.slot); b.m_130130_(d.emitter); b.m_130130_(d.seat); b.m_130072_(d.name, 32); b.writeLong(d.requestId); b.m_130089_(d.materials); b.m_130089_(d.roles);
        }, b -> new Design(b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130116_(512), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130136_(32), b.readLong(), b.m_130116_(512), b.m_130116_(512)),
                (d, c) -> { NetworkEvent.Context ctx = c.get(); ctx.enqueueWork(() -> { ServerPlayer p = ctx.getSender(); if (p != null) handle(p, d); }); ctx.setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Open adds openRequest between materials and roles; the encoder and the decoder keep that
        // order.
        CHANNEL.registerMessage(1, Open.class, (d, b) -> {
            b.m_130130_(d.charge); b.m_130130_(d.hue); b.writeBoolean(d.aura); b.writeBoolean(d.costume);
            b.m_130130_(d.scale); b.m_130130_(d.glow); b.m_130089_(d.cells); b.m_130130_(d.behavior);
            b.m_130130_(d.component); b.m_130130_(d.slot); b.m_130130_(d.emitter); b.m_130130_(d.seat); b.m_130072_(d.name, 32); b.m_130089_(d.materials); b.m_130130_(d.openRequest); b.m_130089_(d.roles);
        }, b -> new Open(b.m_130242_(), b.m_130242_(), b.readBoolean(), b.readBoolean(), b.m_130242_(), b.m_130242_(), b.m_130116_(512), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130136_(32), b.m_130116_(512), b.m_130242_(), b.m_130116_(512)),
                (d, c) -> { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MindScreen.open(d))); c.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Reply messages are bounded at 256 on both sides and go only to the client, where
        // MindScreen.reply consumes them.
        CHANNEL.registerMessage(2, Reply.class, (d, b) -> { b.m_130130_(d.action); b.writeBoolean(d.success); b.m_130072_(d.message, 256); b.writeLong(d.requestId); },
                b -> new Reply(b.m_130242_(), b.readBoolean(), b.m_130136_(256), b.readLong()), (d, c) -> { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MindScreen.reply(d))); c.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Writes start's three doubles, then end's, then colour, power and tether; the decoder
        // rebuilds both Vec3 values in that order.
        CHANNEL.registerMessage(3, Beam.class, (b, buf) -> {
            buf.writeDouble(b.start.f_82479_); buf.writeDouble(b.start.f_82480_); buf.writeDouble(b.start.f_82481_); buf.writeDouble(b.end.f_82479_); buf.writeDouble(b.end.f_82480_); buf.writeDouble(b.end.f_82481_); buf.writeInt(b.color); buf.writeFloat(b.power); buf.writeBoolean(b.tether);
        }, buf -> new Beam(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readInt(), buf.readFloat(), buf.readBoolean()),
                (b, c) -> { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LanternEffects.accept(b))); c.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Goes to every client tracking p as well as to p, so others see the beam too.
     */
    public static void beam(ServerPlayer p, Vec3 start, Vec3 end, int color, float power, boolean tether) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), new Beam(start, end, color, power, tether));
    }

    /**
     * Returns silently with no ring, when the block at battery is not LanternContent.BATTERY, or
     * when the distance value reaches 64, the same bound near uses.
     */
    public static void open(ServerPlayer p, BlockPos battery) {
        var ring = GreenLantern.ring(p);
        if (ring.m_41619_() || !p.m_9236_().m_8055_(battery).m_60713_(LanternContent.BATTERY.get())
                || p.m_20238_(battery.m_252807_()) >= 64.0) return;
        openSession(p, battery);
    }

    /**
     * Request 0 is what Open carries when no request number was given.
     */
    public static void openPortable(ServerPlayer p) { openPortable(p, 0); }

    /**
     * Refused with no ring or during SpaceTravel. A portable open keeps the earlier battery only
     * while near still holds; otherwise the new session has none, so later palette copies to the
     * battery stop.
     */
    public static void openPortable(ServerPlayer p, int request) {
        if (GreenLantern.ring(p).m_41619_() || SpaceTravel.active(p)) return;
        Session previous = SESSIONS.get(p.m_20148_());
        openSession(p, near(p) && previous != null ? previous.battery : null, request);
    }

    private static void openSession(ServerPlayer p, BlockPos battery) {
        openSession(p, battery, 0);
    }

    /**
     * ConstructLibrary.ensure runs before any read of the ring's tag, and RingId is created before
     * the session copies it. The session is stored before Open is sent, so an edit answering that
     * screen finds it.
     */
    private static void openSession(ServerPlayer p, BlockPos battery, int request) {
        var ring = GreenLantern.ring(p); ConstructLibrary.ensure(ring);
        var tag = ring.m_41784_();
        if (!tag.m_128403_("RingId")) tag.m_128362_("RingId", UUID.randomUUID());
        // The session lasts 12,000 ticks from the current game time; reopening stores a fresh
        // session with a new expiry.
        SESSIONS.put(p.m_20148_(), new Session(battery == null ? null : battery.m_7949_(),
                p.m_284548_().m_46467_() + 12_000L, p.m_9236_().m_46472_(), tag.m_128342_("RingId")));
        // aura is the inverse of HideAura, and emitter and seat are sent as -1 when the tag lacks
        // them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Open(GreenLantern.charge(ring), GreenLantern.hue(ring),
                !tag.m_128471_("HideAura"), tag.m_128471_("Costume"), ConstructPattern.scale(tag), GreenLantern.glow(ring), tag.m_128465_("Pattern"),
                tag.m_128451_("Behavior"), tag.m_128451_("Component"), ConstructLibrary.selected(ring),
                tag.m_128441_("Emitter") ? tag.m_128451_("Emitter") : -1, tag.m_128441_("Seat") ? tag.m_128451_("Seat") : -1, tag.m_128461_("DesignName"), tag.m_128465_("CellMaterials"), request, ConstructRoles.pack(ConstructRoles.of(tag))));
    }

    /**
     * True only if every check holds: a session with a battery, a ring whose RingId matches, the
     * same dimension, no expiry, a distance value below 64 from the block centre, and the block
     * still being a battery.
     */
    private static boolean near(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        return s != null && s.battery != null && !GreenLantern.ring(p).m_41619_()
                && s.dimension.equals(p.m_9236_().m_46472_())
                && GreenLantern.ring(p).m_41784_().m_128403_("RingId")
                && s.ringId.equals(GreenLantern.ring(p).m_41783_().m_128342_("RingId"))
                && s.expires > p.m_284548_().m_46467_()
                && p.m_20275_(s.battery.m_123341_() + 0.5, s.battery.m_123342_() + 0.5, s.battery.m_123343_() + 0.5) < 64.0
                && p.m_9236_().m_8055_(s.battery).m_60713_(LanternContent.BATTERY.get());
    }

    /**
     * Unlike near, a portable session with no battery passes. It fails after expiry, in another
     * dimension, during SpaceTravel, or when BackupService reports a different ring id.
     */
    private static boolean canEdit(ServerPlayer p) {
        Session s = SESSIONS.get(p.m_20148_());
        return s != null && s.expires > p.m_9236_().m_46467_() && s.dimension.equals(p.m_9236_().m_46472_())
                && !SpaceTravel.active(p)
                && s.ringId.equals(BackupService.ringId(GreenLantern.ring(p)));
    }

    /**
     * The gates run in order: dreaming, then the silent modal/grab check for actions 3 and 6, then
     * the state check, then the ringless branch, then the cooldown. Replies for actions 2 to 7 are
     * dropped by reply, so those failures give no answer.
     */
    private static void handle(ServerPlayer p, Design d) {
        if (WillRecruitment.dreaming(p)) {
            reply(p, d.requestId, d.action, false, "Wake from the dream before using ring abilities."); return;
        }
        // Project (3) and use (6) are ignored without a reply while a modal construct is active or
        // something is held by PhysicsGrab.
        if ((d.action == 3 || d.action == 6) && (ConstructNetwork.modal(p)
                || PhysicsGrab.held(p) != null)) return;
        if (!p.m_6084_() || p.m_5833_()) {
            reply(p, d.requestId, d.action, false, "You cannot edit the ring right now."); return;
        }
        ItemStack ring = GreenLantern.ring(p);
        // The ringless branch returns before the cooldown, so it never reads or sets
        // LanternsActionNext.
        if (ring.m_41619_()) {
            switch (d.action) {
                case 3 -> GreenLantern.projectRingless(p);
                case 4 -> {
                    // Ringless dismissal is all or nothing: without RinglessCasting.available
                    // nothing is dismissed.
                    if (!RinglessCasting.available(p)) {
                        SpaceTravel.message(p, "Ringless dismissal requires your earned Green ability and 100% Will."); return;
                    }
                    EnergyEquipment.dismiss(p); GreenLantern.dissolve(p); EnergyCircuits.dissolve(p); ActiveConstructs.dismiss(p); PhysicsGrab.clear(p); ConstructVehicle.dismiss(p);
                    SpaceTravel.message(p, "Your nearby projections and energy tools were dismissed.");
                }
                case 5 -> SpaceTravel.message(p, "Ringless casting does not grant flight. Hold a charged ring to fly.");
                case 6 -> SpaceTravel.message(p, "Ringless casting uses the ability wheel for one tool, or Construct for one energy block.");
                // Actions 0, 1, 2, 7, 8 and 9 without a ring get this failure; only 0, 1, 8 and 9
                // actually reach the client.
                default -> reply(p, d.requestId, d.action, false, "Hold the same ring and reopen your lantern.");
            }
            return;
        }
        long gameTime = p.m_284548_().m_46467_();
        // One accepted action per three ticks. An action at tick 100 sets the next allowed tick to
        // 103, so ticks 101 and 102 are refused and 103 passes. Unknown actions still use up the
        // slot.
        if (gameTime < p.getPersistentData().m_128454_("LanternsActionNext")) {
            reply(p, d.requestId, d.action, false, "Please try again in a moment."); return;
        }
        p.getPersistentData().m_128356_("LanternsActionNext", gameTime + 3);
        switch (d.action) {
            case 0 -> {
                // Saving needs a live session for the same ring, though not a battery nearby.
                if (!canEdit(p)) { reply(p, d.requestId, 0, false, "Stay near your lantern with the same ring; reopen it if needed."); return; }
                CompoundTag definition = new CompoundTag();
                definition.m_128385_("Pattern", d.cells); definition.m_128405_("Scale", ConstructPattern.scaleIndex(d.scale)); definition.m_128405_("Behavior", d.behavior);
                definition.m_128405_("Component", EnergyCircuits.index(d.component));
                // Entries with role 0 are skipped. The TreeMap orders roles by cell, and for a
                // duplicate cell the later entry wins.
                TreeMap<Integer, Integer> roles = new TreeMap<>();
                for (int entry : d.roles) if (ConstructRoles.role(entry) != 0) roles.put(ConstructRoles.cell(entry), ConstructRoles.role(entry));
                // Messages without roles fall back to emitter as role 2 and seat as role 1. Seat
                // is put last, so emitter 5 and seat 5 yield {5: 1}.
                if (d.roles.length == 0) { if (d.emitter >= 0) roles.put(d.emitter, 2); if (d.seat >= 0) roles.put(d.seat, 1); }
                ConstructRoles.write(definition, roles, d.seat);
                definition.m_128359_("DesignName", d.name.strip());
                // BlueprintSchema 1 is stored only with materials; an empty materials array leaves
                // both keys out.
                if (d.materials.length > 0) { definition.m_128405_("BlueprintSchema", 1); definition.m_128385_("CellMaterials", d.materials); }
                // Example: slot -1 saves into the selected slot; the reply then shows slot + 1, so
                // slot 0 reads "slot 1".
                int slot = d.slot < 0 ? ConstructLibrary.selected(ring) : d.slot;
                // The store runs before any appearance write, so a rejected definition leaves
                // glow, hue, aura and costume untouched, and the exception message reaches the
                // client.
                try { ConstructLibrary.store(ring, slot, definition); }
                catch (IllegalArgumentException bad) { reply(p, d.requestId, 0, false, bad.getMessage()); return; }
                CompoundTag n = ring.m_41784_();
                // Glow is clamped to 0..100 (150 becomes 100, -5 becomes 0); hue is clamped by the
                // ring's palette style.
                n.m_128405_("Glow", Math.max(0, Math.min(100, d.glow))); n.m_128405_("Hue", LanternPalette.style(ring).clamp(d.hue));
                n.m_128379_("HideAura", !d.aura); n.m_128379_("Costume", d.costume);
                Session session = SESSIONS.get(p.m_20148_());
                // The palette goes to the battery only when near still holds and its block entity
                // is BatteryData; portable sessions skip this.
                if (session != null && session.battery != null && near(p)
                        && p.m_9236_().m_7702_(session.battery) instanceof BatteryData b) b.copyPalette(ring);
                p.f_36095_.m_38946_();
                reply(p, d.requestId, 0, true, "Saved to construct slot " + (slot + 1) + ".");
            }
            case 1 -> reply(p, d.requestId, 1, false, "Close this menu and hold Use on a placed lantern, or hold a lantern opposite your ring. Sneak + Use opens The Mind.");
            case 2 -> GreenLantern.grab(p);
            case 3 -> GreenLantern.project(p);
            case 4 -> { EnergyEquipment.dismiss(p); GreenLantern.dissolve(p); ActiveConstructs.dismiss(p); EnergyCircuits.dissolve(p); PhysicsGrab.clear(p); ConstructVehicle.dismiss(p); }
            case 5 -> LanternFlight.toggleMode(p);
            case 6 -> ActiveConstructs.use(p);
            // Changes only Behavior and Component of the selected slot's definition, without a
            // session check. Failures go through SpaceTravel.message, because reply drops action
            // 7.
            case 7 -> {
                if (SpaceTravel.active(p)) return;
                CompoundTag definition = ConstructLibrary.definition(ring.m_41784_());
                // Behavior is clamped into the ConstructLibrary.MODES index range, so 99 becomes
                // the last mode.
                definition.m_128405_("Behavior", Mth.m_14045_(d.behavior, 0, ConstructLibrary.MODES.length - 1));
                definition.m_128405_("Component", EnergyCircuits.index(d.component));
                try { ConstructLibrary.store(ring, ConstructLibrary.selected(ring), definition); }
                catch (IllegalArgumentException bad) { SpaceTravel.message(p, bad.getMessage()); return; }
                // The stored profile changed, so the active constructs are dismissed.
                ActiveConstructs.dismiss(p);
            }
            case 8 -> {
                // Appearance-only path: the same writes as in action 0 but with no definition
                // store, so construct slots stay as they were.
                if (!canEdit(p)) { reply(p, d.requestId, d.action, false, "Reopen The Mind with the same ring and retry."); return; }
                CompoundTag n = ring.m_41784_();
                n.m_128405_("Glow", Math.max(0, Math.min(100, d.glow))); n.m_128405_("Hue", LanternPalette.style(ring).clamp(d.hue));
                n.m_128379_("HideAura", !d.aura); n.m_128379_("Costume", d.costume);
                Session session = SESSIONS.get(p.m_20148_());
                if (session != null && session.battery != null && near(p)
                        && p.m_9236_().m_7702_(session.battery) instanceof BatteryData b) b.copyPalette(ring);
                p.f_36095_.m_38946_();
                // The ring's palette is passed to whatever stack each hand holds;
                // LanternPalette.copyToLantern decides what to do with it.
                for (InteractionHand hand : InteractionHand.values())
                    LanternPalette.copyToLantern(p.m_21120_(hand), ring);
                p.f_36095_.m_38946_();
                reply(p, d.requestId, d.action, true, "Appearance applied; your construct slots are unchanged.");
            }
            // Always a failure reply carrying this notice.
            case 9 -> reply(p, d.requestId, 9, false, "The Corps light comes from your ring's Corps now.");
            // Unknown actions do nothing and send no reply, though the cooldown above is already
            // set.
            default -> {}
        }
    }

    /**
     * Only actions below 2, 8 and 9 get a packet; for every other action this call sends nothing.
     */
    private static void reply(ServerPlayer p, long requestId, int action, boolean success, String message) {
        if (action < 2 || action == 8 || action == 9)
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Reply(action, success, message, requestId));
    }
    /**
     * Ends charging and forgets the session, so later edits fail canEdit until a new open.
     */
    public static void clear(ServerPlayer p) { LanternCharging.clear(p); SESSIONS.remove(p.m_20148_()); }

    public static void send(Design d) { CHANNEL.sendToServer(d); }
    /**
     * A bare action request: hue 128, aura on, no costume and no cells, with every other field at
     * the constructor defaults and requestId 0.
     */
    public static void action(int action) { send(new Design(action, 128, true, false, new int[0])); }
}
