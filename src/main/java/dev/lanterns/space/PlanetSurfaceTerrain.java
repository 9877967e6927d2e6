/*
 * Generates planet surface chunks on the server thread by filling terrain columns, adding plants
 * and trees, setting biomes and then lighting each chunk before it is marked as built. Chunks
 * enter the static QUEUE through request, which is called when the planet is prepared, when a
 * planet chunk loads and every fifth tick around each player on a planet. The server tick takes
 * the 16 best-ranked entries and builds them until a chunk count or time budget runs out. A chunk
 * sits in LIGHTING from the start of its build until its lighting callback ends, and the built
 * state is kept in step between PlanetRegionData and a marker stored on the chunk. The player tick
 * also moves players across a region's seams once the chunks on the far side are ready.
 */
package dev.lanterns.space;

import com.mojang.logging.LogUtils;

import dev.lanterns.space.PlanetRegionData.Region;
import dev.lanterns.space.corps.world.CorpsWorlds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Builds planet surface terrain chunk by chunk on the server thread, spending a bounded
 * amount of tick time per server tick and wrapping players across the planet's seams.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class PlanetSurfaceTerrain {
    /**
     * Key of the completion marker in the chunk's TerrainChunkData; reconcile treats a value of 2
     * or more as built, and build writes exactly 2.
     */
    private static final String COMPLETION = "LanternsTerrainVersion";
    // A chunk leaves the build queue before its lighting finishes, so without this guard a
    // later request would re-queue a chunk that is still being lit and build it twice.
    // Keyed by ChunkPos.m_45588_.
    private static final Set<Long> LIGHTING = new HashSet<>();

    /**
     * Held on a chunk from the tick that picks it up until its build ends or fails; each path that
     * ends a build releases it with the same chunk and level 0.
     */
    private static final TicketType<ChunkPos> TERRAIN_TICKET = TicketType.m_9462_(
            "lanternsspace_planet_terrain", Comparator.comparingLong(ChunkPos::m_45588_));
    /**
     * Taken around destination chunks ahead of a prepare or a seam wrap; this file never releases
     * it.
     */
    private static final TicketType<ChunkPos> PREFETCH_TICKET = TicketType.m_9465_(
            "lanternsspace_planet_prefetch", Comparator.comparingLong(ChunkPos::m_45588_), 80);

    /**
     * Pending builds keyed by packed chunk position; putIfAbsent in request keeps the first Work
     * and its insertion slot, and request stops adding once 2048 entries are pending.
     */
    private static final LinkedHashMap<Long, Work> QUEUE = new LinkedHashMap<>();

    private static final String[] BIOMES = {"meadow", "forest", "dunes", "badlands",
            "tundra", "glacier", "fungal", "volcanic"};
    private static final Block[] TOP = {Blocks.f_50440_, Blocks.f_50440_, Blocks.f_49992_,
            Blocks.f_49993_, Blocks.f_50127_, Blocks.f_50354_, Blocks.f_50195_, Blocks.f_50137_};

    /**
     * Registers the planet's region and queues the 5 by 5 chunks around its center, taking a
     * prefetch ticket there first; a center block X of 1000 gives chunk X 62.
     */
    public static PlanetRegionData.Region prepare(ServerLevel level, UniverseData.Body planet) {
        PlanetRegionData.Region r = PlanetRegionData.get(level).register(level, planet);
        ChunkPos center = new ChunkPos(r.x() >> 4, r.z() >> 4);
        level.m_7726_().m_8387_(PREFETCH_TICKET, center, 2, center);
        request(level, r, center, 2);
        return r;
    }
    
    /**
     * Clamps one more than the server value into 3..8: a value of 10 gives 8, and a value of 1
     * gives 2, raised to 3.
     */
    private static int viewRadius(ServerLevel level) {
        return Math.max(3, Math.min(8, level.m_7654_().m_6846_().m_11312_() + 1));
    }

    /** Reconciles planet chunks as they load and queues those that are still unbuilt. */
    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.m_46472_().equals(SpaceDimensions.SURFACE)
                || !(event.getChunk() instanceof LevelChunk chunk)) return;
        // The lookup, reconcile and queue change run as a later task on the server executor rather
        // than inside the load event itself.
        level.m_7654_().execute(() -> {
            PlanetRegionData.Region r = PlanetRegionData.get(level).at(chunk.m_7697_().m_151394_(80));
            if (r != null && !reconcile(level, chunk)) request(level, r, chunk.m_7697_(), 0);
        });
    }

    /** Whether every chunk within radius of the block position is loaded and built. */
    public static boolean ready(ServerLevel level, Region region, int x, int z, int radius) {
        // Checks (2 * radius + 1)^2 chunks, 25 for radius 2; reconcile may write the completion
        // marker on chunks it finds recorded as built.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                LevelChunk chunk = level.m_7726_().m_7131_((x >> 4) + dx, (z >> 4) + dz);
                if (chunk == null || !reconcile(level, chunk)) return false;
            }
        }
        return true;
    }    

    /**
     * True when m_188008_ holds for each section, so a chunk with no sections at all also counts
     * as empty.
     */
    static boolean empty(LevelChunk chunk) {
        for (LevelChunkSection section : chunk.m_7103_()) if (!section.m_188008_()) return false;
        return true;
    }

    /** Syncs the built-chunk record with the chunk's completion marker; true when the chunk is built. */
    static boolean reconcile(ServerLevel level, LevelChunk chunk) {
        PlanetRegionData regions = PlanetRegionData.get(level);
        long key = chunk.m_7697_().m_45588_();
        // A marker on the chunk wins over the region record and back-fills it, so a built chunk
        // stays built even if the record was lost.
        if (TerrainChunkData.get(chunk).m_128451_(COMPLETION) >= 2) {
            if (!regions.built(key)) regions.builtChunk(key);
            return true;
        }
        // Neither marker nor record: the chunk has never been built.
        if (!regions.built(key)) return false;
        // Recorded as built but the chunk holds nothing, so it has to be built again.
        if (empty(chunk) && chunk.m_62954_().isEmpty()) {
            regions.forgetBuiltChunk(key);
            return false;
        }
        // Recorded and holding blocks but unmarked: the marker is written so later loads can trust
        // the chunk itself.
        TerrainChunkData.get(chunk).m_128405_(COMPLETION, 2);
        chunk.m_8092_(true);
        return true;
    }

    /**
     * Queues unbuilt chunks ring by ring around the center, nearest rings first, as long as they
     * lie within the region plus a margin.
     */
    public static void request(ServerLevel level, Region region, ChunkPos center, int r) {
        PlanetRegionData regions = PlanetRegionData.get(level);
        // Ring n holds the 8n chunks at Chebyshev distance n, so radius 2 visits 1 + 8 + 16 = 25
        // chunks, nearest first; queue order only matters when the tick ranks ties.
        for (int ring = 0; ring <= r; ring++) for (int dx = -ring; dx <= ring; dx++)
            for (int dz = -ring; dz <= ring; dz++) if (Math.max(Math.abs(dx), Math.abs(dz)) == ring) {
                ChunkPos chunk = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                // A chunk is skipped when its block coordinate is farther than half the width plus
                // 272 from the region center on either axis; for width 1024 that limit is 784
                // blocks.
                if (Math.abs(chunk.m_151390_() - region.x()) > region.width() / 2 + 272
                        || Math.abs(chunk.m_151393_() - region.z()) > region.width() / 2 + 272) continue;
                LevelChunk loaded = level.m_7726_().m_7131_(chunk.f_45578_, chunk.f_45579_);
                if (loaded != null) reconcile(level, loaded);
                // Built chunks, chunks still being lit and an already full queue are all skipped
                // here.
                if (!regions.built(chunk.m_45588_()) && !LIGHTING.contains(chunk.m_45588_()) && QUEUE.size() < 2048)
                    QUEUE.putIfAbsent(chunk.m_45588_(), new Work(level, region, chunk));
            }
    }

    @SubscribeEvent
    public static void player(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick, at the END phase, for server players in the surface dimension
        // whose LanternsBody id names a known region.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE)) return;
        PlanetRegionData.Region r = PlanetRegionData.get(player.m_284548_())
                .get(player.getPersistentData().m_128454_("LanternsBody"));
        if (r == null) return;
        double rawX = player.m_20185_() - r.x(), rawZ = player.m_20189_() - r.z();
        double wrappedX = PlanetTerrainShape.wrap(rawX, r.width()), wrappedZ = PlanetTerrainShape.wrap(rawZ, r.width());
        // A player whose wrapped offset differs from the raw offset by more than a block on either
        // axis has crossed a seam and must be moved to the far side.
        if (Math.abs(rawX - wrappedX) > 1 || Math.abs(rawZ - wrappedZ) > 1) {
            ChunkPos destinationChunk = new ChunkPos((int) Math.floor(r.x() + wrappedX) >> 4, (int) Math.floor(r.z() + wrappedZ) >> 4);
            player.m_284548_().m_7726_().m_8387_(PREFETCH_TICKET, destinationChunk, 2, destinationChunk);
            request(player.m_284548_(), r, new ChunkPos((int) Math.floor(r.x() + wrappedX) >> 4, (int) Math.floor(r.z() + wrappedZ) >> 4), 2);
            // The move only happens once every chunk within two chunks of the destination is
            // loaded and built; until then the else branch holds the player in place.
            if (ready(player.m_284548_(), r, (int) (r.x() + wrappedX), (int) (r.z() + wrappedZ), 2)) {
            Vec3 retainedMotion = player.m_20184_();
            // The shift is the whole-block offset from old to new position; for instance a raw
            // offset of 520 wrapped to -504 gives a shiftX of -1024.
            int shiftX = (int) Math.round(wrappedX - rawX), shiftZ = (int) Math.round(wrappedZ - rawZ);
            double landingY = player.m_20186_();
            // When m_45756_ rejects the player's box moved by the shift, a spot from
            // SpaceTravel.safeLanding is used instead; if none exists the player's motion is set
            // to Vec3.f_82478_ and the wrap is tried again on a later tick.
            if (!player.m_284548_().m_45756_(player, player.m_20191_().m_82386_(shiftX, 0, shiftZ))) {
                Vec3 safe = SpaceTravel.safeLanding(player, player.m_284548_(), new Vec3(r.x() + wrappedX, player.m_20186_(), r.z() + wrappedZ));
                if (safe == null) {
                    player.m_20256_(Vec3.f_82478_);
                    return;
                }
                // The shift is recomputed from the landing spot so that the network wrap, the
                // vehicle and the player all move by the same offset, and motion is dropped.
                wrappedX = safe.f_82479_ - r.x();
                wrappedZ = safe.f_82481_ - r.z();
                landingY = safe.f_82480_;
                shiftX = (int) Math.round(wrappedX - rawX);
                shiftZ = (int) Math.round(wrappedZ - rawZ);
                retainedMotion = Vec3.f_82478_;
            }
            SpaceNetwork.wrap(player, shiftX, shiftZ, retainedMotion);
            // The vehicle's Y delta is read from the player's current Y, so this must run before
            // the f_8906_ calls below are given the new position.
            Entity vehicle = player.m_20202_();
            if (vehicle != null) {
                vehicle.m_146884_(vehicle.m_20182_().m_82520_(shiftX, landingY - player.m_20186_(), shiftZ));
                vehicle.m_146867_();
            }
            player.f_8906_.m_9774_(r.x() + wrappedX, landingY, r.z() + wrappedZ, player.m_146908_(), player.m_146909_());
            player.f_8906_.m_9953_();
            player.m_20256_(retainedMotion);
            player.f_19789_ = 0;
            } else {
                // While waiting for the destination, horizontal motion is cleared and downward
                // motion is cut to zero, so the player cannot drift further past the seam.
                player.m_20334_(0, Math.max(0, player.m_20184_().f_82480_), 0);
                player.f_19789_ = 0;
            }
        }
        // The request work below runs only when f_19797_ is a multiple of 5.
        if (player.f_19797_ % 5 != 0) return;
        int radius = viewRadius(player.m_284548_());
        request(player.m_284548_(), r, player.m_146902_(), radius);
        // Because the absolute offset is used, these flags are true within 144 blocks of either
        // edge on that axis; for width 1024 that means beyond 368 from the center.
        boolean nearNegativeX = Math.abs(rawX) > r.width() / 2 - 144;
        boolean nearNegativeZ = Math.abs(rawZ) > r.width() / 2 - 144;
        // Moves the player's block coordinate one width against the side it is on, so rawX 400
        // with width 1024 targets X minus 1024.
        int wrappedBlockX = (int) Math.floor(player.m_20185_() - Math.signum(rawX) * r.width());
        int wrappedBlockZ = (int) Math.floor(player.m_20189_() - Math.signum(rawZ) * r.width());
        // Near a seam, preload and queue the chunks on the opposite side the player will wrap to.
        if (nearNegativeX) {
            ChunkPos destinationChunk = new ChunkPos(wrappedBlockX >> 4, player.m_146902_().f_45579_);
            player.m_284548_().m_7726_().m_8387_(PREFETCH_TICKET, destinationChunk, 2, destinationChunk);
        }
        if (nearNegativeZ) {
            ChunkPos destinationChunk = new ChunkPos(player.m_146902_().f_45578_, wrappedBlockZ >> 4);
            player.m_284548_().m_7726_().m_8387_(PREFETCH_TICKET, destinationChunk, 2, destinationChunk);
        }
        if (nearNegativeX && nearNegativeZ) player.m_284548_().m_7726_().m_8387_(PREFETCH_TICKET, new ChunkPos(wrappedBlockX >> 4, wrappedBlockZ >> 4), 2, new ChunkPos(wrappedBlockX >> 4, wrappedBlockZ >> 4));
        if (nearNegativeX) request(player.m_284548_(), r, new ChunkPos(wrappedBlockX >> 4, player.m_146902_().f_45579_), radius);
        if (nearNegativeZ) request(player.m_284548_(), r, new ChunkPos(player.m_146902_().f_45578_, wrappedBlockZ >> 4), radius);
        if (nearNegativeX && nearNegativeZ) request(player.m_284548_(), r, new ChunkPos(wrappedBlockX >> 4, wrappedBlockZ >> 4), radius);
        // Also queues the chunks where the player would be after 20 more ticks at the current
        // motion.
        Vec3 predicted = player.m_20182_().m_82549_(player.m_20184_().m_82490_(20));
        request(player.m_284548_(), r, new ChunkPos((int) Math.floor(predicted.f_82479_) >> 4, (int) Math.floor(predicted.f_82481_) >> 4), 2);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Builds only at the END phase, and only when something is queued.
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) return;
        // TERRAIN_BUDGET is taken as milliseconds and turned into nanoseconds, so a budget of 5
        // gives a deadline 5,000,000 ns ahead.
        long deadline = System.nanoTime()
                + ((Integer) SpaceConfig.TERRAIN_BUDGET.get()).intValue() * 1_000_000L;
        int built = 0;
        // Every queued Work is scored and the 16 lowest scores are copied into a new list, so
        // removing entries from QUEUE inside the loop does not disturb the iteration.
        for (Ranked ranked : QUEUE.values().stream().map(work -> new Ranked(work, priority(work))).sorted(Comparator.comparingDouble(Ranked::score)).limit(16).toList()) {
            Work work = ranked.work();
            // Work whose level belongs to another server instance is dropped without building.
            if (work.level.m_7654_() != event.getServer()) {
                QUEUE.remove(work.chunk.m_45588_());
                continue;
            }
            ServerChunkCache cache = work.level.m_7726_();
            cache.m_8387_(TERRAIN_TICKET, work.chunk, 0, work.chunk);
            LevelChunk chunk = cache.m_7131_(work.chunk.f_45578_, work.chunk.f_45579_);
            // A chunk that is not loaded yet stays queued with its ticket held and is tried again
            // on a later tick.
            if (chunk == null) continue;
            // It leaves QUEUE and enters LIGHTING before building, so requests made while it is
            // built or lit cannot queue it again.
            QUEUE.remove(work.chunk.m_45588_());
            LIGHTING.add(work.chunk.m_45588_());
            // On failure, release the lighting guard and the ticket so a later request can
            // queue the chunk again.
            try {
                build(work, chunk);
            } catch (RuntimeException exception) {
                LIGHTING.remove(work.chunk.m_45588_());
                cache.m_8438_(TERRAIN_TICKET, work.chunk, 0, work.chunk);
                LogUtils.getLogger().error("Planet terrain generation failed at {}; will retry", work.chunk, exception);
            }
            // Failed builds also count toward the limit.
            built++;
            // Checked only after a build, so at least one chunk is attempted each tick even when
            // the budget is already spent.
            if (built >= ((Integer) SpaceConfig.TERRAIN_CHUNKS.get()).intValue() || System.nanoTime() > deadline) break;
        }
    }

    /**
     * Lower scores are built sooner: the smallest squared wrapped distance to any player on the
     * same body, or the squared distance from the region center when no such player exists.
     */
    private static double priority(Work work) {
        double best = Double.MAX_VALUE;
        Region r = work.region;
        for (ServerPlayer player : work.level.m_6907_()) {
            if (player.getPersistentData().m_128454_("LanternsBody") != r.id()) continue;
            double dx = PlanetTerrainShape.wrap(work.chunk.m_151390_() - player.m_20185_(), r.width());
            double dz = PlanetTerrainShape.wrap(work.chunk.m_151393_() - player.m_20189_(), r.width());
            best = Math.min(best, dx * dx + dz * dz);
            // A second score, from the position 12 ticks ahead plus 256, favours chunks a player
            // is heading toward; a chunk 32 blocks east of a still player scores 1024, but if the
            // player moves east at 1 block per tick it scores 20 * 20 + 256 = 656.
            Vec3 motion = player.m_20184_().m_82490_(12);
            double px = dx - motion.f_82479_, pz = dz - motion.f_82481_;
            best = Math.min(best, px * px + pz * pz + 256);
        }
        if (best == Double.MAX_VALUE) {
            double dx = work.chunk.m_151390_() - r.x(), dz = work.chunk.m_151393_() - r.z();
            return dx * dx + dz * dz;
        }
        return best;
    }

    /**
     * Fills the chunk's empty columns, decorates them, sets its biomes and starts lighting; the
     * completion marker and region record are written only once lighting ends.
     */
    private static void build(Work work, LevelChunk chunk) {
        ServerLevel level = work.level;
        Region r = work.region;
        PlanetRegionData regions = PlanetRegionData.get(level);
        // A chunk already built, for example one whose marker appeared after it was queued, only
        // has its guard and ticket released.
        if (reconcile(level, chunk)) {
            LIGHTING.remove(work.chunk.m_45588_());
            level.m_7726_().m_8438_(TERRAIN_TICKET, work.chunk, 0, work.chunk);
            return;
        }
        // Heightmaps are rebuilt first because the column check below reads WORLD_SURFACE to
        // decide which columns are still unfilled.
        refreshHeightmaps(chunk);
        long startedAt = System.nanoTime();
        // Clearing existing terrain before rebuilding is switched off; upgraded is always false.
        boolean upgraded = false;
        if (upgraded) for (LevelChunkSection section : chunk.m_7103_()) if (!section.m_188008_())
            for (int ax = 0; ax < 16; ax++) for (int ay = 0; ay < 16; ay++) for (int az = 0; az < 16; az++)
                section.m_62986_(ax, ay, az, Blocks.f_50016_.m_49966_());
        if (upgraded) refreshHeightmaps(chunk);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Marks the columns filled by this build, indexed cx * 16 + cz; trees and
        // ExoticTerrain.decorate use it to touch only those columns.
        boolean[] fresh = new boolean[256];
        for (int cx = 0; cx < 16; cx++) for (int cz = 0; cz < 16; cz++) {
            int worldX = work.chunk.m_45604_() + cx, worldZ = work.chunk.m_45605_() + cz;
            int localX = worldX - r.x(), localZ = worldZ - r.z();
            // A column whose WORLD_SURFACE value is at or above the m_141937_ value of the level
            // is skipped and left unmarked.
            if (!upgraded && chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, cx, cz) >= level.m_141937_()) continue;
            fresh[cx * 16 + cz] = true;
            PlanetTerrainShape.Sample sample = PlanetTerrainShape.sample(r.id(), r.seed(), localX, localZ, r.moon(), r.palette());
            int style = sample.biome();
            int surface = sample.height();
            // Reserved columns from CorpsWorlds get a fixed surface height of 84 whatever the
            // sample says.
            if (CorpsWorlds.reservedColumn(r.id(), localX, localZ)) surface = 84;
            BlockState topState = surfaceBlock(sample, r.palette(), r.seed(), localX, localZ).m_49966_();
            // The column runs from 48 up to the surface, or up to 78 on ocean themes when the
            // surface is lower; an ocean column with surface 70 gets the fill block at 71 through
            // 78.
            for (int y = 48; y <= Math.max(surface, PlanetTerrainShape.ocean(sample.theme()) ? 78 : surface); y++) {
                BlockState state;
                // Order matters: fill above the surface, the base at 48, the top block, any
                // ExoticTerrain layer, then the three blocks below the surface, and otherwise
                // stone with a rare block where the scatter is a multiple of 191.
                if (y > surface) state = Blocks.f_49990_.m_49966_();
                else if (y == 48) state = Blocks.f_50752_.m_49966_();
                else if (y == surface) state = topState;
                else if (ExoticTerrain.underground(r.palette(), y, surface) != null) state = ExoticTerrain.underground(r.palette(), y, surface);
                else if (y > surface - 4 && PlanetSurfaceStyle.rare(r.palette()) && !r.moon()) state = topState;
                else if (y > surface - 4) state = (r.moon() ? Blocks.f_152496_
                        : sample.theme() == PlanetTerrainShape.Theme.CRIMSON ? Blocks.f_50352_
                        : style == 2 ? Blocks.f_50062_
                        : style == 3 ? Blocks.f_50352_
                        : style == 7 ? Blocks.f_50730_ : Blocks.f_50493_).m_49966_();
                else state = (Math.floorMod(PlanetTerrainShape.scatter(r.seed() + y, localX, localZ, r.width()), 191)
                        == 0 ? Blocks.f_49996_ : r.moon() ? Blocks.f_152496_ : Blocks.f_50069_).m_49966_();
                put(chunk, cursor.m_122178_(worldX, y, worldZ), state, false);
            }
            // Surface plants are placed only on non-moon planets with a non-rare palette and a
            // surface at 79 or higher, each kind gated by its style and a scatter multiple.
            if (!r.moon() && surface >= 79 && !PlanetSurfaceStyle.rare(r.palette())) {
                long scatter = PlanetTerrainShape.scatter(r.seed(), localX, localZ, r.width());
                if ((style == 0 || style == 1) && scatter % 9 == 0)
                    put(chunk, cursor.m_122178_(worldX, surface + 1, worldZ), Blocks.f_50034_.m_49966_(), false);
                if (sample.theme() == PlanetTerrainShape.Theme.DUNE && style == 2 && scatter % 241 == 0)
                    for (int yy = 1; yy <= 3; yy++) put(chunk, cursor.m_122178_(worldX, surface + yy, worldZ), Blocks.f_50128_.m_49966_(), false);
                if (style == 6 && scatter % 11 == 0)
                    put(chunk, cursor.m_122178_(worldX, surface + 1, worldZ), Blocks.f_50073_.m_49966_(), false);
            }
        }
        // Each of TREE_DENSITY attempts derives a scatter from the chunk origin and the attempt
        // index, so a chunk gets the same trees whenever it is rebuilt.
        if (!r.moon() && !PlanetSurfaceStyle.rare(r.palette())) for (int plant = 0; plant < ((Integer) SpaceConfig.TREE_DENSITY.get()).intValue(); plant++) {
            long scatter = PlanetTerrainShape.scatter(r.seed() + plant * 83, work.chunk.m_45604_() - r.x(), work.chunk.m_45605_() - r.z(), r.width());
            // About one attempt in five is dropped: those whose scatter is a multiple of 5.
            if (scatter % 5 == 0) continue;
            // Tree roots land at local 5..10 on both axes, so tree voxels extend from near the
            // chunk's middle; the fresh index below assumes each voxel's offset keeps its column
            // inside 0..15.
            int localX = 5 + Math.floorMod(scatter >>> 8, 6), localZ = 5 + Math.floorMod(scatter >>> 20, 6);
            if (!fresh[localX * 16 + localZ]) continue;
            int worldX = work.chunk.m_45604_() + localX, worldZ = work.chunk.m_45605_() + localZ;
            int tx = worldX - r.x(), tz = worldZ - r.z();
            if (CorpsWorlds.reservedTreeColumn(r.id(), tx, tz)) continue;
            PlanetTerrainShape.Sample sample = PlanetTerrainShape.sample(r.id(), r.seed(), tx, tz, false, r.palette());
            int style = sample.biome();
            int y = sample.height();
            // A tree needs style 1, a height of at least 80 and at least 24 blocks from the region
            // center, and is skipped in reserved tree columns.
            if (style != 1 || y < 80 || Math.hypot(tx, tz) < 24) continue;
            if (chunk.m_8055_(new BlockPos(worldX, y + 2, worldZ)).m_60795_()) {
                PlanetTreeShape.Shape tree = PlanetTreeShape.create(scatter);
                boolean clear = true;
                // The tree is placed only if every voxel lies in a column filled by this build and
                // its target block passes m_60795_; one failure cancels the whole tree.
                for (PlanetTreeShape.Voxel part : tree.voxels()) {
                    if (!fresh[(localX + part.x()) * 16 + localZ + part.z()]
                            || !chunk.m_8055_(cursor.m_122178_(worldX + part.x(), y + part.y(), worldZ + part.z())).m_60795_()) {
                        clear = false;
                        break;
                    }
                }
                if (clear) {
                    Block log = tree.style() == 1 ? Blocks.f_50000_ : tree.style() == 2 ? Blocks.f_50003_ : Blocks.f_49999_;
                    Block leaves = tree.style() == 1 ? Blocks.f_50051_
                            : tree.style() == 2 ? Blocks.f_152470_
                            : Math.floorMod(scatter, 5) == 0 ? Blocks.f_152471_ : Blocks.f_50050_;
                    for (PlanetTreeShape.Voxel part : tree.voxels()) put(chunk, cursor.m_122178_(
                            worldX + part.x(), y + part.y(), worldZ + part.z()),
                            part.trunk() ? log.m_49966_()
                                    : leaves.m_49966_().m_61124_(LeavesBlock.f_54419_, Boolean.valueOf(true)), false);
                }
            }
        }
        ExoticTerrain.decorate(chunk, r, fresh);
        // Biomes come from a 4 by 4 grid of samples taken every 4 blocks and stored in qx * 4 + qz
        // order; moons always use stony_peaks, and the sampled style must be 0..7 to index the
        // name array.
        Registry<Biome> biomeRegistry = level.m_9598_().m_175515_(Registries.f_256952_);
        ArrayList<Holder<Biome>> direct = new ArrayList<>(16);
        for (int qx = 0; qx < 4; qx++) for (int qz = 0; qz < 4; qz++) {
            int style = PlanetTerrainShape.sample(r.id(), r.seed(), work.chunk.m_45604_() + (qx << 2) - r.x(),
                    work.chunk.m_45605_() + (qz << 2) - r.z(), r.moon(), r.palette()).biome();
            direct.add(biomeRegistry.m_246971_(ResourceKey.m_135785_(Registries.f_256952_,
                    new ResourceLocation("minecraft", r.moon() ? "stony_peaks"
                            : (new String[]{"meadow", "forest", "desert", "badlands", "snowy_plains", "ice_spikes",
                            "mushroom_fields", "basalt_deltas"})[style]))));
        }
        // The resolver picks from the grid using the low two bits of its x and z, the same order
        // the list was filled in.
        chunk.m_183442_((x, y, z, sampler) -> direct.get((x & 3) * 4 + (z & 3)), null);
        Heightmap.m_64256_(chunk, EnumSet.allOf(Heightmap.Types.class));
        chunk.m_8094_(false);
        ThreadedLevelLightEngine engine = level.m_7726_().m_7827_();
        // Each section is passed to the light engine along with its m_188008_ result before
        // lighting of the whole chunk starts.
        for (int i = 0; i < chunk.m_151559_(); i++) engine.m_6191_(SectionPos.m_123196_(work.chunk, chunk.m_151568_(i)), chunk.m_183278_(i).m_188008_());
        chunk.m_284190_();
        chunk.m_8092_(true);

        // Lift living entities left inside rebuilt terrain up onto the ground.
        if (upgraded) for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(work.chunk.m_45604_(),
                48.0, work.chunk.m_45605_(), work.chunk.m_45608_() + 1,
                180.0, work.chunk.m_45609_() + 1))) {
            int floor = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, living.m_146903_(), living.m_146907_());
            if (living.m_20186_() < floor && !level.m_8055_(living.m_20183_()).m_60795_()) {
                living.m_6021_(living.m_20185_(), floor, living.m_20189_());
                living.f_19789_ = 0;
            }
        }

        // Lighting ends on another thread, so the completion handling is sent back to the server
        // executor before it touches the chunk, the region record or LIGHTING.
        level.m_7726_().m_7827_().m_9353_(chunk, false).whenComplete((ignored, lightingFailure) -> level.m_7654_().execute(() -> {
            try {
                // On failure nothing is marked; the finally block still releases the guard and
                // ticket, so a later request can queue the chunk again.
                if (lightingFailure != null) {
                    LogUtils.getLogger().error("Planet lighting failed at {}; will retry", work.chunk, lightingFailure);
                    return;
                }
                // If the cache now holds a different chunk object at this position, the built
                // chunk was replaced, and it is neither marked nor recorded.
                if (level.m_7726_().m_7131_(work.chunk.f_45578_, work.chunk.f_45579_) != chunk) return;
                TerrainChunkData.get(chunk).m_128405_(COMPLETION, 2);
                chunk.m_8092_(true);
                regions.builtChunk(work.chunk.m_45588_());
                // Each player returned by m_183262_ for this chunk is sent a fresh
                // chunk-with-light packet so it sees the new terrain.
                for (ServerPlayer player : level.m_7726_().f_8325_.m_183262_(work.chunk, false))
                    player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null));
            } finally {
                // Runs on every path, including failure and a replaced chunk, so no chunk stays in
                // LIGHTING or keeps its ticket.
                LIGHTING.remove(work.chunk.m_45588_());
                level.m_7726_().m_8438_(TERRAIN_TICKET, work.chunk, 0, work.chunk);
            }
        }));
        // Times only the synchronous part of the build; the lighting that finishes later is not
        // included.
        SpaceMetrics.terrain(System.nanoTime() - startedAt);
        long elapsed = (System.nanoTime() - startedAt) / 1_000_000L;
        if (elapsed > 40) LogUtils.getLogger().debug("Planet terrain chunk {} took {}ms", work.chunk, elapsed);
    }

    /**
     * QUEUE and LIGHTING are static and outlive a server instance, so their tickets are released
     * and both are emptied when the server stops.
     */
    @SubscribeEvent
    public static void stop(ServerStoppingEvent event) {
        ServerLevel level = event.getServer().m_129880_(SpaceDimensions.SURFACE);
        if (level != null) {
            // Chunks may be in the queue or still being lit; both groups hold a terrain ticket.
            Set<Long> tracked = new HashSet<>(QUEUE.keySet());
            tracked.addAll(LIGHTING);
            for (long packed : tracked) {
                ChunkPos chunk = new ChunkPos(packed);
                level.m_7726_().m_8438_(TERRAIN_TICKET, chunk, 0, chunk);
            }
        }
        QUEUE.clear();
        LIGHTING.clear();
    }

    /**
     * Writes straight into the section for the Y, with each coordinate masked to 0..15; the last
     * flag is never read, and build recomputes heightmaps afterwards.
     */
    private static void put(LevelChunk chunk, BlockPos pos, BlockState state, boolean ignored) {
        chunk.m_183278_(chunk.m_151564_(pos.m_123342_())).m_62986_(
                pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
    }

    /**
     * Swaps each heightmap's data for a zeroed array of the same length, then recomputes all types
     * from the chunk's blocks.
     */
    private static void refreshHeightmaps(LevelChunk chunk) {
        for (Heightmap.Types type : Heightmap.Types.values()) {
            Heightmap heightmap = chunk.m_6005_(type);
            heightmap.m_158364_(chunk, type, new long[heightmap.m_64239_().length]);
        }
        Heightmap.m_64256_(chunk, EnumSet.allOf(Heightmap.Types.class));
    }

    /**
     * Looks up the block named by PlanetSurfaceStyle's material path in the minecraft namespace.
     */
    static Block surfaceBlock(PlanetTerrainShape.Sample sample, int palette, long seed, int x, int z) {
        String path = PlanetSurfaceStyle.material(sample, palette, seed, x, z).block;
        return BuiltInRegistries.f_256975_.m_7745_(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
    
    /**
     * One pending build: the level, the planet region and the chunk to fill.
     */
    private record Work(ServerLevel level, Region region, ChunkPos chunk) {}

    /**
     * Pairs a Work with its priority score for the per-tick sort.
     */
    private record Ranked(Work work, double score) {}

    private PlanetSurfaceTerrain() {}
}
