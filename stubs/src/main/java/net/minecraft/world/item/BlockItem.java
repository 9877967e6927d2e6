// Stand-in for Minecraft's net.minecraft.world.item.BlockItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

/** An item that places its block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        // This fills BY_BLOCK as soon as the item is built, whereas Minecraft does so when the
        // item is registered.
        f_41373_.put(block, this);
    }

    /** getBlock */
    public Block m_40614_() { return block; }

    @Override public InteractionResult m_6225_(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }

    /** place: sets the block's placement state, copies BlockEntityTag, uses one item. */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        Player player = context.m_43723_();
        if (state == null || !state.m_60710_(level, pos)
                || !level.m_45752_(state, pos, CollisionContext.m_82749_()))
            return InteractionResult.FAIL;
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        ItemStack stack = context.m_43722_();
        BlockState placed = level.m_8055_(pos);
        // Unlike Minecraft's place, this plays no place sound, posts no game event and ignores
        // BlockStateTag.
        if (placed.m_60713_(block)) {
            applyBlockEntityTag(level, pos, stack);
            block.m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static void applyBlockEntityTag(Level level, BlockPos pos, ItemStack stack) {
        CompoundTag saved = stack.m_41737_("BlockEntityTag");
        BlockEntity entity = saved == null ? null : level.m_7702_(pos);
        if (entity == null) return;
        CompoundTag current = entity.m_187482_();
        CompoundTag before = current.m_6426_();
        current.m_128391_(saved);
        if (!current.equals(before)) {
            entity.m_142466_(current);
            entity.m_6596_();
        }
    }
}
