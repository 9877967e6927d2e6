// Stand-in for Minecraft's net.minecraft.world.level.block.HopperBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class HopperBlock extends Block {
    public HopperBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Has no enabled state or block entity, unlike Minecraft's.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(BlockStateProperties.f_61373_); }
}
