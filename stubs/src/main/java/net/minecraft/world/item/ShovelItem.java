// Stand-in for Minecraft's net.minecraft.world.item.ShovelItem.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** A shovel: flattens grass and dirt of every kind to a path when the block above is air. */
public class ShovelItem extends DiggerItem {
    public ShovelItem(float speed, Properties properties) { super(speed, false, properties); }

    @Override public InteractionResult m_6225_(UseOnContext context) { return AxeItem.modify(context, ToolActions.SHOVEL_FLATTEN, true); }
    /**
     * Only SHOVEL_FLATTEN answers true here; Forge's shovel also reports SHOVEL_DIG.
     */
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.SHOVEL_FLATTEN; }

    /** Forge's getShovelPathingState. */
    public static BlockState getShovelPathingState(BlockState state) {
        boolean flattens = state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50195_)
                || AxeItem.is(state, "podzol") || AxeItem.is(state, "coarse_dirt") || AxeItem.is(state, "rooted_dirt");
        return flattens ? AxeItem.block("dirt_path").m_49966_() : null;
    }
}
