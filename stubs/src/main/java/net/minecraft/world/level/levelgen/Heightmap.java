// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** A column height index; here it is always computed from the chunk's blocks, so the raw data is only kept for callers. */
public class Heightmap {
    private final LevelChunk chunk;
    private final Types type;
    private long[] raw = new long[37];

    public Heightmap(LevelChunk chunk, Types type) { this.chunk = chunk; this.type = type; }

    public long[] m_64239_() { return raw; }
    public void m_158364_(LevelChunk chunk, Types type, long[] data) { raw = data; }
    /**
     * Does nothing in this stub, whereas Minecraft's primeHeightmaps fills the listed heightmaps
     * from the chunk's blocks.
     */
    public static void m_64256_(LevelChunk chunk, Set<Types> types) { }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280296_),
        OCEAN_FLOOR(BlockState::m_280296_),
        MOTION_BLOCKING(s -> s.m_280296_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.m_280296_() || !s.m_60819_().m_76178_()) && !(s.m_60734_() instanceof LeavesBlock));

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> m_64299_() { return opaque; }
    }
}
