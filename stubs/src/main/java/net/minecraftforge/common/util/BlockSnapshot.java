// Stand-in for Forge's net.minecraftforge.common.util.BlockSnapshot.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** What a position held (state and block entity data) before a change, so the change can be undone. */
public class BlockSnapshot {
    private final Level level;
    private final BlockPos pos;
    private final int flag;
    private final BlockState replaced;
    private final CompoundTag nbt;

    private BlockSnapshot(Level level, BlockPos pos, BlockState state, CompoundTag nbt, int flag) {
        this.level = level;
        this.pos = pos.m_7949_();
        this.replaced = state;
        this.nbt = nbt;
        this.flag = flag;
    }

    /**
     * The dimension key is ignored here, while Forge keeps it to look the level up again later.
     */
    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos) { return create(dim, level, pos, 3); }

    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos, int flag) {
        BlockEntity be = level.m_7702_(pos);
        return new BlockSnapshot(level, pos, level.m_8055_(pos), be == null ? null : be.m_187482_(), flag);
    }

    public Level getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    /** The setBlock flags the placement used. */
    public int getFlag() { return flag; }

    /** The state that was there when the snapshot was taken. */
    public BlockState getReplacedBlock() { return replaced; }

    /** The state there now. */
    public BlockState getCurrentBlock() { return level.m_8055_(pos); }

    /** Puts the replaced state (and block entity data) back; returns false if nothing was set. */
    public boolean restore(boolean force, boolean notifyNeighbors) {
        if (!force && getCurrentBlock().m_60734_() != replaced.m_60734_()) return false;
        if (!level.m_7731_(pos, replaced, notifyNeighbors ? flag : flag & ~1) && !force) return false;
        if (nbt != null) {
            BlockEntity be = level.m_7702_(pos);
            if (be != null) be.m_142466_(nbt);
        }
        return true;
    }
}
