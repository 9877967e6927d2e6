// Stand-in for Minecraft's net.minecraft.world.level.block.LeverBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

/** A lever: a use flips it; on, it powers the blocks around it, and strongly the block it hangs on. */
public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final BooleanProperty f_54622_ = BlockStateProperties.f_61448_;

    public LeverBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(f_53179_, f_54117_, BlockStateProperties.f_61448_); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Shows no client-side particles, which Minecraft's lever does when switching on.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        BlockState pulled = state.m_61124_(f_54622_, !state.m_61143_(f_54622_));
        // Plays no click sound and sends no game event, unlike Minecraft's lever.
        level.m_7731_(pos, pulled, 3);
        updateNeighbours(pulled, level, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        if (!moving && !state.m_60713_(newState.m_60734_()) && state.m_61143_(f_54622_)) updateNeighbours(state, level, pos);
        super.m_6810_(state, level, pos, newState, moving);
    }

    @Override public boolean m_7899_(BlockState state) { return true; }
    @Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return state.m_61143_(f_54622_) ? 15 : 0; }
    @Override public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return state.m_61143_(f_54622_) && m_53200_(state) == direction ? 15 : 0; }

    private void updateNeighbours(BlockState state, Level level, BlockPos pos) {
        level.m_46672_(pos, this);
        level.m_46672_(pos.m_121945_(m_53200_(state).m_122424_()), this);
    }
}
