/*
 * Carries construct controls over one Forge channel: clients send Input packets naming one of
 * twelve operation codes, which the server checks in handle before acting, and the server sends
 * Grip states to a player and everyone tracking them, which the client passes to GripVisuals.
 * Three static maps keyed by player UUID hold the server-side state: the ring chosen through BAR,
 * a per-operation earliest game time, and the game time until which a menu counts as open. clear
 * drops all three entries for a player together with grab and vehicle state.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.GripVisuals;
import dev.lanterns.space.lantern.recruitment.WillRecruitment;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Packets carrying construct controls between client and server. */
public final class ConstructNetwork {
    /**
     * The codes double as indexes into the per-player limits array, so they must stay within 0..11
     * and match that array's length of 12.
     */
    public static final int SELECT = 0, PLACE = 1, FIRE = 2, GRAB = 3, PULL = 4, ROTATE = 5, FREEZE = 6, RELEASE = 7, DRIVE = 8, BAR = 9, MODAL = 10, LEAVE = 11;
    /**
     * Both predicates accept only "2", so a client and a server with different version strings are
     * refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lanternsspace", "construct_controls"), () -> "2", "2"::equals, "2"::equals);
    /**
     * Player UUID to the ring id last enabled through a BAR packet.
     */
    private static final Map<UUID, UUID> bars = new HashMap<>();
    /**
     * For each player, the earliest game time at which each operation code may run again, indexed
     * by code.
     */
    private static final Map<UUID, long[]> limits = new HashMap<>();
    /**
     * Game time until which the player's menu counts as open.
     */
    private static final Map<UUID, Long> menus = new HashMap<>();
    /**
     * With no stored entry the default 0 is below any positive game time, so only WillRecruitment
     * can make the player modal.
     */
    public static boolean modal(ServerPlayer player) { return WillRecruitment.dreaming(player) || menus.getOrDefault(player.m_20148_(), 0L) > player.m_9236_().m_46467_(); }
    public record Input(int op, int slot, int rotation, BlockPos origin, float a, float b, boolean flag, UUID ring) {}
    public record Grip(int owner, int target, float yaw, float pitch, boolean frozen, boolean remove) {}

    public static void init() {
        // The decoder reads bytes unsigned, so op, slot and rotation always arrive as 0..255 and
        // only upper bounds need checking; work runs on the main thread and is dropped when there
        // is no sender.
        CHANNEL.registerMessage(0, Input.class,
                (m, b) -> { b.writeByte(m.op); b.writeByte(m.slot); b.writeByte(m.rotation); b.m_130064_(m.origin); b.writeFloat(m.a); b.writeFloat(m.b); b.writeBoolean(m.flag); b.m_130077_(m.ring); },
                b -> new Input(b.readUnsignedByte(), b.readUnsignedByte(), b.readUnsignedByte(), b.m_130135_(), b.readFloat(), b.readFloat(), b.readBoolean(), b.m_130259_()),
                (m, c) -> { c.get().enqueueWork(() -> { ServerPlayer p = c.get().getSender(); if (p != null) handle(p, m); }); c.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // GripVisuals is reached only on the client distribution, so a dedicated server never
        // touches it.
        CHANNEL.registerMessage(1, Grip.class,
                (m, b) -> { b.m_130130_(m.owner); b.m_130130_(m.target); b.writeFloat(m.yaw); b.writeFloat(m.pitch); b.writeBoolean(m.frozen); b.writeBoolean(m.remove); },
                b -> new Grip(b.m_130242_(), b.m_130242_(), b.readFloat(), b.readFloat(), b.readBoolean(), b.readBoolean()),
                (m, c) -> { c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GripVisuals.accept(m))); c.get().setPacketHandled(true); }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void grip(ServerPlayer player, Grip state) { CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), state); }

    /**
     * The final containsKey check matters: with no bar entry and a ring lacking RingId,
     * Objects.equals would compare null with null and return true.
     */
    public static boolean bar(ServerPlayer player) {
        return !GreenLantern.ring(player).m_41619_()
                && Objects.equals(bars.get(player.m_20148_()), GreenLantern.ring(player).m_41784_().m_128403_("RingId") ? GreenLantern.ring(player).m_41784_().m_128342_("RingId") : null)
                && bars.containsKey(player.m_20148_());
    }
    public static void clear(ServerPlayer player) { bars.remove(player.m_20148_()); limits.remove(player.m_20148_()); menus.remove(player.m_20148_()); PhysicsGrab.clear(player); ConstructVehicle.dismiss(player);}

