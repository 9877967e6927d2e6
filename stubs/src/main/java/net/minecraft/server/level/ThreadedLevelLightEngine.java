// Stand-in for Minecraft's net.minecraft.server.level.ThreadedLevelLightEngine.
package net.minecraft.server.level;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Lighting is computed on demand here, so lighting a chunk completes at once. */
public class ThreadedLevelLightEngine extends LevelLightEngine {
    public CompletableFuture<LevelChunk> m_9353_(LevelChunk chunk, boolean lightAlreadyCorrect) {
        chunk.m_8094_(true);
        return CompletableFuture.completedFuture(chunk);
    }
}
