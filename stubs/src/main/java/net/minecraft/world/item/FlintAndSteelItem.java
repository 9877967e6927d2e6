// Stand-in for Minecraft's net.minecraft.world.item.FlintAndSteelItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Flint and steel: lights a fire in the air beside the clicked face, where a fire can stand, and takes one damage. */
public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) { super(properties); }

    @Override public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        // Always plain fire; the game also lights campfires and candles.
        BlockState fire = AxeItem.block("fire").m_49966_();
        if (!level.m_8055_(pos).m_60795_() || !fire.m_60710_(level, pos)) return InteractionResult.FAIL;
        level.m_7731_(pos, fire, 11);
        if (context.m_43723_() != null) context.m_43722_().m_41622_(1, context.m_43723_(), p -> { });
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
