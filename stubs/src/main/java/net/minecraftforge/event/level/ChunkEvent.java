// Stand-in for Forge's net.minecraftforge.event.level.ChunkEvent.
package net.minecraftforge.event.level;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

/**
 * Chunk load/unload. Forge types the chunk as ChunkAccess, which the stand-in does not have: the
 * chunk is given as its BlockGetter view here (Unload, whose chunk is always a LevelChunk, gives it
 * as such).
 */
public class ChunkEvent extends Event {
    private final LevelChunk chunk;
    private final Level level;

    public ChunkEvent(LevelChunk chunk, Level level) {
        this.chunk = chunk;
        this.level = level;
    }

    public BlockGetter getChunk() { return chunk; }

    public Level getLevel() { return level; }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        /**
         * No isNewChunk here, unlike Forge.
         */
        public Load(LevelChunk chunk, Level level, boolean newChunk) {
            super(chunk, level);
            this.newChunk = newChunk;
        }

    }

    public static class Unload extends ChunkEvent {
        private final LevelChunk chunk;

        public Unload(LevelChunk chunk, Level level) {
            super(chunk, level);
            this.chunk = chunk;
        }

        @Override public LevelChunk getChunk() { return chunk; }
    }
}
