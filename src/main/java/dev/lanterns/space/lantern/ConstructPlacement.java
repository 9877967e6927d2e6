/*
 * Works out where a construct definition would sit and whether it fits there. bounds gives the
 * local box for one of three kinds of definition (blueprint, rideable, or baked pattern); origin
 * uses that box to turn the player's look ray into a block origin that rests the shape against the
 * face being aimed at; locallyClear then tests each world block the placed shape would fill.
 */
package dev.lanterns.space.lantern;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Computes placement bounds, origins and clearance for construct definitions. */
public final class ConstructPlacement {

        /** Returns the local bounds of a definition at the given rotation; pattern fragments keep their sub-block extents. */
        public static AABB bounds(CompoundTag def, int rotation) {
                if (ConstructBlueprint.active(def)) {
                        AABB result = null;
                        // Blueprint parts are planned at the BlockPos.f_121853_ origin, and the
                        // result is the union of their unit boxes.
                        for (ConstructBlueprint.Part part : ConstructBlueprint.plan(def, BlockPos.f_121853_, rotation).parts()) {
                                AABB box = new AABB(part.pos()); result = result == null ? box : result.m_82367_(box);
                        }
                        // An empty result falls back to one full block.
                        return result == null ? new AABB(0, 0, 0, 1, 1, 1) : result;
                }
                if (ConstructLibrary.rideable(def)) {
                        // Square footprint centered on the block center: ex[2] = 3 gives x from -1
                        // to 2, and ex[1] gives the height.
                        double[] ex = ConstructVehicle.extent(def); double r = ex[2] * 0.5;
                        return new AABB(0.5 - r, 0, 0.5 - r, 0.5 + r, ex[1], 0.5 + r);
                }
                // bake throws IllegalArgumentException when the pattern breaks its cell or block
                // limits.
                Map<BlockPos, List<ConstructPattern.Piece>> map = ConstructPattern.bake(def.m_128465_("Pattern"), ConstructPattern.scale(def), rotation);
                AABB result = null;
                for (var entry : map.entrySet()) {
                        for (ConstructPattern.Piece piece : entry.getValue()) {
                                // Moves the fragment from block-local eighths to that block's
                                // offset.
                                AABB box = piece.box().m_82338_(entry.getKey());
                                result = result == null ? box : result.m_82367_(box);
                        }
                }
                return result == null ? new AABB(0, 0, 0, 1, 1, 1) : result;
        }

        /** Picks the origin from the face of the targeted block, or a size-dependent point ahead of the player when no block is hit. */
        public static BlockPos origin(Player player, CompoundTag def, int rotation) {
                AABB bounds = bounds(def, rotation);
                Vec3 eye = player.m_146892_();
                // Casts a 20-block ray from the eye against block outlines and ignores fluids.
                BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, eye.m_82549_(player.m_20154_().m_82490_(20)),
                                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
                if (hit.m_6662_() != HitResult.Type.BLOCK) {
                        // Half the larger of the m_82362_ and m_82385_ extents plus 4, kept within
                        // 6..16: an extent of 30 gives 19, clamped to 16, and an extent of 2 gives
                        // 5, raised to 6.
                        double distance = Math.max(6D, Math.min(16D, Math.max(bounds.m_82362_(), bounds.m_82385_()) * 0.5D + 4D));
                        // Shifts the origin down by floor(minY) so the lowest blocks land at the
                        // aimed point.
                        return BlockPos.m_274446_(eye.m_82549_(player.m_20154_().m_82490_(distance))).m_7918_(0, -(int) Math.floor(bounds.f_82289_), 0);
                }
                BlockPos hit0 = hit.m_82425_();
                // These starting values are overwritten on the axis of whichever face was hit.
                int x = hit0.m_123341_(), y = hit0.m_123342_() - (int) Math.floor(bounds.f_82289_), z = hit0.m_123343_();
                switch (hit.m_82434_()) {
                        // The lowest occupied block rests on the face: a hit at y 64 with minY
                        // -0.5 gives origin 66, so blocks at offset -1 land at 65.
                        case UP -> y = hit0.m_123342_() + 1 - (int) Math.floor(bounds.f_82289_);
                        // ceil(maxY) puts the topmost block directly under the hit block: maxY 2
                        // gives origin hit - 2, so offset 1 lands at hit - 1.
                        case DOWN -> y = hit0.m_123342_() - (int) Math.ceil(bounds.f_82292_);
                        case EAST -> x = hit0.m_123341_() + 1 - (int) Math.floor(bounds.f_82288_);
                        case WEST -> x = hit0.m_123341_() - (int) Math.ceil(bounds.f_82291_);
                        case SOUTH -> z = hit0.m_123343_() + 1 - (int) Math.floor(bounds.f_82290_);
                        case NORTH -> z = hit0.m_123343_() - (int) Math.ceil(bounds.f_82293_);
                }
                return new BlockPos(x, y, z);
        }

        /** Checks that every target block is loaded, inside the world border, empty and free of entities. */
        public static boolean locallyClear(Player player, CompoundTag def, BlockPos origin, int rotation) {
                // An invalid definition counts as not clear instead of throwing.
                try { ConstructLibrary.validate(def); } catch (IllegalArgumentException bad) { return false; }
                if (ConstructLibrary.empty(def)) return false;
                if (ConstructBlueprint.active(def))
                        return ConstructBlueprint.previewValid(player, ConstructBlueprint.plan(def, origin, rotation));
                Map<BlockPos, List<ConstructPattern.Piece>> map = ConstructPattern.bake(def.m_128465_("Pattern"), ConstructPattern.scale(def), rotation);
                for (var entry : map.entrySet()) {
                        BlockPos at = origin.m_121955_(entry.getKey());
                        // A single failing block rejects the whole placement.
                        if (!player.m_9236_().m_46805_(at) || !player.m_9236_().m_46739_(at) || !player.m_9236_().m_6857_().m_61937_(at) || !player.m_9236_().m_46859_(at)) return false;
                        // Only the fragment boxes are tested for entities, so an entity in the
                        // empty part of a partly filled block does not block placement.
                        if (entry.getValue().stream().anyMatch(piece -> !player.m_9236_().m_45933_(null, piece.box().m_82338_(at)).isEmpty())) return false;
                }
                return true;
        }
}
