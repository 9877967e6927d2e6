// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/** What every chunk offers: its position and its blocks. Capabilities attach by the concrete chunk class. */
public abstract class ChunkAccess extends CapabilityProvider<ChunkAccess> implements BlockGetter {
    @SuppressWarnings("unchecked")
    protected ChunkAccess(Class<? extends ChunkAccess> kind) { super((Class<ChunkAccess>) kind); }

    public abstract ChunkPos m_7697_();
}
