/*
 * Handles a player's release input: a held moving target is suspended first, otherwise whatever
 * the player aims at within 18 blocks is dismissed if the player owns it. aim casts a ray against
 * block outlines and picks the nearest entity crossing it before the block, using a
 * ConstructActor's own projectionClip where present. aimed then dispatches on the entity's type
 * or, with no entity, on the block's construct data or energy-circuit ownership. It returns true
 * whenever the input was handled, a refusal message included, and false only when nothing relevant
 * was hit, which act turns into a hint.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;
import dev.lanterns.space.lantern.backup.DigitalEcho;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class ProjectionDismissal
{
    public static final double RANGE = 18D;

    public static void act(ServerPlayer player)
    {
        if (!canAct(player)) return;
        if (PhysicsGrab.suspendHeld(player)) return;
        if (!aimed(player))
            SpaceTravel.message(player, "Aim at your projection or suspended target within " + (int) RANGE + " blocks.");
    }

    private static boolean canAct(ServerPlayer player)
    {
        return player.isAlive() && !player.isSpectator()
                && !ConstructNetwork.modal(player)
                && !SpaceTravel.active(player);
    }

    public static boolean aimed(ServerPlayer player)
    {
        // Reports travel as handled with its own message; act never gets here during travel
        // because canAct already fails.
        if (SpaceTravel.active(player) && !ConstructNetwork.modal(player))
        {
            SpaceTravel.message(player, "Finish or cancel travel before releasing a projection or changing flight.");
            return true;
        }
        // True so a caller that fails canAct shows no further hint.
        if (!canAct(player)) return true;
        Aim aim = aim(player);
        Entity entity = aim.entity();
        BlockHitResult block = aim.block();

        if (entity != null)
        {
            // A hit entity of a kind that cannot be dismissed returns false without looking at the
            // block behind it.
            if (!candidate(entity)) return false;
            boolean acted = false;
            // Checks run in order and the first matching owned kind acts; a grip wins over the
            // type checks, and a candidate whose owner test fails gets the other-Lantern message.
            if (PhysicsGrab.hasGrip(entity)) acted = PhysicsGrab.releaseAimed(player, entity);
            else if (entity instanceof FloatingTool tool && tool.ownedBy(player))
            {
                tool.dismiss(player);
                acted = true;
            }
            else if (entity instanceof ConstructVehicle vehicle && vehicle.ownedBy(player))
            {
                ConstructVehicle.dismiss(player);
                acted = true;
            }
            else if (entity instanceof ConstructActor && ActiveConstructs.actor(player) == entity)
            {
                ActiveConstructs.dismiss(player);
                acted = true;
            }
            else if (entity instanceof DigitalEcho echo && BackupService.canDismiss(player, echo))
            {
                BackupService.dismiss(echo.ringId);
                acted = true;
            }
            else if (entity instanceof EnergyTnt tnt && tnt.projectionOwnedBy(player))
            {
                tnt.dismissProjection(player);
                acted = true;
            }
            else if (entity instanceof Projectile projectile && projectile.getOwner() == player)
            {
                entity.discard();
                acted = true;
            }
            SpaceTravel.message(player, acted
                    ? "Projection released."
                    : "That projection belongs to another Lantern.");
            return true;
        }

        if (block.getType() != HitResult.Type.BLOCK) return false;
        BlockPos pos = block.getBlockPos();
        // Construct blocks: another owner is refused, a grouped block cancels its whole group, and
        // a block with no group is removed on its own.
        if (player.level().getBlockEntity(pos) instanceof LanternContent.ConstructData data)
        {
            if (!player.getUUID().equals(data.owner))
                SpaceTravel.message(player, "That projection belongs to another Lantern.");
            else if (data.group != null)
            {
                boolean ended = ProjectionLifetime.cancel(player, data.group);
                SpaceTravel.message(player, ended ? "Construct group dismissed." : "That projection has already ended.");
            }
            else
            {
                player.level().removeBlock(pos, false);
                SpaceTravel.message(player, "Legacy projection block dismissed.");
            }
            return true;
        }
        // Blocks the player does not own as circuit loot fall through as not handled.
        if (!EnergyCircuits.ownsLoot(player.serverLevel(), pos, player.level().getBlockState(pos))) return false;
        boolean cancelled = EnergyCircuits.dismissAt(player, pos);
        SpaceTravel.message(player, cancelled
                ? "Construct group dismissed."
                : "That projection belongs to another Lantern.");
        return true;
    }

    /**
     * entity is null when nothing is hit; block is always set and may be a miss.
     */
    public record Aim(Entity entity, BlockHitResult block) {}

    public static Aim aim(ServerPlayer player)
    {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(RANGE));
        BlockHitResult block = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Entity hit = null;
        // Squared distance to the block hit acts as the bound, so only entities in front of the
        // block can win.
        double distance = eye.distanceToSqr(block.getLocation());
        AABB volume = new AABB(eye, block.getLocation()).inflate(0.3);
        // The wide query lets ConstructActors be found even when their box misses the ray's box;
        // every other candidate must still intersect it.
        for (Entity candidate : player.level().getEntities(player, volume.inflate(40),
                candidate -> candidate.isAlive() && !candidate.isRemoved()
                        && !(candidate instanceof PartEntity<?>)
                        && (candidate.isPickable() || candidate(candidate))
                        && (candidate instanceof ConstructActor
                                || candidate.getBoundingBox().intersects(volume))))
        {
            Optional<Vec3> clipped = candidate instanceof ConstructActor actor
                    ? actor.projectionClip(eye, block.getLocation())
                    : candidate.getBoundingBox().inflate(0.15).clip(eye, block.getLocation());
            if (clipped.isEmpty()) continue;
            double entityDistance = eye.distanceToSqr(clipped.get());
            // On an exact distance tie the lower entity id wins, so the pick does not depend on
            // iteration order.
            if (entityDistance < distance || entityDistance == distance && hit != null
                    && candidate.getId() < hit.getId())
            {
                hit = candidate;
                distance = entityDistance;
            }
        }
        return new Aim(hit, block);
    }

    /**
     * Kinds that aimed knows how to dismiss; any held target counts regardless of type.
     */
    private static boolean candidate(Entity entity)
    {
        return PhysicsGrab.hasGrip(entity) || entity instanceof FloatingTool
                || entity instanceof ConstructActor
                || entity instanceof DigitalEcho
                || entity instanceof EnergyTnt
                || entity instanceof EnergyArrow || entity instanceof EnergyBolt;
    }

    private ProjectionDismissal() {}
}
