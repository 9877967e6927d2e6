/*
 * Keeps at most one floating construct per player, in a map keyed by the player's UUID that pairs
 * the spawned ConstructActor with its ring id and an expiry tick. summon pays charge, spawns the
 * actor and replaces any previous entry. use reacts to the ability key by firing, grabbing or
 * queueing blocks to mine. tick moves the actor beside the player, dismisses it when its ring,
 * level or charge is gone, and breaks one queued block every other tick. dismiss is the only place
 * entries leave the map.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;

/** Owns the disposable floating construct of each player. */
public final class ActiveConstructs {
    /**
     * mining holds block positions still to break, and impact is the earliest tick for the first
     * break. target is the struck point the actor hovers near while mining, and aimHoldUntil
     * freezes the actor while the player aims at it.
     */
    private static final class Active {
        final ConstructActor entity; final UUID ring; final long expiry;
        final ArrayDeque<BlockPos> mining = new ArrayDeque<>(); long impact; long aimHoldUntil; Vec3 target;
        Active(ConstructActor entity, UUID ring, long expiry) {
            this.entity = entity; this.ring = ring; this.expiry = expiry;
        }
    }
    private static final Map<UUID, Active> active = new HashMap<>();

    public static ConstructActor actor(ServerPlayer p) {
        Active a = active.get(p.m_20148_());
        return a == null ? null : a.entity;
    }

    public static boolean summon(ServerPlayer p) { return summon(p, 0); }

    public static boolean summon(ServerPlayer p, int turn) {
        ItemStack stack = GreenLantern.ring(p);
        if (stack.m_41619_() || !p.m_6084_() || p.m_5833_() || SpaceTravel.active(p)) return false;
        int[] pattern;
        try {
            // A stored pattern that ConstructPattern.validate rejects makes summon fail silently,
            // before any charge is spent.
            pattern = ConstructPattern.validate(stack.m_41784_().m_128465_("Pattern"));
        } catch (IllegalArgumentException invalid) { return false; }
        if (pattern.length == 0) {
            SpaceTravel.message(p, "Draw a shape or use a template in the workshop first.");
            return false;
        }
        // Thirty charge is taken before spawning and is given back below, capped at
        // GreenLantern.CAPACITY, if the level refuses the entity.
        if (!GreenLantern.spend(stack, 30)) {
            SpaceTravel.message(p, "The ring needs charging.");
            return false;
        }
        // Make sure the ring has an id the construct can be tied to.
        CompoundTag ringData = stack.m_41784_();
        if (!ringData.m_128403_("RingId")) ringData.m_128362_("RingId", UUID.randomUUID());
        ConstructActor actor = ((EntityType<ConstructActor>) LanternContent.ACTOR.get()).m_20615_(p.m_9236_());
        // The design tag drives the actor's behaviour: in use, Behavior 4 fires bolts, 2 grabs,
        // and other values mine. Emitter falls back to -1 when the ring has none.
        CompoundTag design = new CompoundTag();
        design.m_128385_("Pattern", pattern); design.m_128405_("Scale", ConstructPattern.scale(ringData));
        design.m_128405_("Color", GreenLantern.color(stack));
        design.m_128405_("Behavior", ringData.m_128451_("Behavior"));
        design.m_128405_("Owner", p.m_19879_());
        design.m_128405_("Emitter", ringData.m_128441_("Emitter") ? ringData.m_128451_("Emitter") : -1);
        design.m_128405_("Turn", turn); actor.design(design);
        Vec3 start = ConstructActor.followPosition(p, design);
        actor.m_7678_(start.f_82479_, start.f_82480_, start.f_82481_, p.m_146908_(), p.m_146909_());
        if (!p.m_284548_().m_7967_(actor)) {
            ringData.m_128405_("Charge", Math.min(GreenLantern.CAPACITY, GreenLantern.charge(stack) + 30));
            return false;
        }
        // The old construct is dismissed only after the new one has spawned, and before the put,
        // because dismiss removes by player id and would otherwise discard the new entry. The
        // entry expires 12,000 ticks after summoning.
        dismiss(p); active.put(p.m_20148_(),
            new Active(actor, ringData.m_128342_("RingId"), p.m_9236_().m_46467_() + 12_000));
        LanternFlight.markUsed(p, 30);
        SpaceTravel.message(p, ringData.m_128451_("Behavior") == 1 ? "Pickaxe ready · X or left-click swings · Shift+C dismisses"
            : ringData.m_128451_("Behavior") == 4 ? "Blaster ready · left-click fires from the emitter"
                : "Construct hand ready · X grabs/releases the aimed mob or item");
        return true;
    }

