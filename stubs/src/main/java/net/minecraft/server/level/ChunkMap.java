// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

/** Knows which players see which chunks (those within the view distance). */
public class ChunkMap {
    /**
     * A fixed view distance of 8 chunks, where Minecraft takes it from the server's settings.
     */
    public static final int VIEW_DISTANCE = 8;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.m_6907_()) {
            int dx = Math.abs((p.m_146903_() >> 4) - pos.f_45578_), dz = Math.abs((p.m_146907_() >> 4) - pos.f_45579_);
            int d = Math.max(dx, dz);
            if (boundaryOnly ? d == VIEW_DISTANCE : d <= VIEW_DISTANCE) out.add(p);
        }
        return out;
    }
}
