// Stand-in for Minecraft's net.minecraft.world.item.AxeItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/** An axe: strips a log, stem or wood to its stripped kind, keeping its axis. */
public class AxeItem extends DiggerItem {
    public AxeItem(float speed, Properties properties) { super(speed, false, properties); }

    /**
     * Only strips here; the game's axe also scrapes copper, removes wax and plays a sound.
     */
    @Override public InteractionResult m_6225_(UseOnContext context) { return modify(context, ToolActions.AXE_STRIP, false); }
    /**
     * Forge's axe also reports digging, scraping and wax removal.
     */
    @Override public boolean canPerformAction(ItemStack stack, ToolAction action) { return action == ToolActions.AXE_STRIP; }

    /** Forge's getAxeStrippingState. */
    public static BlockState getAxeStrippingState(BlockState state) {
        ResourceLocation id = state.m_60734_().id();
        String path = id.m_135815_();
        if (path.startsWith("stripped_") || !(path.endsWith("_log") || path.endsWith("_stem") || path.endsWith("_wood") || path.endsWith("_hyphae"))) return null;
        Block stripped = block("stripped_" + path);
        if (stripped == null) return null;
        BlockState result = stripped.m_49966_();
        return result.m_61138_(BlockStateProperties.f_61365_) && state.m_61138_(BlockStateProperties.f_61365_)
                ? result.m_61124_(BlockStateProperties.f_61365_, state.m_61143_(BlockStateProperties.f_61365_)) : result;
    }

    /**
     * The use of a hoe, shovel or axe: the clicked block turns into what the tool makes of it (a hoe
     * and a shovel work only from above or the sides with air above), and the tool takes one damage.
     */
    static InteractionResult modify(UseOnContext context, ToolAction action, boolean needsAirAbove) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState changed = level.m_8055_(pos).getToolModifiedState(context, action, false);
        if (changed == null || needsAirAbove && (context.m_43719_() == Direction.DOWN || !level.m_8055_(pos.m_7494_()).m_60795_())) return InteractionResult.PASS;
        level.m_7731_(pos, changed, 11);
        if (context.m_43723_() != null) context.m_43722_().m_41622_(1, context.m_43723_(), p -> { });
        return InteractionResult.m_19078_(level.f_46443_);
    }

    static boolean is(BlockState state, String id) { return state.m_60734_() == block(id); }
    static Block block(String id) {
        ResourceLocation location = new ResourceLocation("minecraft", id);
        return BuiltInRegistries.f_256975_.m_7804_(location) ? BuiltInRegistries.f_256975_.m_7745_(location) : null;
    }
}
