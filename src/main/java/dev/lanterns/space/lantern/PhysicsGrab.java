/*
 * Lets a player hold, suspend, pull, rotate, release and throw nearby living or item entities,
 * keeping every hold in one static map keyed by the held entity's UUID. grab picks the closest
 * suitable entity on the look line, saves its gravity and AI flags in the entity's persistent
 * data, turns both off and registers a Grip. tick, called per player, then either drags the held
 * entity toward a point in front of the eyes or pins a suspended one at its anchor, spending ring
 * charge as it goes. Player releases, launches and tick's break checks all end in remove, which
 * drops the entry, restores the saved flags and tells the client; level events also restore
 * entities on load and unload.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.corps.world.CorpsWorlds;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class PhysicsGrab
{
    /**
     * Key of the saved-flags compound in the entity's persistent data; restore acts only when it
     * is present, so an entity saved while held gets its flags back on the next load.
     */
    private static final String JOURNAL = "LanternsManipulationV1";
    /**
     * Shared by all players and keyed by the held entity's UUID, so an entity has at most one grip
     * while a player may own several (one moving, others frozen).
     */
    private static final Map<UUID, Grip> grips = new HashMap<>();

    /**
     * Per-target hold state: frozen targets are pinned at anchor, velocity carries between ticks
     * into DragController, distance is the hold range from the eye, and pullUntil is the game time
     * until which tick shortens that range.
     */
    private static final class Grip
    {
        final UUID owner;
        final UUID ring;
        final Entity entity;
        final long expires;
        boolean frozen;
        Vec3 anchor;
        Vec3 velocity = Vec3.ZERO;
        float yaw;
        float pitch;
        double distance = 6D;
        long pullUntil;

        Grip(ServerPlayer player, Entity entity)
        {
            this.owner = player.getUUID();
            // Ties the grip to this ring's RingId so tick can look up that same ring each tick and
            // drop the grip once it is no longer held.
            this.ring = GreenLantern.ring(player).getOrCreateTag().getUUID("RingId");
            this.entity = entity;
            // A hold lasts 6000 game ticks, after which tick removes it.
            this.expires = player.level().getGameTime() + 6000L;
            this.yaw = entity.getYRot();
        }
    }

    public static Entity held(ServerPlayer player)
    {
        Grip grip = active(player);
        return grip == null ? null : grip.entity;
    }

    /**
     * grab only creates or unfreezes a grip when this returns null, so this is the player's single
     * moving target.
     */
    private static Grip active(ServerPlayer player)
    {
        return grips.values().stream()
                .filter(grip -> grip.owner.equals(player.getUUID()) && !grip.frozen)
                .findFirst().orElse(null);
    }

    /**
     * Casts up to 18 blocks to the first solid block, gathers entities in that box grown by 2,
     * keeps alive non-player living or item entities with no corps role, not riding or ridden and
     * at most 6 by 6, then keeps those whose box grown by 0.3 crosses the ray and returns the one
     * nearest the player.
     */
    private static Entity aimed(ServerPlayer player)
    {
        Vec3 eye = player.getEyePosition();
        BlockHitResult block = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(18)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return player.level().getEntities(player, new AABB(eye, block.getLocation()).inflate(2),
                        entity -> entity.isAlive() && !(entity instanceof Player) && CorpsWorlds.role(entity).isEmpty()
                                && !entity.isVehicle() && !entity.isPassenger() && entity.getBbWidth() <= 6
                                && entity.getBbHeight() <= 6
                                && (entity instanceof LivingEntity || entity instanceof ItemEntity)).stream()
                .filter(entity -> entity.getBoundingBox().inflate(0.3).clip(eye, block.getLocation()).isPresent())
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player))).orElse(null);
    }

    public static void grab(ServerPlayer player)
    {
        if (active(player) != null) return;
        // Fails silently when a target is already held or the ring has under 5 charge.
        if (!player.isAlive() || player.isSpectator() || player.isPassenger()
                || SpaceTravel.active(player)
                || GreenLantern.charge(GreenLantern.ring(player)) < 5)
        {
            return;
        }

        ConstructLibrary.ensure(GreenLantern.ring(player));
        Entity target = aimed(player);
        if (target == null) return;
        // A grip already on the target belongs either to this player, and is then frozen since no
        // active grip exists, so it is picked up again at a distance clamped to 2..12; or to
        // someone else, and is left alone.
        Grip existing = grips.get(target.getUUID());
        if (existing != null)
        {
            if (existing.owner.equals(player.getUUID()))
            {
                player.stopUsingItem();
                existing.frozen = false;
                existing.velocity = Vec3.ZERO;
                existing.distance = Math.min(12F,
                        Math.max(2F, player.distanceTo(target)));
                notify(player, existing, false);
            }
            return;
        }
        // Caps 128 grips across the server and 8 per owner, frozen ones included.
        if (grips.size() >= 128
                || grips.values().stream().filter(grip -> grip.owner.equals(player.getUUID())).count()
                >= 8L)
        {
            SpaceTravel.message(player, "Release a suspended target first (8 per Lantern).");
            return;
        }

        // Flags are saved before being overwritten so restore can put them back; NoAI is saved as
        // false for non-mobs.
        CompoundTag journal = new CompoundTag();
        journal.putBoolean("NoGravity", target.isNoGravity());
        journal.putBoolean("NoAI", target instanceof Mob mob && mob.isNoAi());
        target.getPersistentData().put(JOURNAL, journal);
        target.setNoGravity(true);
        if (target instanceof Mob mob)
        {
            mob.setNoAi(true);
            mob.getNavigation().stop();
        }

        Grip grip = new Grip(player, target);
        // Starting hold distance is eye to target center clamped to 2.4..12, so a target 15 blocks
        // away is held at 12.
        grip.distance = Math.min(12D, Math.max(2.4D, player.getEyePosition()
                .distanceTo(target.getBoundingBox().getCenter())));
        grips.put(target.getUUID(), grip);
        player.stopUsingItem();
        notify(player, grip, false);
        LanternFlight.markUsed(player, 30);
    }

    public static void pull(ServerPlayer player)
    {
        pull(player, true);
    }

    public static void pull(ServerPlayer player, boolean active)
    {
        Grip grip = active(player);
        // A pull lasts only 4 ticks past each call, so the caller must keep sending it; passing
        // false ends it at once.
        if (grip != null) grip.pullUntil = active ? player.level().getGameTime() + 4 : 0;
    }

    public static void rotate(ServerPlayer player, float yaw, float pitch)
    {
        if (!Float.isFinite(yaw) || !Float.isFinite(pitch)) return;
        Grip grip = active(player);
        if (grip == null) return;
        // Each call turns by at most 30 degrees per axis; yaw wraps, so 170 plus 30 gives -160,
        // while pitch stays within -85..85 and is only sent to the client, since tick sets the
        // entity's own pitch to 0.
        grip.yaw = Mth.wrapDegrees(grip.yaw + Mth.clamp(yaw, -30F, 30F));
        grip.pitch = Mth.clamp(grip.pitch + Mth.clamp(pitch, -30F, 30F), -85F, 85F);
        notify(player, grip, false);
    }

    /**
     * A held moving target is frozen first; only when none exists does this release an aimed
     * target the player owns.
     */
    public static void suspend(ServerPlayer player)
    {
        if (suspendHeld(player)) return;
        Entity target = aimed(player);
        if (target != null) releaseAimed(player, target);
    }

    public static boolean hasGrip(Entity entity)
    {
        return grips.containsKey(entity.getUUID());
    }

    public static boolean suspendHeld(ServerPlayer player)
    {
        Grip grip = active(player);
        if (grip == null) return false;
        grip.frozen = true;
        // tick moves the entity back to this point every tick while frozen.
        grip.anchor = grip.entity.position();
        grip.velocity = Vec3.ZERO;
        grip.entity.setDeltaMovement(Vec3.ZERO);
        notify(player, grip, false);
        SpaceTravel.message(player, "Target suspended. Aim at it and use release to let it go.");
        return true;
    }

    public static boolean releaseAimed(ServerPlayer player, Entity target)
    {
        Grip grip = grips.get(target.getUUID());
        // Only the owner can release a grip.
        if (grip == null || !grip.owner.equals(player.getUUID())) return false;
        remove(player, grip);
        return true;
    }

    public static void launch(ServerPlayer player)
    {
        Grip grip = active(player);
        if (grip == null) return;
        Entity entity = grip.entity;
        // remove runs before the throw because restore zeroes the entity's motion; the order
        // reversed would cancel the launch of 2.8 blocks per tick plus a 0.15 lift.
        remove(player, grip);
        entity.setDeltaMovement(player.getLookAngle().scale(2.8D).add(0, 0.15D, 0));
        entity.hurtMarked = true;
        LanternFlight.markUsed(player, 20);
    }

    public static void release(ServerPlayer player)
    {
        Grip grip = active(player);
        if (grip != null) remove(player, grip);
    }

    public static void clear(ServerPlayer player)
    {
        // Iterates a copy because remove deletes from the map.
        for (Grip grip : new ArrayList<>(grips.values()))
            if (grip.owner.equals(player.getUUID())) remove(player, grip);
    }

    /**
     * Does nothing without the saved compound, so calling it on an entity never grabbed has no
     * effect; otherwise puts the flags back, deletes the compound and stops the entity.
     */
    private static void restore(Entity entity)
    {
        CompoundTag data = entity.getPersistentData();
        if (!data.contains(JOURNAL)) return;
        CompoundTag journal = data.getCompound(JOURNAL);
        entity.setNoGravity(journal.getBoolean("NoGravity"));
        if (entity instanceof Mob mob) mob.setNoAi(journal.getBoolean("NoAI"));
        data.remove(JOURNAL);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hurtMarked = true;
    }

    private static void remove(ServerPlayer player, Grip grip)
    {
        grips.remove(grip.entity.getUUID());
        restore(grip.entity);
        notify(player, grip, true);
    }

    private static void notify(ServerPlayer player, Grip grip, boolean removed)
    {
        ConstructNetwork.grip(player, new ConstructNetwork.Grip(player.getId(), grip.entity.getId(),
                grip.yaw, grip.pitch, grip.frozen, removed));
    }

    /**
     * Iterates a copy because grips may be removed mid-loop; only grips owned by this player are
     * processed.
     */
    public static void tick(ServerPlayer player)
    {
        for (Grip grip : new ArrayList<>(grips.values()))
        {
            if (!grip.owner.equals(player.getUUID())) continue;
            // Empty when the player no longer holds the ring bound to this grip, which the next
            // check turns into a removal.
            ItemStack ring = BackupService.heldRingFor(player, grip.ring);
            long now = player.level().getGameTime();
            Entity entity = grip.entity;
            // Any of these ends the hold: dead or spectating holder, missing or empty ring,
            // travel, dead, removed, mounted or cross-level target, unloaded chunk, more than 64
            // blocks apart, or expiry.
            if (!player.isAlive() || player.isSpectator() || ring.isEmpty()
                    || GreenLantern.charge(ring) < 1 || SpaceTravel.active(player)
                    || !entity.isAlive() || entity.isRemoved() || entity.level() != player.level()
                    || entity.isPassenger() || entity.isVehicle()
                    || !player.level().hasChunkAt(entity.blockPosition())
                    || entity.distanceToSqr(player) > 64 * 64 || now >= grip.expires)
            {
                remove(player, grip);
                continue;
            }

            if (!grip.frozen)
            {
                // Pulling shortens the range by 0.2 per tick down to 1.25 plus 0.7 times the
                // width; a 0.6-wide target stops at 1.67.
                if (now < grip.pullUntil)
                    grip.distance = Math.max(1.25 + entity.getBbWidth() * 0.7, grip.distance - 0.2);
                Vec3 eye = player.getEyePosition();
                Vec3 desired = eye.add(player.getLookAngle().scale(grip.distance));
                BlockHitResult clip = player.level().clip(new ClipContext(eye, desired,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                // When a block lies between the eye and the hold point, the target aims for the
                // hit point backed off toward the player by the larger of 0.7 and 0.6 times the
                // width.
                if (clip.getType() != HitResult.Type.MISS)
                    desired = clip.getLocation().subtract(player.getLookAngle().scale(
                            Math.max(0.7, entity.getBbWidth() * 0.6)));
                // Measured from the entity's mid-height, so the hold point is its center rather
                // than its feet.
                Vec3 delta = desired.subtract(entity.position().add(0, entity.getBbHeight() * 0.5, 0));
                grip.velocity = DragController.step(grip.velocity, delta);

                Vec3 previous = entity.position();
                // Splits the move into substeps of at most 0.25 blocks so fast motion cannot pass
                // through thin blocks; a speed of 1.1 gives 5 steps of 0.22.
                int steps = Math.max(1, (int) Math.ceil(grip.velocity.length() / 0.25));
                Vec3 step = grip.velocity.scale(1D / steps);
                for (int index = 0; index < steps; index++)
                {
                    AABB query = entity.getBoundingBox().move(step).inflate(0.02);
                    // Stops the remaining substeps if the next one would touch an unloaded chunk,
                    // leave the world border or cross the build limits.
                    if (!player.level().hasChunksAt(BlockPos.containing(query.minX, query.minY, query.minZ),
                            BlockPos.containing(query.maxX, query.maxY, query.maxZ))
                            || !player.level().getWorldBorder().isWithinBounds(query)
                            || query.minY < player.level().getMinBuildHeight()
                            || query.maxY >= player.level().getMaxBuildHeight()) break;
                    // The holder's box grown by 0.15 is added as an obstacle so the target cannot
                    // be shoved into the player.
                    Vec3 allowed = Entity.collideBoundingBox(entity, step, entity.getBoundingBox(),
                            player.level(), List.of(Shapes.create(player.getBoundingBox().inflate(0.15))));
                    entity.move(MoverType.SELF, allowed);
                }
                // Velocity becomes the distance actually moved, so collisions bleed off speed
                // before the next DragController step.
                grip.velocity = entity.position().subtract(previous);
                // Clears vanilla motion so the entity's own physics adds nothing on top of the
                // drag.
                entity.setDeltaMovement(Vec3.ZERO);
            }
            else
            {
                entity.moveTo(grip.anchor);
                entity.setDeltaMovement(Vec3.ZERO);
            }
            entity.setYRot(grip.yaw);
            entity.setXRot(0);
            if (entity instanceof LivingEntity living)
            {
                living.yBodyRot = grip.yaw;
                living.yHeadRot = grip.yaw;
            }
            // Reset each tick so the target takes no fall damage when released.
            entity.fallDistance = 0;
            if (!grip.frozen || player.tickCount % 10 == 0) entity.hasImpulse = true;
            entity.hurtMarked = true;
            // Client updates go out every 2 ticks while moving and every 10 while frozen.
            if (player.tickCount % (grip.frozen ? 10 : 2) == 0) notify(player, grip, false);
            // Every 20 ticks a moving hold costs 5 charge and a frozen one 2.
            if (player.tickCount % 20 == 0)
                GreenLantern.spend(ring, grip.frozen ? 2 : 5);
            LanternFlight.markUsed(player, 10);
        }
    }

    @SubscribeEvent
    public static void loaded(EntityJoinLevelEvent event)
    {
        // Restores any entity that joins with a saved compound left behind.
        if (!event.getLevel().isClientSide()) restore(event.getEntity());
    }

    @SubscribeEvent
    public static void unloaded(EntityLeaveLevelEvent event)
    {
        if (!event.getLevel().isClientSide())
        {
            // A target leaving the level loses its grip and gets its flags back; the server-stop
            // handler below only empties the map, leaving any saved compounds to be restored on
            // the next join.
            grips.remove(event.getEntity().getUUID());
            restore(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event)
    {
        grips.clear();
    }
}
