// Stand-in for Minecraft's net.minecraft.world.level.block.TntBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** TNT: flint and steel, a fire charge or redstone power turns it into primed TNT. */
public class TntBlock extends Block {
    public TntBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** Forge's onCaughtFire: the block is lit, by the igniter if any. */
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
        // Only adds the primed TNT entity; Minecraft's also plays the priming sound and sends a
        // game event.
        if (!level.f_46443_) level.m_7967_(new PrimedTnt(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, igniter));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        if (!oldState.m_60713_(this) && level.m_276867_(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        if (level.m_276867_(pos)) {
            onCaughtFire(state, level, pos, null, null);
            level.m_7471_(pos, false);
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.m_21120_(hand);
        if (!stack.m_150930_(Items.f_42409_) && !stack.m_150930_(Items.f_42613_)) return super.m_6227_(state, level, pos, player, hand, hit);
        onCaughtFire(state, level, pos, hit.m_82434_(), player);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 11);
        if (!player.m_7500_()) {
            // The break callback is empty; Minecraft's broadcasts the break for the used hand.
            if (stack.m_150930_(Items.f_42409_)) stack.m_41622_(1, player, p -> { });
            else stack.m_41774_(1);
        }
        // No item-used statistic is awarded, unlike Minecraft's.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
