// Stand-in helper, not a Minecraft class: a vanilla block facing one of four ways, with extra states.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class HorizontalBlock extends HorizontalDirectionalBlock {
    private static Property<?>[] pending = new Property<?>[0];

    public HorizontalBlock(BlockBehaviour.Properties properties, Property<?>... states) { super(stash(properties, states)); }

    static BlockBehaviour.Properties stash(BlockBehaviour.Properties properties, Property<?>[] states) { pending = states; return properties; }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
        builder.m_61104_(pending);
        pending = new Property<?>[0];
    }
}
