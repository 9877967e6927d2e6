// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The client's copy of a level (a client-side Level); its sky effects come from the registered
 * dimension effects. Its chunks are the ones the server has loaded in the same dimension, as the
 * server's chunk packets bring them (blocks and block entities); a chunk not loaded there is empty.
 * A block the client sets itself is its own guess until the server's blocks come again.
 */
public class ClientLevel extends Level {
    private static final DimensionSpecialEffects OVERWORLD = new DimensionSpecialEffects.OverworldEffects();
    private final Level server;
    private final Map<BlockPos, BlockState> predicted = new HashMap<>();

    /** The client level of the dimension whose chunks the server sends from its level {@code server}. */
    public ClientLevel(Level server) {
        super(server.m_46472_(), true);
        this.server = server;
        this.dimensionType = server.m_6042_();
        serverTime();
    }

    public DimensionSpecialEffects m_104583_() {
        // Keyed by the level id; Minecraft's uses the dimension type's effects id.
        return DimensionSpecialEffects.f_108857_.getOrDefault(m_46472_().m_135782_(), OVERWORLD);
    }

    /** The chunk as the server sent it, or an empty one where the server has none loaded. */
    @Override public LevelChunk m_6325_(int x, int z) {
        LevelChunk chunk = server.loadedChunk(x, z);
        return chunk != null ? chunk : new LevelChunk(this, new ChunkPos(x, z));
    }

    @Override public boolean m_46749_(BlockPos pos) { return server.loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null; }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState guess = predicted.get(pos);
        return guess != null ? guess : super.m_8055_(pos);
    }

    @Override public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151570_(pos)) return false;
        // Records only the guess, with no neighbour or light updates, unlike Minecraft's.
        predicted.put(pos.m_7949_(), state);
        return true;
    }

    /** The server's block updates: the client's own guesses give way to the server's blocks. */
    public void serverBlocks() { predicted.clear(); }

    /** The server's time update (on joining and every 20 ticks): game time and day time. */
    public void serverTime() { gameTime = server.m_46467_(); dayTime = server.m_46468_(); }

    /** A sound heard only here; nothing is played. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}

    @Override public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof AbstractClientPlayer p) players.add(p);
        return players;
    }
}
