// Stand-in for Forge's net.minecraftforge.event.level.PistonEvent.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    public enum PistonMoveType {
        EXTEND(true), RETRACT(false);

        public final boolean isExtend;

        PistonMoveType(boolean isExtend) { this.isExtend = isExtend; }
    }

    private final Direction direction;
    private final PistonMoveType moveType;
    private final PistonStructureResolver structureHelper;

    /** The resolver is the piston's own (the one that decides which blocks move), or null if none. */
    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver structureHelper) {
        super(level, pos, level.m_8055_(pos));
        this.direction = direction;
        this.moveType = moveType;
        this.structureHelper = structureHelper;
    }

    public Direction getDirection() { return direction; }

    /** The block in front of the piston face. */
    public BlockPos getFaceOffsetPos() { return getPos().m_121945_(direction); }

    public PistonMoveType getPistonMoveType() { return moveType; }

    /**
     * Forge instead builds a fresh resolver from the position, direction and move type on each
     * call.
     */
    public PistonStructureResolver getStructureHelper() { return structureHelper; }

    /** Posted before the piston moves; cancelling stops it. */
    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver structureHelper) {
            super(level, pos, direction, moveType, structureHelper);
        }
    }

    /** Posted after the piston moved. */
    public static class Post extends PistonEvent {
        public Post(Level level, BlockPos pos, Direction direction, PistonMoveType moveType, PistonStructureResolver structureHelper) {
            super(level, pos, direction, moveType, structureHelper);
        }
    }
}
