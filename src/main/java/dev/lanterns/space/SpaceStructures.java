/*
 * Places asteroid and station blocks into chunks of the SPACE dimension after they load. Load
 * events only record the chunk in a concurrent pending map, and unload or server stop remove
 * entries. At the end of each server tick a bounded pass populates chunks that the chunk source
 * still returns as the same instance. A boolean in each chunk's TerrainChunkData marks it as done,
 * so a chunk is filled at most once across reloads.
 */
package dev.lanterns.space;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SpaceMod.ID)
public final class SpaceStructures {
    /**
     * The map is shared between event handlers, so it is a concurrent map and entries are removed
     * with the two-argument remove before population.
     */
    private static final ConcurrentMap<Key, LevelChunk> PENDING = new ConcurrentHashMap<>();

    /**
     * Including the level in the key keeps equal chunk positions in different server levels
     * separate.
     */
    private record Key(ServerLevel level, ChunkPos pos) {}
    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.m_46472_().equals(SpaceDimensions.SPACE)
                || !(event.getChunk() instanceof LevelChunk chunk)) return;
        PENDING.put(new Key(level, chunk.m_7697_()), chunk);
    }

    @SubscribeEvent
    public static void unloaded(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level)
            PENDING.remove(new Key(level, event.getChunk().m_7697_()));
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        PENDING.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Spend at most 2 ms and 32 chunks per tick
        long deadline = System.nanoTime() + 2_000_000L;
        int checked = 0;
        for (Map.Entry<Key, LevelChunk> entry : PENDING.entrySet()) {
            Key key = entry.getKey();
            // Entries from another server instance are skipped without counting toward the limit
            // of 32.
            if (key.level.m_7654_() != event.getServer()) continue;
            LevelChunk ready = key.level.m_7726_().m_7131_(key.pos.f_45578_, key.pos.f_45579_);
            // A chunk is populated only when the current loaded chunk is the same instance that
            // was queued and this pass wins the removal. Otherwise the entry stays queued for a
            // later tick.
            if (ready == entry.getValue() && PENDING.remove(key, ready)) populate(key.level, ready);
            // Visited entries count toward the limit whether they were populated or not, so a long
            // queue drains over several ticks.
            if (++checked >= 32 || System.nanoTime() >= deadline) break;
        }
    }

    /**
     * Re-checks the loaded instance and the done flag, because populate can be reached for a chunk
     * whose state changed since it was queued.
     */
    private static void populate(ServerLevel level, LevelChunk chunk) {
        if (level.m_7726_().m_7131_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk
                || TerrainChunkData.get(chunk).m_128471_("SpaceFeatures")) return;
        for (UniverseData.Body body : UniverseData.get(level).bodies()) {
            if (body.kind() != UniverseData.Kind.ASTEROID && body.kind() != UniverseData.Kind.STATION) continue;
            int cx = (int) body.position().f_82479_;
            int cy = (int) body.position().f_82480_;
            int cz = (int) body.position().f_82481_;
            // Stations always use a fixed radius of 12, while asteroids use their body radius
            // truncated to an int.
            int radius = body.kind() == UniverseData.Kind.STATION ? 12 : (int) body.radius();
            // A coarse test skips bodies that are farther than radius + 12 from the chunk on the x
            // or z axis.
            if (Math.abs(chunk.m_7697_().m_151390_() - cx) > radius + 12
                    || Math.abs(chunk.m_7697_().m_151393_() - cz) > radius + 12) continue;
            for (int x = chunk.m_7697_().m_45604_(); x <= chunk.m_7697_().m_45608_(); x++)
                for (int z = chunk.m_7697_().m_45605_(); z <= chunk.m_7697_().m_45609_(); z++)
                    for (int y = cy - radius; y <= cy + radius; y++) {
                        int dx = x - cx, dy = y - cy, dz = z - cz;
                        BlockPos position = new BlockPos(x, y, z);
                        // Only positions where m_60795_ is true are filled, so existing blocks are
                        // never overwritten.
                        if (!chunk.m_8055_(position).m_60795_()) continue;
                        Block block;
                        if (body.kind() == UniverseData.Kind.ASTEROID) {
                            // shell falls between 0.80 and 0.998, because floorMod yields 0 to 99
                            // and dividing by 500 gives 0 to 0.198. With radius 10, a block is
                            // kept when its squared distance is below 100 × shell, so the cutoff
                            // ranges from 80 to 99.8 and gives a rough surface.
                            double shell = 0.80D + Math.floorMod(
                                    SpaceHash.mix64(body.seed() + x * 31L + y * 71L + z * 191L), 100) / 500D;
                            block = dx * dx + dy * dy + dz * dz < radius * radius * shell
                                    ? Math.floorMod(x + y + z, 13) == 0 ? Blocks.f_49996_ : Blocks.f_50334_
                                    : null;
                        } else if (Math.abs(dx) <= 10 && Math.abs(dz) <= 10) {
                            // A station is a 21 by 21 deck at the body's height, with a different
                            // block on its outer edge.
                            block = dy == 0 ? (Math.abs(dx) == 10 || Math.abs(dz) == 10
                                    ? Blocks.f_50386_ : Blocks.f_50472_) : null;
                            // Posts rise for 4 blocks on edge cells where |dx| + |dz| > 13. With
                            // dx = 10 that means |dz| of 4 or more, so only the corner stretches
                            // of each edge get posts.
                            if (dy > 0 && dy < 5 && (Math.abs(dx) == 10 || Math.abs(dz) == 10)
                                    && Math.abs(dx) + Math.abs(dz) > 13) block = Blocks.f_50203_;
                        } else block = null;
                        if (block != null) level.m_7731_(position, block.m_49966_(), 2);
                    }
        }
        // The flag is set even when no body was near, so chunks are never rescanned. The chunk is
        // then flagged through m_8092_(true).
        TerrainChunkData.get(chunk).m_128379_("SpaceFeatures", true);
        chunk.m_8092_(true);
    }
}
