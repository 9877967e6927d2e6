// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonMovingBlockEntity.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A block in motion: it carries the state that lands when the move finishes. */
public class PistonMovingBlockEntity extends BlockEntity {
    private BlockState movedState = Blocks.f_50016_.m_49966_();
    private Direction direction = Direction.UP;
    private boolean extending;
    /**
     * Nothing here advances progress, unlike Minecraft's ticking entity.
     */
    private float progress, progressO;

    public PistonMovingBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.PISTON, pos, state); }

    public PistonMovingBlockEntity(BlockPos pos, BlockState state, BlockState movedState, Direction direction, boolean extending) {
        this(pos, state);
        this.movedState = movedState;
        this.direction = direction;
        this.extending = extending;
    }

    public BlockState m_60400_() { return movedState; }

    private float offset(float partial) {
        float p = Math.min(1F, progressO + (progress - progressO) * partial);
        return extending ? p - 1F : 1F - p;
    }
    public float m_60380_(float partial) { return direction.m_122429_() * offset(partial); }
    public float m_60385_(float partial) { return direction.m_122430_() * offset(partial); }
    public float m_60388_(float partial) { return direction.m_122431_() * offset(partial); }

    /** finalTick: puts the carried state in place of the moving block. */
    public void m_60401_() {
        if (f_58857_ == null || f_58859_) return;
        f_58857_.m_46747_(f_58858_);
        m_7651_();
        // Places the carried state unchanged; Minecraft's updates it from neighbour shapes, or
        // uses air for a source piston, then sends a neighbour update.
        if (f_58857_.m_8055_(f_58858_).m_60713_(Blocks.f_50110_)) f_58857_.m_7731_(f_58858_, movedState, 3);
    }
}
