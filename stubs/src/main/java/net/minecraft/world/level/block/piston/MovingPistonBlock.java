// Stand-in for Minecraft's net.minecraft.world.level.block.piston.MovingPistonBlock.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.StateDefinition;

public class MovingPistonBlock extends BaseEntityBlock {
    public MovingPistonBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Declares one property; Minecraft's moving piston declares two.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BlockStateProperties.f_61372_); }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
}
