// Stand-in for Minecraft's net.minecraft.world.level.block.NoteBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class NoteBlock extends Block {
    public NoteBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * Lacks Minecraft's instrument and note states; plays nothing.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(BlockStateProperties.f_61448_); }
}
