/*
 * Central server-side logic for the ring: reading and spending its stored charge, and switching
 * ring flight on and off. Enabling flight saves the player's earlier flight abilities in
 * persistent data under one tag, and restore puts them back, so any path that ends flight must go
 * through restore. tick runs for each player to drain charge, end flight on landing or when the
 * ring is lost, and then advance the grab, flight-network, combat and activity subsystems. The
 * rest fires energy blasts, projects constructs from the ring's stored pattern or from a ringless
 * cast, and dissolves the caller's nearby constructs.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.DevelopmentFlight;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;
import dev.lanterns.space.lantern.recruitment.WillRecruitment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;

public final class GreenLantern {
    /**
     * Key in the player's persistent data for the saved flight state; whether it is present is
     * what active() tests.
     */
    private static final String FLIGHT = "LanternsRingFlight";
    public static final int CAPACITY = 10_000;

    /**
     * Checks the two held stacks in a fixed order and returns the first one that is a ring, or the
     * empty stack when neither is.
     */
    public static ItemStack ring(Player player) {
        if (player.m_21206_().m_150930_(LanternContent.RING.get())) return player.m_21206_();
        if (player.m_21205_().m_150930_(LanternContent.RING.get())) return player.m_21205_();
        return ItemStack.f_41583_;
    }

    public static int charge(ItemStack stack) {
        // An empty stack reads as 0. A stored value is clamped into 0..CAPACITY, so 12000 reads as
        // 10000 and -5 reads as 0.
        return stack.m_41619_() ? 0 : Math.max(0, Math.min(CAPACITY, stack.m_41784_().m_128451_("Charge")));
    }

    public static int hue(ItemStack stack) { return LanternPalette.hue(stack); }

    public static int color(ItemStack stack) { return LanternPalette.energy(stack); }

    public static int glow(ItemStack stack) {
        // Defaults to 70 when no "Glow" key exists; otherwise clamped to 0..100.
        return stack.m_41784_().m_128441_("Glow") ? Mth.m_14045_(stack.m_41783_().m_128451_("Glow"), 0, 100) : 70;
    }

    /**
     * Leaves the stack untouched and returns false when it is empty or short of charge, for
     * example 15 charge against a cost of 20. Because it writes back the clamped charge, an
     * over-capacity value is also brought down to CAPACITY.
     */
    public static boolean spend(ItemStack stack, int amount) {
        if (stack.m_41619_() || charge(stack) < amount) return false;
        stack.m_41784_().m_128405_("Charge", charge(stack) - amount);
        return true;
    }

    public static boolean active(ServerPlayer player) { return player.getPersistentData().m_128441_(FLIGHT); }

    public static boolean canFly(ServerPlayer player) { return active(player) || DevelopmentFlight.active(player); }

    /**
     * Checks run in priority order: a pending launch is cancelled first, then active travel blocks
     * any change. Only after that does the call turn ring flight off, fall back to development
     * flight when no ring is held, or turn ring flight on.
     */
    public static void toggleFlight(ServerPlayer player) {
        if (FlightNetwork.cancelCharge(player)) { SpaceTravel.message(player, "Launch cancelled."); return; }
        if (SpaceTravel.active(player)) { SpaceTravel.message(player, "Finish or cancel travel before changing flight."); return; }
        if (active(player)) {
            ring(player).m_41784_().m_128379_("AutoFlightDisabled", true);
            restore(player);
            SpaceNetwork.sync(player);
            return;
        }
        if (ring(player).m_41619_()) { DevelopmentFlight.toggle(player); return; }
        enable(player);
    }

    /**
     * Returns false while dreaming or at zero charge. AutoFlightDisabled is cleared before the
     * active check, so a call during existing flight still clears it and returns true without
     * saving state again.
     */
    public static boolean enable(ServerPlayer player) {
        if (WillRecruitment.dreaming(player)) return false;
        if (charge(ring(player)) == 0) { SpaceTravel.message(player, "Charge your ring at a personal lantern."); return false; }
        ring(player).m_41784_().m_128473_("AutoFlightDisabled");
        if (active(player)) return true;
        DevelopmentFlight.restore(player);
        Abilities abilities = player.m_150110_();
        CompoundTag state = new CompoundTag();
        ConstructLibrary.ensure(ring(player));
        // The ring's id is saved so that tick can end flight if a different ring is held later.
        state.m_128362_("RingId", ring(player).m_41783_().m_128342_("RingId"));
        state.m_128379_("MayFly", abilities.f_35936_);
        state.m_128379_("Flying", abilities.f_35935_);
        state.m_128350_("Speed", abilities.m_35942_());
        player.getPersistentData().m_128365_(FLIGHT, state);
        abilities.f_35936_ = true;
        abilities.f_35935_ = true;
        abilities.m_35943_(0.075f);
        ring(player).m_41784_().m_128405_("FlightMode", 1);
        // Sends the changed abilities to the client and resets fall distance, so taking off
        // mid-fall deals no stored fall damage.
        player.m_6885_();
        player.f_19789_ = 0;
        SpaceNetwork.sync(player);
        return true;
    }

    /**
     * Ring mode, flight network, combat and grab state are cleared before the active check, so
     * they are reset even when no saved flight state exists.
     */
    public static void restore(ServerPlayer player) {
        if (!ring(player).m_41619_()) ring(player).m_41784_().m_128473_("FlightMode");
        FlightNetwork.clear(player);
        FlightCombat.clear(player);
        release(player);
        if (!active(player)) return;
        CompoundTag state = player.getPersistentData().m_128469_(FLIGHT);
        Abilities abilities = player.m_150110_();
        // Flying stays allowed in creative or spectator mode even if it was not allowed before the
        // ring took over. Flying itself is only kept when it is still allowed.
        abilities.f_35936_ = state.m_128471_("MayFly") || player.m_7500_() || player.m_5833_();
        abilities.f_35935_ = abilities.f_35936_ && state.m_128471_("Flying");
        abilities.m_35943_(state.m_128457_("Speed"));
        player.getPersistentData().m_128473_(FLIGHT);
        player.m_6885_();
    }

    public static void tick(ServerPlayer player) {
        ItemStack stack = ring(player);
        if (!stack.m_41619_()) ConstructLibrary.ensure(stack);
        if (!active(player) && !stack.m_41619_()) stack.m_41784_().m_128473_("FlightMode");
        if (active(player)) {
            // Flight ends on death, a missing ring, empty charge, or a held ring whose id differs
            // from the one saved by enable. The id check is skipped when no id was saved.
            if (!player.m_6084_() || stack.m_41619_() || charge(stack) == 0
                    || (player.getPersistentData().m_128469_(FLIGHT).m_128403_("RingId")
                    && !player.getPersistentData().m_128469_(FLIGHT).m_128342_("RingId").equals(BackupService.ringId(stack)))) {
                SpaceTravel.cancel(player, "Ring flight ended");
                restore(player);
                SpaceNetwork.sync(player);
                // Only living players get the 160-tick effect after flight ends.
                if (player.m_6084_()) player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 160, 0, false, false));
            } else {
                CompoundTag state = player.getPersistentData().m_128469_(FLIGHT);
                // Airborne records that the player has left the ground at least once, so standing
                // on the ground right after takeoff does not count as a landing.
                if (!player.m_20096_()) state.m_128379_("Airborne", true);
                // Landing needs ground contact, no travel, the LaunchUntil game time to have
                // passed, and either a recorded airborne moment or flying switched off.
                if (!SpaceTravel.active(player) && player.m_20096_()
                        && player.m_9236_().m_46467_() > state.m_128454_("LaunchUntil")
                        && (state.m_128471_("Airborne") || !player.m_150110_().f_35935_)) {
                    FlightNetwork.landing(player);
                    restore(player);
                    SpaceNetwork.sync(player);
                } else if (player.f_19797_ % 20 == 0 && !SpaceTravel.crossing(player)) {
                    // Drains once every 20 ticks: 8 in mode 2, otherwise 2. At 2 per second a full
                    // 10000 charge lasts 5000 seconds. A failed spend zeroes the charge, and
                    // flight ends on the next tick.
                    int cost = LanternFlight.mode(player) == 2 ? 8 : 2;
                    if (!spend(stack, cost)) stack.m_41784_().m_128405_("Charge", 0);
                }
            }
        }
        // These subsystem ticks run every call, whether or not flight is active.
        PhysicsGrab.tick(player);
        FlightNetwork.tick(player);
        FlightCombat.tick(player);
        RingActivity.tick(player);
    }

    public static Entity held(ServerPlayer player) { return PhysicsGrab.held(player); }

    public static void release(ServerPlayer player) { PhysicsGrab.release(player); }

    /**
     * Gathers candidates from a box spanning eye to end, widened by 2. It keeps those whose box,
     * grown by 0.3, the eye-to-end segment crosses, and returns the nearest one or null. In grab
     * mode, item entities qualify even if not pickable, and players are excluded.
     */
    private static Entity aimed(ServerPlayer player, Vec3 end, boolean grabbing) {
        Vec3 eye = player.m_146892_();
        return player.m_9236_().m_6249_(player, new AABB(eye, end).m_82400_(2), entity -> entity.m_6084_()
                                && (entity.m_6087_() || grabbing && entity instanceof ItemEntity) && !entity.m_20159_() && !entity.m_20160_()
                                        && (!grabbing || !(entity instanceof Player)) && (entity instanceof LivingEntity || entity instanceof ItemEntity))
                        .stream()
                        .filter(entity -> entity.m_20191_().m_82400_(.3).m_82371_(eye, end).isPresent())
                        .min(Comparator.comparingDouble(entity -> entity.m_20280_(player)))
                        .orElse(null);
    }

    public static void grab(ServerPlayer player) { PhysicsGrab.grab(player); }

    /**
     * A blast is skipped silently during the 8-tick cooldown. The cooldown is set only after
     * charge has been spent, so a failed spend does not start it.
     */
    public static void blast(ServerPlayer player, ItemStack stack, int held) {
        if (!stack.m_150930_(LanternContent.RING.get()) || SpaceTravel.active(player) || !player.m_6084_()) return;
        long time = player.m_284548_().m_46467_();
        if (time < player.getPersistentData().m_128454_("LanternsBlastNext")) return;
        // power = clamp(1 + held/20, 1, 3), so held 0 gives 1, held 25 gives 2, and held 60 gives
        // 3 (4 capped). The cost is then 20, 40 or 60.
        int power = Math.max(1, Math.min(3, 1 + held / 20));
        if (!spend(stack, 20 * power)) {
            SpaceTravel.message(player, "The ring needs charging.");
            return;
        }
        player.getPersistentData().m_128356_("LanternsBlastNext", time + 8);
        LanternFlight.markUsed(player, 20);
        Vec3 eye = player.m_146892_();
        // Traces up to 48 blocks along the look vector against block colliders. Entities are then
        // searched only up to the block that was hit.
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(48)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = hit.m_82450_();
        Entity target = aimed(player, end, false);
        // A player is only hit when the attacker may harm them; otherwise the beam passes to the
        // block.
        if (target instanceof Player other && !player.m_7099_(other)) target = null;
        if (target != null) {
            end = target.m_20191_().m_82399_();
            target.m_6469_(player.m_269291_().m_269075_(player), power * 4);
            target.m_20256_(target.m_20184_().m_82549_(player.m_20154_().m_82490_(.2D * power)));
            // Marks the velocity change so the new motion is sent to clients.
            target.f_19864_ = true;
        }
        Vec3 look = player.m_20154_();
        // Horizontal vector at right angles to the look direction. It offsets the beam origin
        // toward the hand holding the ring, with the sign flipped for left-main-arm players.
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        double side = player.m_21206_() == stack ? -.32 : .32;
        if (player.m_5737_() == HumanoidArm.LEFT) side = -side;
        Vec3 emission = eye.m_82549_(look.m_82490_(.65)).m_82549_(right.m_82490_(side)).m_82520_(0, -.3, 0);
        beam(player, emission, end, color(stack), power * .8f);
        // Pitch drops with power: 1.45, 1.3 or 1.15.
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS,
                .7f, 1.6f - .15f * power);
    }

    private static void beam(ServerPlayer player, Vec3 start, Vec3 end, int rgb, float size) {
        LanternNetwork.beam(player, start, end, rgb, size, size < .7f);
    }

    public static boolean project(ServerPlayer player) {
        ItemStack stack = ring(player);
        if (stack.m_41619_()) return false;
        int shape = stack.m_41784_().m_128451_("Behavior");
        // Vehicles and the default shape snap to the nearest 90° of yaw: 135° rounds 1.5 up to
        // quarter 2, and -100° rounds to -1, which floorMod turns into 3. Other behaviors always
        // use quarter 0.
        int quarter = shape != 0 && !ConstructLibrary.vehicle(shape)
                ? 0 : Math.floorMod(Math.round(player.m_146908_() / 90f), 4);
        try {
            var definition = ConstructLibrary.definition(stack.m_41784_());
            return projectAt(player, ConstructPlacement.origin(player, definition, quarter), quarter);
        } catch (IllegalArgumentException bad) {
            SpaceTravel.message(player, bad.getMessage());
            return false;
        }
    }

    /**
     * Non-zero Behavior values and blueprints or rideable definitions hand off to their own
     * placers. Only the plain drawn pattern is built here, and all target cells are checked before
     * any block changes.
     */
    public static boolean projectAt(ServerPlayer player, BlockPos origin, int quarter) {
        ItemStack ring = ring(player);
        if (ring.m_41619_() || !player.m_6084_() || player.m_5833_() || player.m_20159_()
                || SpaceTravel.active(player)) return false;
        int shape = ring.m_41784_().m_128451_("Behavior");
        if (shape == 1 || shape == 2 || shape == 4) return ActiveConstructs.summon(player, quarter);
        if (shape == 3) return EnergyCircuits.place(player, quarter);
        if (ConstructBlueprint.active(ring.m_41784_())) {
            return ConstructBlueprint.place(player, ring.m_41784_(), origin, quarter);
        }
        if (ConstructLibrary.rideable(ConstructLibrary.definition(ring.m_41784_()))) {
            return ConstructVehicle.summon(player, origin, quarter);
        }
        ring = ring(player);
        if (ring.m_41619_() || SpaceTravel.active(player) || !player.m_36326_() || player.m_5833_()) return false;
        int[] cells;
        try { cells = ConstructPattern.validate(ring.m_41784_().m_128465_("Pattern")); }
        catch (IllegalArgumentException bad) { return false; }
        if (cells.length == 0) { SpaceTravel.message(player, "Draw a construct at your lantern first."); return false; }
        long time = player.m_284548_().m_46467_();
        if (time < player.getPersistentData().m_128454_("LanternsProjectNext")) return false;
        Map<BlockPos, List<ConstructPattern.Piece>> pieces;
        try {
            pieces = ConstructPattern.bake(cells, ConstructPattern.scale(ring.m_41784_()), quarter);
        } catch (IllegalArgumentException tooLarge) {
            SpaceTravel.message(player, tooLarge.getMessage());
            return false;
        }
        // Cost counts the larger of drawn cells and baked positions, plus 20; 30 cells baked into
        // 12 positions costs 50.
        int cost = 20 + Math.max(cells.length, pieces.size());
        if (charge(ring) < cost) {
            SpaceTravel.message(player, "The ring needs charging.");
            return false;
        }
        ServerLevel level = player.m_284548_();
        // Squared distance limit, so the origin must lie within 48 blocks.
        if (origin.m_203193_(player.m_20182_()) > 2_304) return false;
        List<BlockPos> targets = new ArrayList<>();
        for (var entry : pieces.entrySet()) {
            BlockPos p = origin.m_121955_(entry.getKey());
            // Each position must be inside the world and border, in a loaded chunk, empty, and
            // open to this player. No piece's collision box may overlap an entity.
            if (!level.m_46739_(p) || !level.m_6857_().m_61937_(p)
                    || level.m_7726_().m_7131_(p.m_123341_() >> 4, p.m_123343_() >> 4) == null || !level.m_46859_(p)
                    || !level.m_7966_(player, p) || player.f_8924_.m_7762_(level, p, player)
                            || entry.getValue().stream().anyMatch(piece -> !level.m_45933_(null, piece.box().m_82338_(p)).isEmpty())) {
                SpaceTravel.message(player, "Construct needs clear, loaded, buildable space ahead.");
                return false;
            }
            targets.add(p);
        }
        Map<BlockPos, List<ConstructFormation.Fragment>> drawing = ConstructFormation.fragments(
                cells, ConstructPattern.scale(ring.m_41784_()), quarter);
        List<BlockSnapshot> placed = new ArrayList<>();
        UUID ringId = BackupService.ringId(ring);
        // Constructs expire 2400 ticks after creation. A null group means the journal refused the
        // entry, and nothing has been placed yet at that point.
        UUID group = ProjectionLifetime.create(level, player.m_20148_(), ringId, time + 2400L, targets,
                targets.size() == 1);
        if (group == null) {
            SpaceTravel.message(player, "Projection journal is full. Dismiss an older construct first.");
            return false;
        }
        for (BlockPos p : targets) {
            BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, p);
            placed.add(snapshot);
            // Each snapshot is taken before its block is set. On either failure every earlier
            // placement is rolled back and the group is forgotten. Charge is spent only after the
            // loop, so a failed projection costs nothing.
            if (!level.m_46597_(p, LanternContent.CONSTRUCT.get().m_49966_())) {
                for (BlockSnapshot undo : placed) undo.restore(true, false);
                ProjectionLifetime.forget(level, group);
                SpaceTravel.message(player, "Projection could not be placed; no energy spent.");
                return false;
            }
            if (ForgeEventFactory.onBlockPlace(player, snapshot, Direction.UP)) {
                for (BlockSnapshot undo : placed) undo.restore(true, false);
                ProjectionLifetime.forget(level, group);
                SpaceTravel.message(player, "Building is disallowed here.");
                return false;
            }
            if (level.m_7702_(p) instanceof LanternContent.ConstructData data) {
                // Pieces and drawing fragments are looked up by the offset from origin, the same
                // keys the bake produced.
                data.configure(player.m_20148_(), time + 2400L, color(ring), glow(ring), pieces.get(p.m_121996_(origin)));
                data.group = group;
                data.ringId = ringId;
                data.form(time + 2, cells.length, drawing.get(p.m_121996_(origin)));
                level.m_7260_(p, data.m_58900_(), data.m_58900_(), 3);
            }
            level.m_186460_(p, LanternContent.CONSTRUCT.get(), 100);
        }
        spend(ring, cost);
        LanternFlight.markUsed(player, ConstructFormation.duration(cells.length) + 5);
        player.getPersistentData().m_128356_("LanternsProjectNext", time + 20);
        return true;
    }

    /**
     * Scans the 5×5 chunks around the player for the caller's constructs within 32 blocks (squared
     * distance under 1024). The whole scan stops after 8192 block entities inspected or 1024
     * removed.
     */
    public static void dissolve(ServerPlayer player) {
        int removed = 0;
        int inspected = 0;
        int x = player.m_146903_() >> 4;
        int z = player.m_146907_() >> 4;
        for (int cx = -2; cx <= 2; cx++) for (int cz = -2; cz <= 2; cz++) {
            LevelChunk chunk = player.m_284548_().m_7726_().m_7131_(x + cx, z + cz);
            if (chunk == null) continue;
            // Iterates a copy because removing a construct changes the chunk's block-entity map.
            for (BlockEntity block : new ArrayList<>(chunk.m_62954_().values())) {
                if (++inspected > 8_192 || removed >= 1_024) return;
                if (block instanceof LanternContent.ConstructData construct
                        && player.m_20148_().equals(construct.owner)
                        && construct.m_58899_().m_123331_(player.m_20183_()) < 1_024) {
                    // Grouped constructs are cancelled through their lifetime journal; ungrouped
                    // ones are removed directly.
                    if (construct.group != null) ProjectionLifetime.cancel(player, construct.group);
                    else player.m_9236_().m_7471_(construct.m_58899_(), false);
                    removed++;
                }
            }
        }
    }

    /**
     * Needs an empty hand of rings, sustainable ringless casting, and no grab, menu or travel in
     * progress. Any failing check gives the same message.
     */
    public static boolean projectRingless(ServerPlayer player) {
        if (!ring(player).m_41619_() || !RinglessCasting.canSustainSingle(player) || !player.m_6084_() || player.m_5833_()
                || player.m_20159_() || !player.m_36326_() || SpaceTravel.active(player)
                || ConstructNetwork.modal(player) || PhysicsGrab.held(player) != null) {
            SpaceTravel.message(player, "Ringless construction needs your earned Green ability and 100% Will.");
            return false;
        }
        ServerLevel level = player.m_284548_();
        long time = level.m_46467_();
        if (time < player.getPersistentData().m_128454_("LanternsProjectNext")) return false;
        BlockHitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(12)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) { SpaceTravel.message(player, "Point at a surface within 12 blocks to form one energy block."); return false; }
        // The block is formed in the cell next to the face that was hit, not in the hit block.
        BlockPos target = hit.m_82425_().m_121945_(hit.m_82434_());
        if (!level.m_46739_(target) || !level.m_6857_().m_61937_(target)
                || level.m_7726_().m_7131_(target.m_123341_() >> 4, target.m_123343_() >> 4) == null
                || !level.m_46859_(target) || !level.m_7966_(player, target)
                || player.f_8924_.m_7762_(level, target, player)
                || !level.m_45933_(null, new AABB(target)).isEmpty()) {
            SpaceTravel.message(player, "One energy block needs clear, loaded, buildable space.");
            return false;
        }
        // Registered in the journal without a ring id, before placement, so a refusal leaves the
        // world unchanged.
        UUID group = ProjectionLifetime.create(level, player.m_20148_(), null, time + 2400L,
                List.of(target), true);
        if (group == null) {
            SpaceTravel.message(player, "Projection journal is full. Dismiss an older construct first.");
            return false;
        }
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, target);
        // Placement failure and a cancelled place event both restore the snapshot and drop the
        // journal entry.
        if (!level.m_46597_(target, LanternContent.CONSTRUCT.get().m_49966_())
                || ForgeEventFactory.onBlockPlace(player, snapshot, hit.m_82434_())) {
            snapshot.restore(true, false);
            ProjectionLifetime.forget(level, group);
            SpaceTravel.message(player, "Building is disallowed here; no block was formed.");
            return false;
        }
        if (level.m_7702_(target) instanceof LanternContent.ConstructData data) {
            // Uses the default green hue and glow 70, matching glow()'s default, with a single
            // full-size piece.
            data.configure(player.m_20148_(), time + 2400L,
                    LanternPalette.energy(LanternPalette.GREEN.defaultHue()), 70,
                    List.of(new ConstructPattern.Piece(0, 0, 0, 8, 8, 8)));
            data.group = group;
            data.m_6596_();
            level.m_7260_(target, data.m_58900_(), data.m_58900_(), 3);
        }
        level.m_186460_(target, LanternContent.CONSTRUCT.get(), 20);
        player.getPersistentData().m_128356_("LanternsProjectNext", time + 20);
        SpaceTravel.message(player, "One energy block formed. Maintaining it requires 100% Will.");
        return true;
    }

    private GreenLantern() {}
}
