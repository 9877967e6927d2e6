// Stand-in for Minecraft's net.minecraft.world.level.block.ButtonBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;

/** A button: a use presses it for a while (stone 20 ticks, wood 30); pressed, it powers as a lever does. */
public class ButtonBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty f_51045_ = BlockStateProperties.f_61448_;
    private final int ticksToStayPressed;

    public ButtonBlock(BlockBehaviour.Properties properties) { this(properties, 20); }

    public ButtonBlock(BlockBehaviour.Properties properties, int ticksToStayPressed) {
        super(properties);
        this.ticksToStayPressed = ticksToStayPressed;
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(f_53179_, f_54117_, BlockStateProperties.f_61448_); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (state.m_61143_(f_51045_)) return InteractionResult.CONSUME;
        BlockState pressed = state.m_61124_(f_51045_, true);
        // Plays no click sound and sends no game event, unlike Minecraft's button.
        level.m_7731_(pos, pressed, 3);
        updateNeighbours(pressed, level, pos);
        level.m_186460_(pos, this, ticksToStayPressed);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** tick: the press is over. */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Releases without looking for arrows resting on it, which in Minecraft keep a wooden
        // button pressed.
        if (!state.m_61143_(f_51045_)) return;
        BlockState released = state.m_61124_(f_51045_, false);
        level.m_7731_(pos, released, 3);
        updateNeighbours(released, level, pos);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!moving && !state.m_60713_(newState.m_60734_()) && state.m_61143_(f_51045_)) updateNeighbours(state, level, pos);
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override public boolean m_7899_(BlockState state) { return true; }
    @Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return state.m_61143_(f_51045_) ? 15 : 0; }
    @Override public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return state.m_61143_(f_51045_) && m_53200_(state) == direction ? 15 : 0; }

    private void updateNeighbours(BlockState state, Level level, BlockPos pos) {
        level.m_46672_(pos, this);
        level.m_46672_(pos.m_121945_(m_53200_(state).m_122424_()), this);
    }
}
