// Stand-in for Minecraft's net.minecraft.world.item.HoeItem.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** A hoe: tills grass, dirt and paths to farmland (coarse dirt to dirt) when the block above is air. */
public class HoeItem extends DiggerItem {
    public HoeItem(float speed, Properties properties) { super(speed, false, properties); }

    @Override public InteractionResult m_6225_(UseOnContext context) { return AxeItem.modify(context, ToolActions.HOE_TILL, true); }
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.HOE_TILL; }

    /** Forge's getHoeTillingState. */
    public static BlockState getHoeTillingState(BlockState state) {
        if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || AxeItem.is(state, "dirt_path")) return Blocks.f_50093_.m_49966_();
        // Rooted dirt stays here; the game tills it to dirt, dropping hanging roots.
        return AxeItem.is(state, "coarse_dirt") ? Blocks.f_50493_.m_49966_() : null;
    }
}
