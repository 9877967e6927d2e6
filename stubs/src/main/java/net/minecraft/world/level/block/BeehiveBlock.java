// Stand-in for Minecraft's net.minecraft.world.level.block.BeehiveBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

/**
 * Extends Block here, whereas Minecraft's hive extends BaseEntityBlock.
 */
public class BeehiveBlock extends Block {
    public static final IntegerProperty f_49564_ = BlockStateProperties.f_61418_;
    public BeehiveBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(BlockStateProperties.f_61374_, f_49564_); }
}
