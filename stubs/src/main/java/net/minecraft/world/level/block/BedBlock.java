// Stand-in for Minecraft's net.minecraft.world.level.block.BedBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A two-block bed: placed foot first with its head ahead of the player; using it at night lies the player down on the head. */
public class BedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.f_61390_;
    public BedBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { super.m_7926_(builder); builder.m_61104_(f_54117_, f_49440_, BlockStateProperties.f_61391_); }

    /** getStateForPlacement: the foot, facing the way the player looks, when the head's place is free. */
    @Override public BlockState m_5573_(BlockPlaceContext context) {
        // With no player, the bed faces south.
        Vec3 look = context.m_43723_() == null ? new Vec3(0, 0, 1) : context.m_43723_().m_20154_();
        Direction facing = Direction.m_122366_(look.f_82479_, 0, look.f_82481_);
        BlockPos head = context.m_8083_().m_121945_(facing);
        // Unlike Minecraft, the world border is not checked.
        if (!context.m_43725_().m_8055_(head).m_247087_()) return null;
        return m_49966_().m_61124_(f_54117_, facing).m_61124_(f_49440_, BedPart.FOOT);
    }

    /** setPlacedBy: the head goes in front of the foot. */
    @Override public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!level.f_46443_) level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
    }

    /** use: at night the player lies down on the bed's head; by day they are told they can only sleep at night. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.CONSUME;
        if (state.m_61143_(f_49440_) != BedPart.HEAD) {
            pos = pos.m_121945_(state.m_61143_(f_54117_));
            if (!level.m_8055_(pos).m_60713_(this)) return InteractionResult.CONSUME;
        }
        // Minecraft sends a translated message and also checks distance, monsters, occupancy and
        // dimension; this stub checks only daytime.
        if (level.m_46461_()) { player.m_5661_(Component.m_237113_("You can sleep only at night"), true); return InteractionResult.SUCCESS; }
        if (!player.m_5803_()) player.m_5802_(pos);
        return InteractionResult.SUCCESS;
    }
}
