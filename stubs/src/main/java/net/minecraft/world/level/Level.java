// Stand-in for Minecraft's net.minecraft.world.level.Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * A world: block states in chunks made on demand (air unless the level's flat layers say otherwise),
 * block entities, entities, time, weather and a world border.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public boolean captureBlockSnapshots;
    public ArrayList<BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();
    public boolean restoringBlockSnapshots;

    private final ResourceKey<Level> dimension;
    protected DimensionType dimensionType = DimensionType.OVERWORLD;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private BlockState[] flatLayers = new BlockState[0];
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Integer, Entity> byId = new HashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Map<BlockPos, BlockEntity> ticking = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final GameRules rules = new GameRules();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    protected long gameTime, dayTime;
    protected float rainLevel, thunderLevel;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        Blocks.bootstrap();
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---- identity, time, weather ----
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType m_6042_() { return dimensionType; }
    public boolean m_5776_() { return f_46443_; }
    public MinecraftServer m_7654_() { return null; }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return gameTime; }
    public long m_46468_() { return dayTime; }
    @Override public long m_183596_() { return gameTime; }
    public float m_46942_(float partial) {
        long time = dimensionType.f_63854_().orElse(dayTime);
        double d = ((time / 24000.0 - 0.25) % 1 + 1) % 1;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }
    /** skyDarken: 0 at noon up to 11 at midnight. */
    public int m_7445_() {
        // Rain and thunder add no darkness here; Minecraft's sky darkening also scales by the rain
        // and thunder levels.
        double d = 1.0 - (Math.cos(m_46942_(1.0F) * Math.PI * 2) * 2.0 + 0.5);
        d = Math.max(0, Math.min(1, d));
        return (int) (d * 11.0);
    }
    public boolean m_46461_() { return dimensionType.f_63854_().isEmpty() && m_7445_() < 4; }
    public boolean m_46470_() { return rainLevel > 0.2F; }
    public boolean m_46471_() { return thunderLevel > 0.9F && m_46470_(); }
    public void m_46734_(float level) { rainLevel = Math.max(0, Math.min(1, level)); }
    public void m_46707_(float level) { thunderLevel = Math.max(0, Math.min(1, level)); }
    public GameRules m_46469_() { return rules; }
    public WorldBorder m_6857_() { return border; }
    public WorldBorder getWorldBorder() { return border; }
    public LevelLightEngine m_5518_() { return lightEngine; }

    // ---- chunks and blocks ----
    /** Stand-in: the blocks every new chunk is filled with, from the bottom of the world up (a flat world). */
    public void flatLayers(BlockState... layers) { flatLayers = layers.clone(); }

    /** Stand-in: the same, from a list of states or of lists of states (see Blocks.layer). */
    public void flatLayers(List<?> layers) {
        List<BlockState> flat = new ArrayList<>();
        for (Object o : layers) {
            if (o instanceof BlockState s) flat.add(s);
            else if (o instanceof java.util.Collection<?> c) for (Object e : c) flat.add((BlockState) e);
        }
        flatLayers(flat.toArray(new BlockState[0]));
    }

    public LevelChunk m_6325_(int x, int z) {
        long key = ChunkPos.m_45589_(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk != null) return chunk;
        chunk = new LevelChunk(this, new ChunkPos(x, z));
        for (int i = 0; i < flatLayers.length; i++) {
            BlockState layer = flatLayers[i];
            if (layer == null || layer.m_60795_()) continue;
            int y = m_141937_() + i;
            if (y < m_151558_()) chunk.m_183278_(chunk.m_151564_(y)).fillLayer(y & 15, layer);
        }
        chunks.put(key, chunk);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
        return chunk;
    }
    /** Stand-in: the chunk at x, z if it is loaded, else null (nothing is made). */
    public LevelChunk loadedChunk(int x, int z) { return chunks.get(ChunkPos.m_45589_(x, z)); }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    /**
     * The world border bounds this here; Minecraft's isInWorldBounds checks build height and a
     * fixed ±30,000,000 horizontal limit instead.
     */
    public boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && border.m_61937_(pos); }
    /**
     * Every position counts as loaded here, as chunks are made on demand; Minecraft answers from
     * the chunks actually loaded.
     */
    @Override public boolean m_46805_(BlockPos pos) { return true; }
    @Override public boolean m_46749_(BlockPos pos) { return true; }
    public boolean isLoaded(BlockPos pos) { return m_46749_(pos); }

    @Override public BlockState m_8055_(BlockPos pos) {
        // Outside build height this gives plain air, where Minecraft gives void air.
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return m_46745_(pos).m_8055_(pos);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** setBlock: stores the state; old and new blocks hear onRemove/onPlace; block entities follow the block. */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }

    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        BlockSnapshot snapshot = null;
        if (captureBlockSnapshots && !f_46443_) {
            snapshot = BlockSnapshot.create(dimension, this, pos, flags);
            capturedBlockSnapshots.add(snapshot);
        }
        BlockState old = m_46745_(pos).m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) {
            if (snapshot != null) capturedBlockSnapshots.remove(snapshot);
            return false;
        }
        if (snapshot == null) markAndNotifyBlock(pos, m_46745_(pos), old, state, flags, recursion);
        return true;
    }

    /**
     * Only the block-update send (flag 2) and neighbour updates (flag 1) happen here; Minecraft
     * also updates neighbour shapes and comparator outputs.
     */
    public void markAndNotifyBlock(BlockPos pos, LevelChunk chunk, BlockState oldState, BlockState newState, int flags, int recursion) {
        if ((flags & 2) != 0) m_7260_(pos, oldState, newState, flags);
        if (!f_46443_ && (flags & 1) != 0) m_46672_(pos, oldState.m_60734_());
    }

    /** updateNeighborsAt: the six blocks around pos hear that the block there changed. */
    public void m_46672_(BlockPos pos, Block block) {
        // Neighbours hear in Direction.values() order (down, up, north, south, west, east) and no
        // NeighborNotifyEvent is posted; Minecraft goes west, east, down, up, north, south.
        for (Direction d : Direction.values()) m_46586_(pos.m_121945_(d), block, pos);
    }

    /** neighborChanged: the block at pos hears that its neighbour at from changed. */
    public void m_46586_(BlockPos pos, Block block, BlockPos from) {
        if (!f_46443_) m_8055_(pos).m_60690_(this, pos, block, from, false);
    }

    /** hasNeighborSignal: some block around pos powers it (a power source beside it, or a solid block strongly powered). */
    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) if (signal(pos.m_121945_(d), d) > 0) return true;
        return false;
    }

    /** The power the block at pos gives toward direction's opposite: its own, or, for a solid block, the strong power it gets. */
    public int signal(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        int own = state.m_60746_(this, pos, direction);
        if (!state.m_60796_(this, pos)) return own;
        for (Direction d : Direction.values()) own = Math.max(own, m_8055_(pos.m_121945_(d)).m_60775_(this, pos.m_121945_(d), d));
        return own;
    }

    /** scheduleTick: only a server level runs block ticks. */
    public void m_186460_(BlockPos pos, Block block, int delay) { }
    public boolean m_7966_(Player player, BlockPos pos) { return m_6857_().m_61937_(pos); }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /** removeBlock: air, or the block's own fluid when it holds one. */
    @Override public boolean m_7471_(BlockPos pos, boolean moving) {
        BlockState state = m_8055_(pos);
        // A state holding a fluid is set back to itself here, where Minecraft puts that fluid's
        // own block in its place.
        return m_7731_(pos, state.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : state, 3 | (moving ? 64 : 0));
    }

    public boolean removeBlock(BlockPos pos, boolean moving) { return m_7471_(pos, moving); }

    @Override public boolean m_7740_(BlockPos pos, boolean drop, Entity breaker, int recursion) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49881_(state, this, pos, m_7702_(pos), breaker, net.minecraft.world.item.ItemStack.f_41583_);
        // As in removal, a fluid-holding state stays as it is, and no break particles or sound are
        // played as Minecraft's destroyBlock does.
        return m_6933_(pos, state.m_60819_().m_76178_() ? Blocks.f_50016_.m_49966_() : state, 3, recursion);
    }

    @Override public BlockEntity m_7702_(BlockPos pos) {
        if (m_151570_(pos)) return null;
        return m_46745_(pos).m_7702_(pos);
    }
    public void m_46747_(BlockPos pos) { m_46745_(pos).m_8114_(pos); }

    /** Called by chunks: block entities whose block offers a ticker are ticked with the level. */
    public void trackBlockEntity(BlockEntity blockEntity, boolean add) {
        if (add) ticking.put(blockEntity.m_58899_(), blockEntity);
        else ticking.remove(blockEntity.m_58899_(), blockEntity);
    }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        // Out of the horizontal bounds this gives the top of the world, where Minecraft gives sea
        // level plus one; a missing chunk is made here rather than giving the bottom of the world.
        if (x < -30_000_000 || z < -30_000_000 || x >= 30_000_000 || z >= 30_000_000) return m_151558_();
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }
    @Override public boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()); }
    @Override public int m_46803_(BlockPos pos) { return m_45524_(pos, m_7445_()); }
    public boolean m_45752_(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        var shape = state.m_60742_(this, pos, context);
        if (shape.m_83281_()) return true;
        for (AABB part : shape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_83299_())
            for (Entity e : m_45933_(null, part))
                if (!e.m_213877_() && e != context.entity()) return false;
        return true;
    }

    // ---- entities ----
    /** addFreshEntity: the entity joins this level unless EntityJoinLevelEvent is cancelled. */
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        // The same object again answers true, and another entity with a taken UUID is still added
        // and replaces the old one in the UUID map; Minecraft's server refuses it.
        if (byUuid.get(entity.m_20148_()) == entity) return true;
        entity.m_284535_(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        byId.put(entity.m_19879_(), entity);
        byUuid.put(entity.m_20148_(), entity);
        return true;
    }

    /** Called by Entity when it is removed: it leaves this level's lists. */
    public void removeEntityStandIn(Entity entity) {
        if (byUuid.get(entity.m_20148_()) != entity) return;
        entities.remove(entity);
        byId.remove(entity.m_19879_());
        byUuid.remove(entity.m_20148_());
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public List<Entity> allEntities() { return new ArrayList<>(entities); }
    public Entity m_6815_(int id) { return byId.get(id); }
    public Entity getEntity(int id) { return m_6815_(id); }
    public Entity entityByUuid(UUID id) { return byUuid.get(id); }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) players.add(p);
        return players;
    }
    public Player m_46003_(UUID id) { return byUuid.get(id) instanceof Player p ? p : null; }

    /** The entities touching the box, and (as Forge has it) the parts of multipart entities that touch it. */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && (filter == null || filter.test(e))) out.add(e);
            if (e.isMultipartEntity() && !e.m_213877_()) for (Entity part : e.getParts())
                if (part != except && part.m_20191_().m_82381_(box) && (filter == null || filter.test(part))) out.add(part);
        }
        return out;
    }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) { return m_6249_(except, box, filter); }
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, null); }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter == null || filter.test(t)) out.add(t);
            }
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, null); }

    public void m_7605_(Entity entity, byte event) { }
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    // ---- ticking ----
    /** Advances the clocks, then ticks entities (removing discarded ones) and ticking block entities. */
    public void tickStandIn() {
        gameTime++;
        if (rules.m_46207_(GameRules.f_46140_) && dimensionType.f_63854_().isEmpty()) dayTime++;
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) { removeEntityStandIn(e); continue; }
            if (e.m_20159_()) continue;
            e.m_8119_();
            tickPassengers(e);
            if (e.m_213877_()) removeEntityStandIn(e);
        }
        for (BlockEntity be : new ArrayList<>(ticking.values())) tickBlockEntity(be);
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : new ArrayList<>(vehicle.m_20197_())) {
            if (passenger.m_213877_() || passenger.m_20202_() != vehicle) continue;
            // A rider's tick starts still and takes no fall from the ride, as rideTick does.
            passenger.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            passenger.m_8119_();
            passenger.f_19789_ = passenger.fallDistance = 0;
            if (passenger.m_20202_() == vehicle) vehicle.m_7332_(passenger);
            tickPassengers(passenger);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntity(BlockEntity be) {
        if (be.m_58901_() || be.m_58904_() != this) { ticking.remove(be.m_58899_(), be); return; }
        BlockState state = m_8055_(be.m_58899_());
        if (!(state.m_60734_() instanceof EntityBlock eb)) return;
        BlockEntityTicker ticker = eb.m_142354_(this, state, be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]"; }
}
