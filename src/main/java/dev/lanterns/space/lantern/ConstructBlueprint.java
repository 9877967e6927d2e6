/*
 * Turns a construct drawing's optional per-cell material entries into real block placements. Each
 * entry packs a cell index, a component index, a quarter turn and a mount face into one int.
 * validate checks the CellMaterials array against the drawn Pattern, state turns one entry into a
 * rotated block state, and plan combines both into a positioned, costed Plan. validationError then
 * checks a Plan against the live world. place ties planning, a 48-block reach check and
 * EnergyCircuits.placeBlueprint together, and reports planning errors to the player.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Validation, preview checks, and placement planning for optional Construct materials. */
public final class ConstructBlueprint {
    public static final int SCHEMA = 1;
    /**
     * The low 23 bits, the width of a packed entry: 12 for the cell, 6 for the component, 2 for
     * the turn and 3 for the face. Any higher bit marks an entry as malformed.
     */
    private static final int MASK = 8388607;

    /**
     * One world block to place; cell records which drawn cell produced it, so both halves of a
     * door share one cell.
     */
    public record Part(BlockPos pos, BlockState state, int cell) {
    }

    /**
     * The parts list is copied into an immutable list, so a Plan cannot be changed through the
     * list it was built from.
     */
    public record Plan(List<Part> parts, int cost) {
        public Plan {
            parts = List.copyOf(parts);
        }
    }

    /**
     * active is false for any Behavior other than 0, even when entries are present.
     */
    public static boolean active(CompoundTag data) {
        return data.m_128451_("Behavior") == 0 && data.m_128465_("CellMaterials").length != 0;
    }

    public static int pack(int cell, int component, int quarterTurn, Direction surface) {
        if (cell < 0 || cell > 4095 || component < 0 || component >= EnergyCircuits.IDS.length
                || component >= 64 || quarterTurn < 0 || quarterTurn > 3 || surface == null) {
            throw new IllegalArgumentException("Invalid blueprint material");
        }
        // Example: cell 5, component 2, turn 1 and face index 1 give 5 | 8192 | 262144 | 1048576 =
        // 1318917. Components must fit six bits as well as the IDS table.
        return cell | component << 12 | quarterTurn << 18 | surface.m_122411_() << 20;
    }

    public static int cell(int entry) {
        return entry & 0xFFF;
    }

    public static int material(int entry) {
        return entry >>> 12 & 63;
    }

    public static int turn(int entry) {
        return entry >>> 18 & 3;
    }

    public static Direction face(int entry) {
        // Reads the three face bits as a direction index; callers that accept stored data first
        // check that the value is at most 5.
        return Direction.m_122376_(entry >>> 20 & 7);
    }

    /**
     * Checks run in this order: an empty array is always allowed, then the schema number, the
     * 512-entry cap, each entry's bits and cell, and finally the one-metre scale rule. The first
     * failure throws IllegalArgumentException with a message meant for the player.
     */
    public static void validate(CompoundTag data) {
        int[] entries = data.m_128465_("CellMaterials");
        if (entries.length == 0) {
            return;
        }
        if (data.m_128451_("BlueprintSchema") != SCHEMA) {
            throw new IllegalArgumentException("Unsupported blueprint material schema");
        }
        if (entries.length > 512) {
            throw new IllegalArgumentException("Blueprint material limit is 512 cells");
        }
        var drawn = new HashSet<Integer>();
        // Entries may only name cells that the Pattern draws; ConstructPattern.validate supplies
        // that set.
        for (int cell : ConstructPattern.validate(data.m_128465_("Pattern"))) {
            drawn.add(cell);
        }
        var seen = new HashSet<Integer>();
        for (int entry : entries) {
            if ((entry & ~MASK) != 0 || material(entry) >= EnergyCircuits.IDS.length
                    || (entry >>> 20 & 7) > 5 || !drawn.contains(cell(entry))
                    || !seen.add(cell(entry))) {
                throw new IllegalArgumentException(
                        "Invalid, duplicate, or undrawn blueprint material");
            }
        }
        // The scale rule applies only while the materials are in use, so a non-zero Behavior may
        // keep entries at any scale.
        if (active(data) && ConstructPattern.scale(data) != 3) {
            throw new IllegalArgumentException("Mixed block builds use one-metre cells");
        }
    }

