// Stand-in for Minecraft's net.minecraft.world.level.block.DispenserBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Unlike Minecraft's, has no block entity, so holds and dispenses nothing.
 */
public class DispenserBlock extends Block {
    public DispenserBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(BlockStateProperties.f_61372_, BlockStateProperties.f_61360_); }
}
