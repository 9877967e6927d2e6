// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 16x16x16 block states. Untouched sections keep one state per horizontal layer (a flat world costs
 * almost nothing); the full array is made on the first write that differs from its layer.
 */
public class LevelChunkSection {
    private final BlockState[] layers = new BlockState[16];
    private BlockState[] states;
    private int nonAir, ticking;

    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states != null ? states[index(x, y, z)] : layers[y & 15];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    public BlockState m_62986_(int x, int y, int z, BlockState state) { return m_62991_(x, y, z, state, true); }

    /**
     * The lock flag is ignored here; Minecraft's section takes its container's lock when it is
     * true.
     */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean lock) {
        BlockState value = state == null || state.m_60795_() ? null : state;
        BlockState old = states != null ? states[index(x, y, z)] : layers[y & 15];
        if (old == value) return old == null ? Blocks.f_50016_.m_49966_() : old;
        if (states == null) {
            states = new BlockState[4096];
            for (int i = 0; i < 4096; i++) states[i] = layers[i >> 8];
        }
        states[index(x, y, z)] = value;
        if (old != null) { nonAir--; if (old.m_60823_()) ticking--; }
        if (value != null) { nonAir++; if (value.m_60823_()) ticking++; }
        return old == null ? Blocks.f_50016_.m_49966_() : old;
    }

    /** Stand-in helper for world generation: sets a whole horizontal layer of an untouched section. */
    public void fillLayer(int y, BlockState state) {
        BlockState value = state == null || state.m_60795_() ? null : state;
        if (states != null) { for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) m_62986_(x, y, z, state); return; }
        if (layers[y & 15] != null) { nonAir -= 256; if (layers[y & 15].m_60823_()) ticking -= 256; }
        layers[y & 15] = value;
        if (value != null) { nonAir += 256; if (value.m_60823_()) ticking += 256; }
    }

    /** isRandomlyTicking: some block in it ticks randomly. */
    public boolean m_63014_() { return ticking > 0; }

    public boolean m_188008_() { return nonAir == 0; }

    private static int index(int x, int y, int z) { return (y & 15) << 8 | (z & 15) << 4 | (x & 15); }
}
