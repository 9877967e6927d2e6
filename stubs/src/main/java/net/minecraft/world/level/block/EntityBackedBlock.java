// Stand-in helper, not a Minecraft class: a vanilla block with a block entity (barrel, chest, lectern).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class EntityBackedBlock extends BaseEntityBlock {
    private static Property<?>[] pending = new Property<?>[0];
    private final BlockEntityType<?> type;

    public EntityBackedBlock(BlockBehaviour.Properties properties, BlockEntityType<?> type, Property<?>... states) {
        super(stash(properties, states));
        this.type = type;
    }

    static BlockBehaviour.Properties stash(BlockBehaviour.Properties properties, Property<?>[] states) { pending = states; return properties; }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(pending); pending = new Property<?>[0]; }
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return type.m_155264_(pos, state); }
}
