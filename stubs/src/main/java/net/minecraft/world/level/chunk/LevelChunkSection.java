// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** 16x16x16 block states; the array is made on the first non-air write. */
public class LevelChunkSection {
    private BlockState[] states;
    private int nonAir;

    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states == null ? null : states[index(x, y, z)];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    public BlockState m_62986_(int x, int y, int z, BlockState state) { return m_62991_(x, y, z, state, true); }

    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean lock) {
        int i = index(x, y, z);
        if (states == null) {
            if (state == null || state.m_60795_()) return Blocks.f_50016_.m_49966_();
            states = new BlockState[4096];
        }
        BlockState old = states[i];
        if (old == null) old = Blocks.f_50016_.m_49966_();
        if (!old.m_60795_()) nonAir--;
        if (state != null && !state.m_60795_()) nonAir++;
        states[i] = state == null || state.m_60795_() ? null : state;
        if (nonAir == 0) states = null;
        return old;
    }

    public boolean m_188008_() { return nonAir == 0; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
