// Stand-in helper, not a Minecraft class: a vanilla block with a block entity (barrel, chest, lectern).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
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

    /** use: a chest or barrel opens its menu for the player (on the server), as ChestBlock and BarrelBlock do. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A lectern takes this base path, whereas Minecraft's lectern opens its book when it holds
        // one.
        if (!(level.m_7702_(pos) instanceof RandomizableContainerBlockEntity)) return super.m_6227_(state, level, pos, player, hand, hit);
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Gives no open statistic and angers no nearby piglins, unlike ChestBlock and BarrelBlock.
        player.m_5893_(state.m_60750_(level, pos));
        return InteractionResult.CONSUME;
    }
}
