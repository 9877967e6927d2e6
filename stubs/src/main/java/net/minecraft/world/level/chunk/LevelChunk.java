// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16-wide column of the level: its sections, its block entities, and heights computed from its blocks. */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private boolean unsaved, lightCorrect;

    public LevelChunk(Level level, ChunkPos pos) {
        super(LevelChunk.class);
        this.level = level;
        this.pos = pos;
        this.sections = new LevelChunkSection[m_151559_()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    @Override public ChunkPos m_7697_() { return pos; }
    public LevelChunkSection[] m_7103_() { return sections; }
    public LevelChunkSection m_183278_(int index) { return sections[index]; }
    public boolean m_8092_(boolean unsaved) { this.unsaved = unsaved; return unsaved; }
    public void m_8094_(boolean correct) { lightCorrect = correct; }
    public void m_284190_() { }
    /**
     * Biome filling does nothing in this stub, unlike Minecraft, which fills the sections' biomes
     * from the resolver.
     */
    public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) { }

    @Override public BlockState m_8055_(BlockPos p) {
        int y = p.m_123342_();
        if (m_151562_(y)) return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        return sections[m_151564_(y)].m_62982_(p.m_123341_() & 15, y & 15, p.m_123343_() & 15);
    }

    /** setBlockState: returns the old state, or null when nothing changed. */
    public BlockState m_6978_(BlockPos p, BlockState state, boolean moving) {
        int y = p.m_123342_();
        if (m_151562_(y)) return null;
        BlockPos at = p.m_7949_();
        LevelChunkSection section = sections[m_151564_(y)];
        BlockState old = section.m_62982_(at.m_123341_() & 15, y & 15, at.m_123343_() & 15);
        // Minecraft also returns null early when placing air into an all-air section, and updates
        // heightmaps and light; none of that happens here.
        if (old == state) return null;
        section.m_62986_(at.m_123341_() & 15, y & 15, at.m_123343_() & 15, state);
        boolean sameBlock = old.m_60713_(state.m_60734_());
        if (!level.f_46443_) old.m_60753_(level, at, state, moving);
        else if (!sameBlock && old.m_155947_()) m_8114_(at);
        if (!sameBlock && !old.m_155947_()) m_8114_(at);
        // Minecraft returns null if the removal callback left a different block at the spot; this
        // stub has no such check.
        if (!level.f_46443_ && !level.captureBlockSnapshots) state.m_60696_(level, at, old, moving);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(at);
            if (be == null || !be.m_58903_().m_155262_(state) || !sameBlock) {
                if (be != null) m_8114_(at);
                be = ((EntityBlock) state.m_60734_()).m_142194_(at, state);
                if (be != null) m_142169_(be);
            } else be.m_155250_(state);
        }
        unsaved = true;
        return old;
    }

    @Override public BlockEntity m_7702_(BlockPos p) { return blockEntities.get(p); }
    public Map<BlockPos, BlockEntity> m_62954_() { return blockEntities; }

    /** setBlockEntity: binds it to this level and position, replacing any other there. */
    public void m_142169_(BlockEntity blockEntity) {
        BlockPos at = blockEntity.m_58899_();
        if (!m_8055_(at).m_155947_()) return;
        blockEntity.m_142339_(level);
        blockEntity.m_6339_();
        BlockEntity old = blockEntities.put(at, blockEntity);
        if (old != null && old != blockEntity) { old.m_7651_(); level.trackBlockEntity(old, false); }
        level.trackBlockEntity(blockEntity, true);
        blockEntity.onLoad();
    }

    public void m_8114_(BlockPos p) {
        BlockEntity old = blockEntities.remove(p);
        if (old != null) { old.m_7651_(); level.trackBlockEntity(old, false); }
    }

    public Heightmap m_6005_(Heightmap.Types type) { return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t)); }

    /** getHeight: the y of the highest block of this kind in the column (local x, z), or one below the world. */
    public int m_5885_(Heightmap.Types type, int x, int z) { return top(type, x & 15, z & 15); }

    /**
     * Minecraft reads a stored heightmap; this stub scans the sections from the top on every call.
     */
    public int top(Heightmap.Types type, int x, int z) {
        for (int i = sections.length - 1; i >= 0; i--) {
            LevelChunkSection s = sections[i];
            if (s.m_188008_()) continue;
            for (int ly = 15; ly >= 0; ly--)
                if (type.m_64299_().test(s.m_62982_(x, ly, z))) return m_151568_(i) * 16 + ly;
        }
        return m_141937_() - 1;
    }

    @Override public String toString() { return "LevelChunk" + pos; }
}
