// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raids;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * A server level: its server, chunk source, saved data, scheduled block ticks, players, spawn point and seed.
 * Its dimension type and flat layers come from data/NS/dimension/PATH.json when the mod ships one; the
 * overworld is a flat world of stone under dirt and grass with its surface at y=64.
 */
public class ServerLevel extends Level {
    private static final RegistryAccess REGISTRIES = new RegistryAccess();

    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final long seed;
    private final Raids raids = new Raids();
    private final List<Scheduled> scheduled = new ArrayList<>();
    /** The points of interest a village is counted by: the heads of beds, and bells. */
    private final java.util.Set<BlockPos> villagePois = new java.util.HashSet<>();
    private long tickOrder;
    private BlockPos spawn = new BlockPos(0, 64, 0);
    private float spawnAngle;

    private record Scheduled(BlockPos pos, Block block, long due, long order) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { this(server, dimension, 0L); }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this);
        File base = server == null ? null : server.m_6237_();
        ResourceLocation id = dimension.m_135782_();
        File folder = base == null ? null : dimension == Level.f_46428_ ? new File(base, "data")
                : new File(base, "dimensions/" + id.m_135827_() + "/" + id.m_135815_() + "/data");
        this.dataStorage = new DimensionDataStorage(folder);
        configure(id);
    }

    /** Reads the dimension's JSON (type, flat layers) from the mod's data, as a datapack would. */
    private void configure(ResourceLocation id) {
        if (m_46472_() == Level.f_46428_) {
            List<BlockState> layers = new ArrayList<>();
            layers.add(Blocks.f_50752_.m_49966_());
            while (layers.size() < 124) layers.add(Blocks.f_50069_.m_49966_());
            for (int i = 0; i < 3; i++) layers.add(Blocks.f_50493_.m_49966_());
            layers.add(Blocks.f_50440_.m_49966_());
            flatLayers(layers.toArray(new BlockState[0]));
            return;
        }
        if (m_46472_() == Level.f_46429_) { dimensionType = DimensionType.NETHER; return; }
        if (m_46472_() == Level.f_46430_) { dimensionType = DimensionType.END; return; }
        String path = "/data/" + id.m_135827_() + "/dimension/" + id.m_135815_() + ".json";
        try (InputStream in = ServerLevel.class.getResourceAsStream(path)) {
            if (in == null) return;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String type = json.has("type") ? json.get("type").getAsString() : "minecraft:overworld";
            dimensionType = type.endsWith("the_end") ? DimensionType.END : type.endsWith("the_nether") ? DimensionType.NETHER : DimensionType.OVERWORLD;
            JsonObject generator = json.has("generator") ? json.getAsJsonObject("generator") : null;
            JsonObject settings = generator != null && generator.has("settings") ? generator.getAsJsonObject("settings") : null;
            if (settings == null || !settings.has("layers")) return;
            List<BlockState> layers = new ArrayList<>();
            for (JsonElement e : settings.getAsJsonArray("layers")) {
                JsonObject layer = e.getAsJsonObject();
                Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(layer.get("block").getAsString()));
                int height = layer.has("height") ? layer.get("height").getAsInt() : 1;
                for (int i = 0; i < height; i++) layers.add(block == null ? Blocks.f_50016_.m_49966_() : block.m_49966_());
            }
            flatLayers(layers.toArray(new BlockState[0]));
        } catch (Exception e) {
            System.err.println("Could not read dimension " + path + ": " + e);
        }
    }

    @Override public MinecraftServer m_7654_() { return server; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public ThreadedLevelLightEngine m_5518_() { return chunkSource.m_7827_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public long m_7328_() { return seed; }
    public Raids m_8905_() { return raids; }
    /** isVillage: a village point of interest stands in the same or a neighbouring 16-block section. */
    public boolean m_8802_(BlockPos pos) {
        for (BlockPos poi : villagePois)
            if (Math.abs((poi.m_123341_() >> 4) - (pos.m_123341_() >> 4)) <= 1 && Math.abs((poi.m_123342_() >> 4) - (pos.m_123342_() >> 4)) <= 1
                    && Math.abs((poi.m_123343_() >> 4) - (pos.m_123343_() >> 4)) <= 1) return true;
        return false;
    }

    /** setBlock, keeping the village points of interest up to date. */
    @Override public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (!super.m_6933_(pos, state, flags, recursion)) return false;
        boolean poi = state.m_60734_() instanceof net.minecraft.world.level.block.BedBlock ? state.m_61143_(net.minecraft.world.level.block.BedBlock.f_49440_) == net.minecraft.world.level.block.state.properties.BedPart.HEAD
                : state.m_60734_() == BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", "bell"));
        if (poi) villagePois.add(pos.m_7949_()); else villagePois.remove(pos.m_7949_());
        return true;
    }
    public RegistryAccess m_9598_() { return REGISTRIES; }
    public DamageSources m_269111_() { return DamageSources.INSTANCE; }
    public BlockPos m_220360_() { return spawn; }
    /**
     * Always true here; Minecraft checks that the chunk is ticking entities.
     */
    public boolean m_143319_(long chunkPos) { return true; }
    @Override public boolean m_7966_(Player player, BlockPos pos) { return m_6857_().m_61937_(pos) && (server == null || !server.m_7762_(this, pos, player)); }

    // ---- players and entities ----
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }
    public Entity m_8791_(UUID id) { return entityByUuid(id); }
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    public void m_8817_(ServerPlayer player) { m_7967_(player); }
    public void m_8845_(ServerPlayer player) { m_7967_(player); }
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { player.m_142687_(reason); }

    /** broadcastEntityEvent: as the entity event packet, each player's client here has its copy of the entity handle it. */
    @Override public void m_7605_(Entity entity, byte event) {
        for (ServerPlayer p : m_6907_()) {
            Player client = p.connection.clientPlayer;
            Entity copy = client == null || client.m_9236_() == null ? null : client.m_9236_().m_6815_(entity.m_19879_());
            if (copy != null) copy.m_7822_(event);
        }
    }

    /**
     * Returns the particle count here; Minecraft returns how many players the packet was sent to.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }

    // ---- block ticks ----
    /** scheduleTick: the block's tick runs after the delay, if the block is still there. */
    @Override public void m_186460_(BlockPos pos, Block block, int delay) {
        BlockPos at = pos.m_7949_();
        for (Scheduled s : scheduled) if (s.pos.equals(at) && s.block == block) return;
        scheduled.add(new Scheduled(at, block, gameTime + Math.max(0, delay), tickOrder++));
    }

    /** tick: clocks, due block ticks, players' surrounding chunks, entities and block entities. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        List<Scheduled> due = new ArrayList<>();
        for (Iterator<Scheduled> it = scheduled.iterator(); it.hasNext(); ) {
            Scheduled s = it.next();
            if (s.due <= gameTime) { due.add(s); it.remove(); }
        }
        due.sort((a, b) -> a.due != b.due ? Long.compare(a.due, b.due) : Long.compare(a.order, b.order));
        for (Scheduled s : due) {
            BlockState state = m_8055_(s.pos);
            if (state.m_60713_(s.block)) state.m_222963_(this, s.pos, f_46441_);
        }
        java.util.Set<net.minecraft.world.level.chunk.LevelChunk> near = new java.util.LinkedHashSet<>();
        for (ServerPlayer p : m_6907_()) {
            // Chunks within the server's view distance of each player are loaded, as Minecraft keeps them.
            int cx = p.m_146903_() >> 4, cz = p.m_146907_() >> 4, view = server.m_6846_().m_11312_();
            for (int dx = -view; dx <= view; dx++) for (int dz = -view; dz <= view; dz++) {
                var chunk = m_6325_(cx + dx, cz + dz);
                if (Math.abs(dx) <= 8 && Math.abs(dz) <= 8) near.add(chunk);
            }
        }
        // Random ticks: in each chunk within 8 chunks of a player, each section that holds a randomly
        // ticking block has randomTickSpeed (3 by default) of its blocks picked at random and ticked.
        for (var chunk : near) {
            var sections = chunk.m_7103_();
            for (int i = 0; i < sections.length; i++) {
                if (!sections[i].m_63014_()) continue;
                // Always 3 here, unlike Minecraft, which reads the randomTickSpeed game rule.
                for (int n = 0; n < 3; n++) {
                    BlockPos at = new BlockPos(chunk.m_7697_().m_45604_() + f_46441_.m_188503_(16), m_141937_() + (i << 4) + f_46441_.m_188503_(16), chunk.m_7697_().m_45605_() + f_46441_.m_188503_(16));
                    BlockState state = m_8055_(at);
                    if (state.m_60823_()) state.m_222972_(this, at, f_46441_);
                }
            }
        }
        // When every player has slept long enough the night is skipped to the next morning (Forge's
        // SleepFinishedTimeEvent may move the wake-up time), then everyone gets up.
        List<ServerPlayer> players = m_6907_();
        // Every player, spectators included, must sleep here; Minecraft skips spectators and uses
        // the playersSleepingPercentage rule.
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::m_36317_)) {
            if (m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46140_)) {
                long next = dayTime + 24000L;
                net.minecraftforge.event.level.SleepFinishedTimeEvent event = new net.minecraftforge.event.level.SleepFinishedTimeEvent(this, next - next % 24000L, dayTime);
                net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
                dayTime = event.getNewTime();
            }
            players.forEach(ServerPlayer::m_5796_);
        }
        raids.m_37957_();
        tickStandIn();
    }

}
