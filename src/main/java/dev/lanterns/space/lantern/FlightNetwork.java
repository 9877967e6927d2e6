/*
 * Carries ring-flight controls between client and server and runs the server side of that flight
 * for each player. The client calls send, which sends an Intent with a rising sequence number. The
 * server handler queues accept on the main thread. accept drops stale, invalid or excess packets
 * and keeps the latest input in a State stored under the player's UUID. tick reads that State to
 * handle auto-takeoff, charge, launch and dash gestures, rolls, route autopilot and velocity
 * integration, and then checks the distance moved in validateMovement. sync sends a Frame to the
 * player and to clients tracking them, and the client passes it to FlightPresentation.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.client.lantern.FlightPresentation;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FlightNetwork {
    /**
     * Both sides accept only protocol version "7", so a peer that reports any other version is
     * refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("lanternsspace", "flight_controls"), () -> "7", version -> "7".equals(version), version -> "7".equals(version));
    private static final Map<UUID, State> states = new HashMap<>();
    /**
     * Kept apart from states, so clear does not reset it and older packets stay rejected after a
     * clear. Only disconnect removes an entry.
     */
    private static final Map<UUID, Long> sequences = new HashMap<>();
    /**
     * Starts at 0 and is incremented before use, so the first sequence sent is 1, which is above
     * the server's default of -1.
     */
    private static long clientSequence;

    private FlightNetwork() {
    }

    /**
     * Sent from client to server. blocked, sneak and jump travel beside the analog Input.
     */
    public record Intent(FlightDynamics.Input input, UUID ring, long sequence, ResourceLocation dimension, boolean sneak, boolean jump, boolean blocked) {
    }

    /**
     * Sent from server to clients. player is the entity id, and sequence echoes the last accepted
     * Intent.
     */
    public record Frame(int player, UUID ring, ResourceLocation dimension, Vec3 look, Vec3 left, Vec3 velocity, long sequence, int mode, int charge, int burst, boolean boosting, boolean stalled, long motionTick, boolean autopilot, Vec3 waypoint, boolean waiting, boolean autoBrake, long rollStarted, int rollDirection, Vec3 rollAxis) {
    }

    private static final class State {
        FlightDynamics.Input input;
        UUID ring;
        /**
         * Starts far from any game time, so the first accept resets the per-tick packet count.
         */
        long at = -100;
        long sequence = -1;
        boolean sneak;
        boolean jump;
        boolean blocked;
        boolean boosting;
        /**
         * The pressed flags latch rising edges in accept and are cleared once per tick. A press
         * delivered between ticks therefore reaches the gesture logic even if a later packet
         * released it.
         */
        boolean sprintPressed;
        boolean jumpPressed;
        int packets;
        int burst;
        int lastMode;
        final FlightGestures gesture = new FlightGestures();
        final AutoFlight automatic = new AutoFlight();
        final FlightRoll roll = new FlightRoll();
        boolean autoBrake;
        boolean nearSurface;
        Vec3 rollAxis = Vec3.ZERO;
        Vec3 velocity = Vec3.ZERO;
        /**
         * previous, anchor, traveled, allowance and window belong to validateMovement. falling
         * holds stalled descent for landing.
         */
        Vec3 previous;
        Vec3 anchor;
        double traveled;
        double allowance;
        double falling;
        int window;
    }

    /**
     * Each vector is sent as three floats, so doubles lose precision on the wire.
     */
    private static void vector(FriendlyByteBuf buffer, Vec3 vec) {
        buffer.writeFloat((float) vec.x);
        buffer.writeFloat((float) vec.y);
        buffer.writeFloat((float) vec.z);
    }

    private static Vec3 vector(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
    }

    public static void init() {
        // The write order here must match the read order in the decoder below.
        CHANNEL.registerMessage(0, Intent.class, (message, buffer) -> {
            var input = message.input;
            vector(buffer, input.look());
            vector(buffer, input.left());
            buffer.writeFloat(input.forward());
            buffer.writeFloat(input.strafe());
            buffer.writeFloat(input.lift());
            buffer.writeBoolean(input.boost());
            buffer.writeInt(input.turn());
            buffer.writeInt(input.acceleration());
            buffer.writeInt(input.brake());
            buffer.writeInt(input.speed());
            buffer.writeUUID(message.ring);
            buffer.writeLong(message.sequence);
            buffer.writeResourceLocation(message.dimension);
            buffer.writeBoolean(message.sneak);
            buffer.writeBoolean(message.jump);
            buffer.writeBoolean(message.blocked);
        }, buffer -> {
            // The decoder rebuilds the Input from the two unit vectors and their cross product in
            // place of a transmitted up vector, so any field added to the encoder must be read
            // back here in the same position.
            var look = vector(buffer);
            var left = vector(buffer);
            // Java evaluates constructor arguments left to right, so the reads happen in exactly
            // the order written.
            return new Intent(new FlightDynamics.Input(look, left, look.m_82537_(left), buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readBoolean(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt()), buffer.readUUID(), buffer.readLong(), buffer.readResourceLocation(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
        }, (message, context) -> {
            // The handler runs off the main thread. enqueueWork moves accept onto the server
            // thread, and a packet with no sender is dropped.
            context.get().enqueueWork(() -> {
                var sender = context.get().getSender();
                if (sender != null) accept(sender, message);
            });
            context.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, Frame.class, (message, buffer) -> {
            buffer.writeInt(message.player);
            buffer.writeUUID(message.ring);
            buffer.writeResourceLocation(message.dimension);
            vector(buffer, message.look);
            vector(buffer, message.left);
            vector(buffer, message.velocity);
            buffer.writeLong(message.sequence);
            buffer.writeInt(message.mode);
            buffer.writeInt(message.charge);
            buffer.writeInt(message.burst);
            buffer.writeBoolean(message.boosting);
            buffer.writeBoolean(message.stalled);
            buffer.writeVarLong(message.motionTick);
            buffer.writeBoolean(message.autopilot);
            // The waypoint is written as full doubles, unlike the float vectors. rollDirection is
            // written as one byte, so it must fit in -128..127.
            buffer.writeDouble(message.waypoint.x);
            buffer.writeDouble(message.waypoint.y);
            buffer.writeDouble(message.waypoint.z);
            buffer.writeBoolean(message.waiting);
            buffer.writeBoolean(message.autoBrake);
            buffer.writeLong(message.rollStarted);
            buffer.writeByte(message.rollDirection);
            vector(buffer, message.rollAxis);
        }, buffer -> new Frame(buffer.readInt(), buffer.readUUID(), buffer.readResourceLocation(), vector(buffer), vector(buffer), vector(buffer), buffer.readLong(), buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readBoolean(), buffer.readBoolean(), buffer.readVarLong(), buffer.readBoolean(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readBoolean(), buffer.readBoolean(), buffer.readLong(), buffer.readByte(), vector(buffer)), (message, context) -> {
            // The double supplier means FlightPresentation is only touched on a physical client.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FlightPresentation.frame(message)));
            context.get().setPacketHandled(true);
        }, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * The look and left vectors must have a squared length within 0.02 of 1 and a dot product
     * under 0.02. For example, a left vector of (0,0,1.005) has a squared length of about 1.010
     * and passes. Non-finite values fail. forward, strafe and lift must lie within [-1,1]. turn
     * and brake must lie in 50..150 and speed in 25..100.
     */
    public static boolean valid(FlightDynamics.Input input) {
        return Double.isFinite(input.look().lengthSqr()) && Double.isFinite(input.left().lengthSqr()) && Math.abs(input.look().lengthSqr() - 1) < 0.02 && Math.abs(input.left().lengthSqr() - 1) < 0.02 && Math.abs(input.look().dot(input.left())) < 0.02 && Float.isFinite(input.forward()) && Float.isFinite(input.strafe()) && Float.isFinite(input.lift()) && Math.abs(input.forward()) <= 1 && Math.abs(input.strafe()) <= 1 && Math.abs(input.lift()) <= 1 && input.turn() >= 50 && input.turn() <= 150 && input.brake() >= 50 && input.brake() <= 150 && input.speed() >= 25 && input.speed() <= 100;
    }

    public static void accept(ServerPlayer player, Intent message) {
        // Every rejection is silent. The packet must match the player's current dimension, the
        // ring id must equal the backup id of the held ring, and that ring's charge must be
        // positive.
        if (!player.level().dimension().location().equals(message.dimension) || !player.isAlive() || player.isSpectator() || player.isPassenger() || SpaceTravel.crossing(player) || !Objects.equals(message.ring, BackupService.ringId(GreenLantern.ring(player))) || GreenLantern.charge(GreenLantern.ring(player)) <= 0 || !valid(message.input)) return;
        // The sequence must be strictly greater than the last accepted one, so duplicates and
        // reordered older packets are dropped.
        if (message.sequence <= sequences.getOrDefault(player.getUUID(), -1L)) return;
        var state = states.computeIfAbsent(player.getUUID(), id -> new State());
        var tick = player.level().getGameTime();
        // at only changes for accepted packets, so the count keeps growing within one tick and
        // resets on the first packet of a later tick.
        if (state.at != tick) state.packets = 0;
        // At most four intents are accepted per game tick.
        if (++state.packets > 4) return;
        // A rising edge means boost is on now and was off in the stored input, or no input existed
        // yet. The |= keeps the latch set until tick clears it.
        state.sprintPressed |= message.input.boost() && (state.input == null || !state.input.boost());
        state.jumpPressed |= message.jump && !state.jump;
        // The sequence is recorded only after the rate limit passes, so a packet dropped there
        // does not advance it.
        sequences.put(player.getUUID(), message.sequence);
        // This also runs on the first packet, when ring is still null. Switching rings cancels the
        // charge and roll and seeds velocity from the player's real motion.
        if (!Objects.equals(state.ring, message.ring)) {
            state.gesture.cancel();
            state.roll.reset();
            state.velocity = player.getDeltaMovement();
            state.ring = message.ring;
        }
        state.at = player.level().getGameTime();
        state.sequence = message.sequence;
        state.input = message.input;
        state.sneak = message.sneak;
        state.jump = message.jump;
        state.blocked = message.blocked;
    }

    public static double maximum(Level level) {
        return level.dimension().equals(SpaceDimensions.SPACE) ? FlightTuning.SPACE_SPEED.get() : FlightTuning.TERRAIN_SPEED.get();
    }

    /**
     * A velocity with non-finite length becomes zero. Otherwise the player box, inflated by 0.3,
     * is moved by 1 to 6 times the velocity. At 2 blocks per tick this probes up to 12 blocks
     * ahead. A single failing step zeroes the whole velocity instead of shortening it.
     */
    public static Vec3 safe(Player player, Vec3 velocity) {
        if (!Double.isFinite(velocity.lengthSqr())) return Vec3.ZERO;
        // Stop when any of the next six steps would leave the world border or reach unloaded chunks.
        for (var step = 1; step <= 6; step++) {
            var box = player.getBoundingBox().move(velocity.scale(step)).inflate(0.3);
            if (player.level().getWorldBorder().isWithinBounds(box) && player.level().hasChunksAt(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) continue;
            return Vec3.ZERO;
        }
        return velocity;
    }

    private static boolean grounded(ServerPlayer player) {
        // && binds tighter than ||. Without onGround, the player counts as grounded only if
        // vertical speed is under 0.2, the block is loaded, and something solid lies within 0.08
        // below.
        return player.onGround() || Math.abs(player.getDeltaMovement().y) < 0.2 && player.level().isLoaded(player.blockPosition()) && !player.level().noCollision(player, player.getBoundingBox().move(0, -0.08, 0));
    }

    public static boolean charging(ServerPlayer player) {
        var state = states.get(player.getUUID());
        return state != null && state.gesture.charge() > 0;
    }

    /**
     * Returns false when there is no state or no charge. Otherwise it cancels the charge and syncs
     * at once, so clients see the cancel without waiting for the periodic frame.
     */
    public static boolean cancelCharge(ServerPlayer player) {
        var state = states.get(player.getUUID());
        if (state == null || state.gesture.charge() == 0) return false;
        state.gesture.cancel();
        sync(player, state);
        return true;
    }

    /**
     * Records the new mode in lastMode so tick does not reseed velocity a second time for the same
     * change.
     */
    public static void modeChanged(ServerPlayer player) {
        var state = states.get(player.getUUID());
        if (state == null) return;
        state.gesture.cancel();
        state.roll.reset();
        state.velocity = player.getDeltaMovement();
        state.lastMode = LanternFlight.mode(player);
        sync(player, state);
    }

    public static void tick(ServerPlayer player) {
        var state = states.get(player.getUUID());
        // Nothing runs until accept has stored a first input.
        if (state == null || state.input == null) return;
        // Losing any of these conditions clears the state, and clear sends a final zero-velocity
        // frame.
        if (!player.isAlive() || player.isPassenger() || SpaceTravel.crossing(player) || GreenLantern.charge(GreenLantern.ring(player)) == 0 || !Objects.equals(state.ring, BackupService.ringId(GreenLantern.ring(player)))) {
            clear(player);
            return;
        }
        var time = player.level().getGameTime();
        // Input older than 6 ticks counts as blocked, so a silent client falls back to neutral
        // input.
        var blocked = state.blocked || time - state.at > 6 || ConstructNetwork.modal(player);
        var guided = SpaceTravel.routing(player);
        // Surface proximity is sampled every fourth tick.
        if (!guided && LanternFlight.automatic(player) && player.tickCount % 4 == 0) {
            // The probe box extends 5 blocks around the player. If any of it is unloaded,
            // nearSurface becomes false.
            var surroundings = player.getBoundingBox().inflate(5.0);
            state.nearSurface = player.level().hasChunksAt(BlockPos.containing(surroundings.minX, surroundings.minY, surroundings.minZ), BlockPos.containing(surroundings.maxX, surroundings.maxY, surroundings.maxZ)) && player.level().getBlockCollisions(player, surroundings).iterator().hasNext();
        }
        // AutoFlight.tick returns true when auto-takeoff should engage. It is never enabled while
        // routed, in water or bubbles, or while fall-flying.
        if (state.automatic.tick(!guided && LanternFlight.automatic(player) && !player.isInWaterOrBubble() && !player.isFallFlying(), LanternFlight.mode(player), grounded(player), blocked, state.input, AutoFlight.settlingSpeed(state.velocity, state.input.look()), player.getY(), state.nearSurface)) {
            // The mode is read before the ring tag is switched to 1.
            var launchingFromGround = LanternFlight.mode(player) == 0;
            if (GreenLantern.enable(player)) {
                GreenLantern.ring(player).getOrCreateTag().putInt("FlightMode", 1);
                if (launchingFromGround) {
                    // Limit downward speed when catching a fall.
                    var falling = player.getDeltaMovement();
                    // For example, a fall at y = -0.8 is clamped to -0.15. Upward motion is kept
                    // as is.
                    state.velocity = new Vec3(falling.x, Math.max(-0.15, falling.y), falling.z);
                    player.setDeltaMovement(state.velocity);
                }
                // Holding back at the moment auto-takeoff engages starts auto-braking.
                state.autoBrake = state.input.forward() < 0;
                state.falling = 0;
                player.fallDistance = 0;
                sync(player, state);
            }
        }
        // autoBrake only lasts while forward stays negative and automatic flight stays on.
        if (state.input.forward() >= 0 || !LanternFlight.automatic(player)) state.autoBrake = false;
        var controlLocked = guided || blocked || ConstructNetwork.bar(player) || PhysicsGrab.held(player) != null || player.isUsingItem();
        var previousCharge = state.gesture.charge();
        var action = state.gesture.tick(time, grounded(player), LanternFlight.mode(player) == 1, state.input.boost(), state.sneak, state.jump, controlLocked, state.sprintPressed, state.jumpPressed);
        // The edge latches are spent once per tick, whether or not the gesture used them.
        state.sprintPressed = state.jumpPressed = false;
        if (state.gesture.charge() > 0) {
            // Energy is spent while charging up to 40; the player is held still meanwhile.
            if (previousCharge < 40 && !GreenLantern.spend(GreenLantern.ring(player), FlightTuning.CHARGE_ENERGY.get())) state.gesture.cancel();
            state.roll.reset();
            state.velocity = Vec3.ZERO;
            player.setDeltaMovement(Vec3.ZERO);
        }
        // The charge must have reached at least 1 on the previous tick. Energy must be strictly
        // above the launch cost before it is spent, and enable is tried last.
        if (action == FlightGestures.Action.LAUNCH && previousCharge >= 1 && GreenLantern.charge(GreenLantern.ring(player)) > FlightTuning.LAUNCH_ENERGY.get() && GreenLantern.spend(GreenLantern.ring(player), FlightTuning.LAUNCH_ENERGY.get()) && GreenLantern.enable(player)) {
            GreenLantern.ring(player).getOrCreateTag().putInt("FlightMode", 2);
            var aim = state.input.look();
            // Aim is lifted to at least 0.22 on y and renormalized. A level look of (1,0,0)
            // becomes about (0.977,0.215,0).
            if (aim.y < 0.22) aim = new Vec3(aim.x, 0.22, aim.z).normalize();
            // Launch speed grows with the charge.
            state.velocity = FlightDynamics.limit(aim.scale(1.1 + 1.65 * previousCharge / 40.0), maximum(player.level()));
            player.getPersistentData().getCompound("LanternsRingFlight").putBoolean("Airborne", false);
            player.getPersistentData().getCompound("LanternsRingFlight").putLong("LaunchUntil", time + 12);
            // Frames carry burst, so each new launch or dash changes a value clients can compare.
            state.burst++;
            state.lastMode = 2;
            player.hasImpulse = true;
        }
        if (action == FlightGestures.Action.DASH && GreenLantern.active(player) && GreenLantern.spend(GreenLantern.ring(player), FlightTuning.DASH_ENERGY.get())) {
            GreenLantern.ring(player).getOrCreateTag().putInt("FlightMode", 2);
            // A dash adds 1.85 along the look vector to the current velocity, capped at the
            // dimension maximum.
            state.velocity = FlightDynamics.limit(state.velocity.add(state.input.look().scale(1.85)), maximum(player.level()));
            state.burst++;
            state.lastMode = 2;
            player.hasImpulse = true;
        }
        var mode = LanternFlight.mode(player);
        var rolling = state.roll.tick(time, state.input.strafe(), mode == 2 && !grounded(player) && !guided && !blocked && !ConstructNetwork.bar(player) && PhysicsGrab.held(player) == null);
        // The axis is the left vector signed by the roll direction. It stays set after the roll,
        // and FlightRoll.step later scales it by the roll's age.
        if (rolling) state.rollAxis = state.input.left().scale(state.roll.direction());
        // Guidance exists only while routed. Input older than 6 ticks is treated as waiting.
        FlightAutopilot.Guidance guide = guided ? FlightAutopilot.guide(player.position(), state.velocity, SpaceTravel.routeWaypoint(player), SpaceTravel.routeWaiting(player) || time - state.at > 6, maximum(player.level())) : null;
        if (guide != null) {
            // The autopilot's mode replaces the ring's mode and is written back to the ring tag.
            mode = guide.mode();
            GreenLantern.ring(player).getOrCreateTag().putInt("FlightMode", mode);
            state.autoBrake = false;
        }
        if (GreenLantern.active(player) && state.gesture.charge() == 0) {
            // When the mode differs from the last integrated one, velocity restarts from real
            // motion, so the new mode does not start from the old integrated velocity.
            if (state.lastMode != mode) {
                state.velocity = player.getDeltaMovement();
                state.lastMode = mode;
            }
            // After a wall hit, the horizontal part takes the player's real motion and the stored
            // vertical part is kept.
            if (player.horizontalCollision) state.velocity = new Vec3(player.getDeltaMovement().x, state.velocity.y, player.getDeltaMovement().z);
            // A ceiling or floor hit zeroes vertical velocity, except on the launch tick, so a
            // launch from the ground survives.
            if (player.verticalCollision && action != FlightGestures.Action.LAUNCH) state.velocity = new Vec3(state.velocity.x, 0, state.velocity.z);
            // The input used is the autopilot's while guided. Otherwise it is the player's, unless
            // the controls are blocked or auto-braking, which use neutral input.
            var effective = guide != null ? guide.input() : !blocked && !state.autoBrake ? state.input : state.input.neutral();
            // Strafe input is ignored while a roll is active.
            if (state.roll.active(time)) effective = effective.withoutStrafe();
            // Boost needs mode 2 and a successful energy spend on every tick. If the spend fails,
            // there is no boost that tick.
            state.boosting = mode == 2 && effective.boost() && GreenLantern.spend(GreenLantern.ring(player), FlightTuning.BOOST_ENERGY.get());
            state.velocity = safe(player, FlightDynamics.step(state.velocity, effective.powered(state.boosting), mode, guide == null ? maximum(player.level()) : FlightAutopilot.maximum(maximum(player.level())), guide == null ? FlightTuning.rules() : FlightAutopilot.rules(FlightTuning.rules())));
            // The roll offset is added only to the motion applied to the player, not to
            // state.velocity, so it never builds up in the integrated velocity. The sum is capped
            // and checked by safe again.
            player.setDeltaMovement(safe(player, FlightDynamics.limit(state.velocity.add(state.rollAxis.scale(FlightRoll.step(time - state.roll.started()))), maximum(player.level()))));
            validateMovement(player, state);
        } else {
            // When not flying, or while charging, validation resets, so the next flight starts a
            // fresh window.
            state.previous = state.anchor = null;
            state.window = 0;
        }
        // A frame goes out every third tick, and on any rolling tick or gesture action.
        var periodic = rolling || player.tickCount % 3 == 0 || action != FlightGestures.Action.NONE;
        if (periodic) sync(player, state);
    }

    // Tracks distance against an allowance over 20-tick windows, teleports back on excess and accumulates stalled descent as fall distance.
    private static void validateMovement(ServerPlayer player, State state) {
        var position = player.position();
        // Positions more than 32 blocks apart count as a jump, such as a teleport. They restart
        // the window at the new position instead of being counted as distance.
        if (state.previous != null && position.distanceToSqr(state.previous) < 1024.0) {
            var distance = position.distanceTo(state.previous);
            state.traveled += distance;
            // Each tick allows the motion length plus 0.18. For example, 20 ticks at speed 1.0
            // give 23.6, so only more than 29.6 blocks traveled triggers a pull back.
            state.allowance += player.getDeltaMovement().length() + 0.18;
            var lift = position.y - state.previous.y;
            // Falling grows by the drop only while stalled in mode 2 and not routed. Otherwise it
            // decays by 1 for each tick off the ground.
            if (!SpaceTravel.routing(player) && LanternFlight.mode(player) == 2 && FlightDynamics.stalled(state.velocity, state.input.look()) && lift < 0) state.falling -= lift;
            else if (!player.onGround()) state.falling = Math.max(0, state.falling - 1.0);
        } else {
            state.anchor = position;
            state.allowance = state.traveled = 0;
            state.window = 0;
        }
        if (++state.window >= 20) {
            if (state.traveled > state.allowance + 6 && state.anchor != null) {
                // The player is pulled back to where the window started and velocity is zeroed.
                // The window restarts from the current position either way.
                player.connection.teleport(state.anchor.x, state.anchor.y, state.anchor.z, player.getYRot(), player.getXRot());
                state.velocity = Vec3.ZERO;
            }
            state.window = 0;
            state.allowance = state.traveled = 0;
            state.anchor = player.position();
        }
        state.previous = player.position();
    }

    public static void landing(ServerPlayer player) {
        var state = states.get(player.getUUID());
        // Descent up to 3 blocks is free. For example, a falling value of 7.5 deals 4.5 damage.
        // Creative and spectator players are exempt.
        if (state != null && state.falling > 3 && !player.isCreative() && !player.isSpectator()) player.hurt(player.damageSources().fall(), (float) (state.falling - 3));
    }

    private static void sync(ServerPlayer player, State state) {
        // No frame is sent before the first input or without a connection.
        if (state.input == null || player.connection == null) return;
        // While routed, the autopilot's heading is sent instead of the player's input.
        var guided = SpaceTravel.routing(player);
        // In sync, waiting comes only from the route. tick also treats stale input as waiting.
        var view = guided ? FlightAutopilot.guide(player.position(), state.velocity, SpaceTravel.routeWaypoint(player), SpaceTravel.routeWaiting(player), maximum(player.level())).input() : state.input;
        // The frame goes to the player and to everyone tracking them. stalled is reported only in
        // unguided mode 2.
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new Frame(player.getId(), state.ring, player.level().dimension().location(), view.look(), view.left(), state.velocity, state.sequence, LanternFlight.mode(player), state.gesture.charge(), state.burst, state.boosting, !guided && LanternFlight.mode(player) == 2 && FlightDynamics.stalled(state.velocity, view.look()), player.level().getGameTime(), guided, SpaceTravel.routeWaypoint(player), SpaceTravel.routeWaiting(player), state.autoBrake, state.roll.started(), state.roll.direction(), state.rollAxis));
    }

    public static void clear(ServerPlayer player) {
        // The state is removed before the final frame is sent. Sequences are kept, so old packets
        // stay rejected.
        var state = states.remove(player.getUUID());
        if (state != null) {
            state.velocity = Vec3.ZERO;
            state.gesture.cancel();
            state.roll.reset();
            sync(player, state);
        }
    }

    public static Vec3 aim(ServerPlayer player) {
        var state = states.get(player.getUUID());
        // The client's look is used only if its input arrived within the last 6 ticks. Otherwise
        // the server-side look angle is used.
        return state != null && state.input != null && player.level().getGameTime() - state.at < 7 ? state.input.look() : player.getLookAngle();
    }

    public static void disconnect(ServerPlayer player) {
        clear(player);
        // Forgetting the sequence lets a new session, which starts again at 1, be accepted.
        sequences.remove(player.getUUID());
    }

    public static long send(FlightDynamics.Input input, UUID ring, ResourceLocation dimension, boolean sneak, boolean jump, boolean blocked) {
        // The counter advances even when ring is null and nothing is sent. The returned value is
        // what Frame.sequence echoes once the server accepts the intent.
        var sequence = ++clientSequence;
        if (ring != null) CHANNEL.sendToServer(new Intent(input, ring, sequence, dimension, sneak, jump, blocked));
        return sequence;
    }
}
