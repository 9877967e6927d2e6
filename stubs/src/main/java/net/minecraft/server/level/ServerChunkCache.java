// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/** The server's chunk access: chunks are made on demand by the level; tickets load the chunks around them. */
public class ServerChunkCache {
    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    private final Map<String, Integer> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    public LevelChunk m_7131_(int x, int z) { return level.m_6325_(x, z); }
    public ThreadedLevelLightEngine m_7827_() { return lightEngine; }

    /** addRegionTicket: loads the chunks within the radius and keeps a count of the ticket. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.merge(type + "/" + pos.m_45588_() + "/" + radius + "/" + value, 1, Integer::sum);
        // Chunks load at once here; Minecraft only queues the ticket and loads them later.
        for (int dx = -radius; dx <= radius; dx++) for (int dz = -radius; dz <= radius; dz++)
            level.m_6325_(pos.f_45578_ + dx, pos.f_45579_ + dz);
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
        tickets.computeIfPresent(type + "/" + pos.m_45588_() + "/" + radius + "/" + value, (k, n) -> n > 1 ? n - 1 : null);
    }

}