    public static void dismiss(ServerPlayer p) {
        Active removed = active.remove(p.m_20148_());
        if (removed != null) {
            // A construct with Behavior 2 also lets go of what it held.
            if (removed.entity.design().m_128451_("Behavior") == 2)
                GreenLantern.release(p);
            removed.entity.m_146870_();
        }
    }

    public static void use(ServerPlayer p) {
        Active active = ActiveConstructs.active.get(p.m_20148_());
        if (active == null || SpaceTravel.active(p) || !p.m_6084_()) return;
        long time = p.m_9236_().m_46467_();
        // Behavior 4 can act every 8 ticks and other constructs every 16, counted from the actor's
        // last swing, so a swing at tick 100 allows the next hand action at tick 116. Nothing
        // happens while blocks are still queued.
        int cooldown = active.entity.design().m_128451_("Behavior") == 4 ? 8 : 16;
        if (time - active.entity.swingTime() < cooldown
            || !active.mining.isEmpty()) return;
        if (active.entity.design().m_128451_("Behavior") == 4) {
            // The bolt leaves from the design's Emitter cell, and the swing that restarts the
            // cooldown happens only if a bolt was fired.
            if (EnergyBolt.fire(p, active.entity.cellPoint(active.entity.design().m_128451_("Emitter")), active.ring))
                active.entity.swing();
            return;
        }
        active.entity.swing(); LanternFlight.markUsed(p, 24);
        if (active.entity.design().m_128451_("Behavior") == 2) {
            if (PhysicsGrab.held(p) != null) PhysicsGrab.release(p);
            else GreenLantern.grab(p);
            return;
        }
        // Mining casts a 12-block ray from the eye along the look and stops unless it meets a
        // block; the first break then waits 7 ticks.
        BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(p.m_146892_(),
            p.m_146892_().m_82549_(p.m_20154_().m_82490_(12)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return;
        active.target = hit.m_82450_(); active.impact = time + 7;
        double block = ConstructPattern.SCALES[ConstructPattern.scaleIndex(active.entity.design().m_128451_("Scale"))];
        // The low four bits of each cell hold its column, so this loop measures the construct's
        // width. Columns 2 to 4 at a scale of 1 block give 3 blocks and a 3x3 dig, while the same
        // columns at 0.5 give 1.5 and a single block.
        int low = 16, high = 0;
        for (int cell : active.entity.design().m_128465_("Pattern")) {
            low = Math.min(low, cell & 15); high = Math.max(high, cell & 15);
        }
        // Constructs at least three blocks wide dig a 3x3 area instead of a single block.
        int radius = (high - low + 1) * block >= 3 ? 1 : 0;
        BlockPos origin = hit.m_82425_(); Direction.Axis normal = hit.m_82434_().m_122434_();
        // The square lies in the plane of the struck face: it spreads along x and z for a face on
        // the Y axis, along y and z for one on the X axis, and otherwise along x and y.
        for (int u = -radius; u <= radius; u++) for (int v = -radius; v <= radius; v++)
            active.mining.add(normal == Direction.Axis.Y ? origin.m_7918_(u, 0, v)
                : normal == Direction.Axis.X ? origin.m_7918_(0, u, v) : origin.m_7918_(u, v, 0));
    }

    public static void tick(ServerPlayer p) {
        Active active = ActiveConstructs.active.get(p.m_20148_());
        if (active == null) return;
        // The ring is looked up by the stored ring id each tick. The construct is dismissed when
        // that ring is not found, the player fails the m_6084_ check, starts a crossing or is in
        // another level than the actor, the actor's m_213877_ check holds, the expiry passes, or
        // the ring's charge reaches 0.
        ItemStack stack = BackupService.heldRingFor(p, active.ring);
        long now = p.m_9236_().m_46467_();
        if (stack.m_41619_() || !p.m_6084_() || SpaceTravel.crossing(p) || active.entity.m_9236_() != p.m_9236_() || active.entity.m_213877_()
            || now > active.expiry || GreenLantern.charge(stack) == 0) { dismiss(p); return; }
        // right is the look turned a quarter around the vertical with no height. The default spot
        // is 3.5 blocks ahead and 1.3 along right, raised by 1.2 or by half the construct's height
        // plus 0.4 if that is larger. For example, rows 0 to 3 at a 0.5 scale give a height of 2
        // and a lift of 1.4.
        Vec3 look = p.m_20154_(); Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
        int lowY = 16, highY = 0;
        for (int cell : active.entity.design().m_128465_("Pattern")) { lowY = Math.min(lowY, cell >> 4 & 15); highY = Math.max(highY, cell >> 4 & 15); }
        double sculptureHeight = (highY - lowY + 1) * ConstructPattern.SCALES[ConstructPattern.scaleIndex(active.entity.design().m_128451_("Scale"))];
        Vec3 headPosition = p.m_20182_().m_82549_(look.m_82490_(3.5)).m_82549_(right.m_82490_(1.3))
            .m_82520_(0, Math.max(1.2, sculptureHeight * 0.5 + 0.4), 0);
        Entity held = GreenLantern.held(p);
        // A construct with Behavior 2 holding an entity moves to that entity's mid-height; a
        // mining construct sits 1.1 blocks back from the struck point toward the player.
        if (active.entity.design().m_128451_("Behavior") == 2 && held != null)
            headPosition = held.m_20182_().m_82520_(0, held.m_20206_() * 0.5, 0);
        else if (!active.mining.isEmpty() && active.target != null) headPosition = active.target.m_82549_(look.m_82490_(-1.1));
        // When nothing is held or mined, the 18-block look ray hits the construct and
        // ProjectionDismissal.aim picks it, the actor keeps its current position and rotation. The
        // hold resets to 0 on the first tick this stops being true, so the freeze lasts only while
        // aimed.
        if (held == null && active.mining.isEmpty()
            && active.entity.projectionClip(p.m_146892_(), p.m_146892_().m_82549_(look.m_82490_(18))).isPresent()
            && ProjectionDismissal.aim(p).entity() == active.entity) active.aimHoldUntil = now + 6;
        else active.aimHoldUntil = 0;
        if (now < active.aimHoldUntil) headPosition = active.entity.m_20182_();
        active.entity.m_7678_(headPosition.f_82479_, headPosition.f_82480_, headPosition.f_82481_,
            now < active.aimHoldUntil ? active.entity.m_146908_() : p.m_146908_(),
            now < active.aimHoldUntil ? active.entity.m_146909_() : p.m_146909_());
        // Once impact is reached, one queued block is taken on every even tick. It is removed
        // before the checks, so a refused position is dropped rather than retried.
        if (!active.mining.isEmpty() && now >= active.impact && now % 2 == 0) {
            BlockPos pos = active.mining.removeFirst(); ServerLevel level = p.m_284548_();
            if (!p.m_36326_() || !level.m_46805_(pos)
                || p.m_20238_(pos.m_252807_()) > 196 || !level.m_7966_(p, pos)
                || !level.m_6857_().m_61937_(pos)) return;
            BlockState state = level.m_8055_(pos); float hardness = state.m_60800_(level, pos);
            // The activated hand must obey the world, protection and hardness constraints before spending charge.
            if (state.m_60795_() || hardness < 0 || hardness > 50 || state.m_60819_().m_76170_()) return;
            // Cost grows with hardness: hardness 1.5 costs 10 + 6 = 16 charge, and the 50 ceiling
            // costs 210. Too little charge clears the whole queue.
            int cost = 10 + (int) (hardness * 4);
            if (GreenLantern.charge(stack) < cost) { active.mining.clear(); return; }
            // A negative result from the break event skips the block. The block entity is read
            // before removal so drops can still use it, and charge is spent only after removal
            // succeeds.
            int xp = ForgeHooks.onBlockBreakEvent(level, p.f_8941_.m_9290_(), p, pos);
            if (xp < 0) return; BlockEntity blockEntity = level.m_7702_(pos);
            if (!level.m_46953_(pos, false, p)) return;
            GreenLantern.spend(stack, cost);
            ItemStack tool = new ItemStack(Items.f_42390_);
            // Drops only when the block needs no tool or the stand-in tool can harvest it.
            if (!state.m_60834_() || tool.m_41735_(state)) Block.m_49881_(state, level, pos, blockEntity, p, tool);
            if (xp > 0) state.m_60734_().m_49805_(level, pos, xp);
            LanternFlight.markUsed(p, 20);
        }
    }
}
