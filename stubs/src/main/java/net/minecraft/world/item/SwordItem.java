// Stand-in for Minecraft's net.minecraft.world.item.SwordItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SwordItem extends Item {
    public SwordItem(Properties properties) { super(properties); }

    /** Swords do not break blocks in creative mode. */
    @Override public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return !player.m_150110_().f_35937_; }
}