    /**
     * Linear scan of the stored entries. A cell without an entry gets component 0 mounted on UP,
     * so plan can treat every drawn cell as having a material.
     */
    public static int entry(CompoundTag data, int cell) {
        for (int entry : data.m_128465_("CellMaterials")) {
            if (cell(entry) == cell) {
                return entry;
            }
        }
        return pack(cell, 0, 0, Direction.UP);
    }

    /**
     * Builds the block state for one entry. It starts from the item's default state, sets each
     * property the state has from the mount face, then rotates the whole state by the entry's turn
     * plus worldTurn. Properties are set before rotating so that the rotation also turns the
     * chosen facing.
     */
    public static BlockState state(int entry, int worldTurn) {
        int component = material(entry);
        if ((entry & ~MASK) != 0 || component >= EnergyCircuits.IDS.length
                || (entry >>> 20 & 7) > 5) {
            throw new IllegalArgumentException("Invalid blueprint material");
        }
        if (!(EnergyCircuits.item(component) instanceof BlockItem item)) {
            throw new IllegalArgumentException("Unsupported blueprint component");
        }
        Direction mount = face(entry);
        BlockState state = item.m_40614_().m_49966_();
        // For this block a ceiling mount is rejected, and a horizontal mount swaps in the wall
        // block, whose facing is the mount itself.
        if (state.m_60713_(Blocks.f_50174_)) {
            if (mount == Direction.DOWN) {
                throw new IllegalArgumentException("Redstone torches need a floor or wall mount");
            }
            if (mount.m_122434_().m_122479_()) {
                state = Blocks.f_50123_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61374_, mount);
            }
        }
        // Horizontal mounts face their own direction; floor and ceiling mounts default to north.
        if (state.m_61138_(BlockStateProperties.f_61374_)) {
            Direction facing = mount.m_122434_().m_122479_() ? mount : Direction.NORTH;
            state = state.m_61124_(BlockStateProperties.f_61374_, facing);
        }
        if (state.m_61138_(BlockStateProperties.f_61376_)) {
            // UP, a floor, maps to FLOOR; DOWN, a ceiling, maps to CEILING; the four horizontal
            // faces map to WALL.
            AttachFace face = mount == Direction.UP ? AttachFace.FLOOR
                    : mount == Direction.DOWN ? AttachFace.CEILING : AttachFace.WALL;
            state = state.m_61124_(BlockStateProperties.f_61376_, face);
        }
        if (state.m_61138_(BlockStateProperties.f_61372_)) {
            state = state.m_61124_(BlockStateProperties.f_61372_, mount);
        }
        if (state.m_61138_(BlockStateProperties.f_61373_)) {
            // An UP mount stores DOWN here; every other mount is stored as given.
            state = state.m_61124_(BlockStateProperties.f_61373_,
                    mount == Direction.UP ? Direction.DOWN : mount);
        }
        if (state.m_61138_(BlockStateProperties.f_61402_)) {
            // Ceiling mounts put stair halves and slabs in the top half; all other mounts use the
            // bottom half.
            state = state.m_61124_(BlockStateProperties.f_61402_,
                    mount == Direction.DOWN ? Half.TOP : Half.BOTTOM);
        }
        if (state.m_61138_(BlockStateProperties.f_61397_)) {
            state = state.m_61124_(BlockStateProperties.f_61397_,
                    mount == Direction.DOWN ? SlabType.TOP : SlabType.BOTTOM);
        }
        return state.m_60717_(EnergyCircuits.rotation(turn(entry) + worldTurn));
    }

    /**
     * Places each drawn cell, in validated pattern order, at origin plus its offset rotated by
     * worldTurn, and totals the cost. The costly block is 150, any other block 15, plus 15 for
     * each door top. Example: three plain cells and one door cost 3 × 15 + 15 + 15 = 75.
     */
    public static Plan plan(CompoundTag data, BlockPos origin, int worldTurn) {
        validate(data);
        if (!active(data)) {
            throw new IllegalArgumentException("This drawing has no block materials");
        }
        // Keyed by position so that overlaps are detected; insertion order keeps the parts in
        // pattern order.
        var parts = new LinkedHashMap<BlockPos, Part>();
        int cost = 0;
        for (int cell : ConstructPattern.validate(data.m_128465_("Pattern"))) {
            int entry = entry(data, cell);
            BlockPos offset = ConstructPattern.offset(cell)
                    .m_7954_(EnergyCircuits.rotation(worldTurn));
            BlockPos pos = origin.m_121955_(offset);
            BlockState state = state(entry, worldTurn);
            add(parts, new Part(pos, state, cell));
            cost += state.m_60713_(Blocks.f_50077_) ? 150 : 15;
            // A door takes two blocks; its upper half goes directly above and must not land on
            // another part.
            if (state.m_60734_() instanceof DoorBlock) {
                add(parts, new Part(pos.m_7494_(), state
                        .m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), cell));
                cost += 15;
            }
        }
        if (parts.isEmpty()) {
            throw new IllegalArgumentException("Draw at least one block first");
        }
        return new Plan(new ArrayList<>(parts.values()), cost);
    }

    /**
     * Rejects a second part at one position and caps the plan at 1024 blocks. The size check runs
     * after insertion, so the 1025th part throws.
     */
    private static void add(Map<BlockPos, Part> parts, Part part) {
        if (parts.putIfAbsent(part.pos, part) != null) {
            throw new IllegalArgumentException(
                    "A component overlaps another cell (door tops need space)");
        }
        if (parts.size() > 1024) {
            throw new IllegalArgumentException("Blueprint exceeds 1024 actual blocks");
        }
    }

    /**
     * Returns the first problem found as a message, or null when every part can be placed. For
     * each part it checks world height and border, that the four diagonal neighbours are loaded,
     * and that the position is empty and free of entities for the new state. For a ServerPlayer
     * only, it also runs server permission checks, including spawn protection and whether the
     * player may use the GreenLantern.ring item at that spot.
     */
    public static String validationError(Player player, Plan plan) {
        // A Plan from plan is already non-empty and capped, but the record can be constructed
        // directly, so the limits are checked again.
        if (plan.parts.isEmpty() || plan.parts.size() > 1024) {
            return "Blueprint is empty or exceeds its block limit.";
        }
        Level level = player.m_9236_();
        for (var part : plan.parts) {
            BlockPos pos = part.pos();
            if (!level.m_46739_(pos) || !level.m_6857_().m_61937_(pos)) {
                return "The complete build must fit inside the world border and height limit.";
            }
            for (int dx : new int[] {-1, 1}) {
                for (int dz : new int[] {-1, 1}) {
                    if (!level.m_46805_(pos.m_7918_(dx, 0, dz))) {
                        return "The complete build needs loaded terrain around it.";
                    }
                }
            }
            if (!level.m_46859_(pos)) {
                return "The complete build needs empty space.";
            }
            if (!level.m_45752_(part.state, pos, CollisionContext.m_82749_())) {
                return "Move away from the build; a player or entity is in its space.";
            }
            // Other Player instances skip these checks and are judged on the world checks alone.
            if (player instanceof ServerPlayer serverPlayer
                    && (!serverPlayer.m_284548_().m_7966_(serverPlayer, pos)
                    || serverPlayer.f_8924_.m_7762_(
                            serverPlayer.m_284548_(), pos, serverPlayer)
                    || !serverPlayer.m_36204_(
                            pos, Direction.UP, GreenLantern.ring(serverPlayer)))) {
                return "Building is disallowed here.";
            }
        }
        return null;
    }

    public static boolean previewValid(Player player, Plan plan) {
        return validationError(player, plan) == null;
    }

    /**
     * The origin must lie within 48 blocks of the player (squared distance at most 2304); a
     * farther origin returns false with no planning and no message. Any IllegalArgumentException
     * from planning or placement is sent to the player as text and also returns false.
     */
    public static boolean place(ServerPlayer player, CompoundTag data, BlockPos origin, int turn) {
        try {
            return origin.m_203193_(player.m_20182_()) <= 48.0D * 48.0D
                    && EnergyCircuits.placeBlueprint(player, plan(data, origin, turn));
        } catch (IllegalArgumentException invalid) {
            SpaceTravel.message(player, invalid.getMessage());
            return false;
        }
    }

    private ConstructBlueprint() {
    }
}
