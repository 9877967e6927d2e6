// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;

    /**
     * The light engine and both bit sets are ignored here, whereas Minecraft's packet encodes
     * chunk and light data when it is constructed.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, Object lightEngine, BitSet skyChanged, BitSet blockChanged) { this.chunk = chunk; }
}