    /**
     * Checks run from cheapest to costliest: range, ring identity, modal state, rate limit, then
     * space travel, so a rejected packet never consumes a rate-limit slot.
     */
    public static void handle(ServerPlayer player, Input in) {
        // LEAVE returns before any ring, modal or rate check, so a rider can get out even without
        // a ring or while a menu is open.
        if (in.op == LEAVE) {
            if (player.m_20202_() instanceof ConstructVehicle vehicle) vehicle.leave(player);
            return;
        }
        ItemStack ring = GreenLantern.ring(player);
        // Slot must be 0..8 and rotation 0..3; non-finite floats are rejected before they can
        // reach grab or vehicle code.
        if (in.op < SELECT || in.op > LEAVE || in.slot > 8 || in.rotation > 3 || !Float.isFinite(in.a) || !Float.isFinite(in.b)
                || !player.m_6084_() || player.m_5833_()) return;
        boolean ringless = ring.m_41619_();
        // Without a ring, the packet must name WILL_SOURCE and be MODAL, or FREEZE when ringless
        // casting is available; every other op is dropped.
        if (ringless && (!EnergyEquipment.WILL_SOURCE.equals(in.ring) || in.op != MODAL && (in.op != FREEZE || !RinglessCasting.available(player)))) return;
        // A fresh empty tag keeps the ringless path from writing into the empty stack.
        CompoundTag tag = ringless ? new CompoundTag() : ring.m_41784_();
        // With a ring, the packet's ring id must equal the held ring's RingId, so packets naming
        // another ring are ignored.
        if (!ringless && (!tag.m_128403_("RingId") || !tag.m_128342_("RingId").equals(in.ring))) return;
        if (in.op == MODAL) {
            // A flag of true holds the menu open for 12000 ticks, otherwise for 4; at time 1000
            // with flag false, modal stays true through time 1003.
            menus.put(player.m_20148_(), player.m_9236_().m_46467_() + (in.flag ? 12000 : 4));
            player.m_5810_();
            PhysicsGrab.pull(player, false);
            return;
        }
        // While modal, only BAR passes; MODAL has already returned above.
        if (modal(player) && in.op != BAR) return;
        long[] perOperation = limits.computeIfAbsent(player.m_20148_(), ignored -> new long[12]);
        long now = player.m_9236_().m_46467_();
        if (now < perOperation[in.op]) return;
        // PLACE and FIRE wait 5 ticks, everything else 1; a FIRE at time 100 blocks further FIREs
        // until 105 without affecting other codes.
        perOperation[in.op] = now + (in.op == PLACE || in.op == FIRE ? 5 : 1);
        // BAR stores or clears the chosen ring before the space-travel check, so it still works
        // during travel.
        if (in.op == BAR) { if (in.flag) bars.put(player.m_20148_(), in.ring); else bars.remove(player.m_20148_()); return; }
        if (SpaceTravel.active(player)) return;
        switch (in.op) {
            case SELECT -> ConstructLibrary.select(ring, in.slot);
            case PLACE -> {
                // Placement stops unless selecting the slot returns true.
                if (player.m_20159_() || !ConstructLibrary.select(ring, in.slot)) return;
                CompoundTag preview = ConstructLibrary.definition(tag);
                try {
                    ConstructLibrary.validate(preview);
                    // The server recomputes where the construct should go and refuses a client
                    // origin farther than 4 (energy circuits, Behavior 3) or 9 (other constructs)
                    // from it by the m_123331_ measure.
                    if (preview.m_128451_("Behavior") == 3) {
                        EnergyCircuits.Preview energyPreview = EnergyCircuits.preview(player, preview, in.rotation);
                        if (energyPreview == null || energyPreview.pos().m_123331_(in.origin) > 4) return;
                    } else if (ConstructPlacement.origin(player, preview, in.rotation).m_123331_(in.origin) > 9) return;
                } catch (IllegalArgumentException invalid) { SpaceTravel.message(player, invalid.getMessage()); return; }
                GreenLantern.projectAt(player, in.origin, in.rotation);
            }
            case FIRE -> {
                // FIRE prefers launching a held object, then firing the ridden vehicle, and
                // otherwise uses active constructs.
                if (PhysicsGrab.held(player) != null) PhysicsGrab.launch(player);
                else if (player.m_20202_() instanceof ConstructVehicle vehicle) vehicle.fire(player);
                else ActiveConstructs.use(player);
            }
            case GRAB -> PhysicsGrab.grab(player);
            case PULL -> PhysicsGrab.pull(player, in.flag);
            case ROTATE -> PhysicsGrab.rotate(player, in.a, in.b);
            case FREEZE -> ProjectionDismissal.act(player);
            case RELEASE -> PhysicsGrab.release(player);
            case DRIVE -> { if (player.m_20202_() instanceof ConstructVehicle vehicle) vehicle.input(player, in.a, in.b, in.flag, in.rotation); }
            case LEAVE -> { if (player.m_20202_() instanceof ConstructVehicle vehicle) vehicle.leave(player); }
            default -> {}
        }
    }

    /**
     * Client side: sends the input to the server for handle to process.
     */
    public static void send(Input input) { CHANNEL.sendToServer(input); }
}
