/*
 * Attaches a serializable capability to every level chunk that holds one CompoundTag, saved and
 * loaded with the chunk. Callers read and write flags through get, as SpaceStructures does with
 * its done marker. The capability answers only for its own token and is invalidated through the
 * listener added when it is attached.
 */
package dev.lanterns.space;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@AutoRegisterCapability
@Mod.EventBusSubscriber(modid = SpaceMod.ID)
public final class TerrainChunkData implements ICapabilitySerializable<CompoundTag> {
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath(SpaceMod.ID, "terrain_completion");
    private static final Capability<TerrainChunkData> CAPABILITY = CapabilityManager.get(
            new CapabilityToken<>() {});

    private final LazyOptional<TerrainChunkData> capability = LazyOptional.of(() -> this);
    private CompoundTag data = new CompoundTag();

    @SubscribeEvent
    public static void attach(AttachCapabilitiesEvent<LevelChunk> event) {
        TerrainChunkData provider = new TerrainChunkData();
        event.addCapability(ID, provider);
        // Invalidating on the event's listener keeps cached LazyOptional holders from outliving
        // the chunk.
        event.addListener(provider.capability::invalidate);
    }

    /**
     * Returns the stored tag itself, so writes such as put calls persist with the chunk without
     * any explicit save step.
     */
    public static CompoundTag get(LevelChunk chunk) {
        // Throws rather than returning an empty tag, so a chunk without the capability fails
        // loudly instead of silently losing flags.
        return chunk.getCapability(CAPABILITY)
                .orElseThrow(() -> new IllegalStateException(
                        "Missing terrain completion capability for chunk " + chunk.m_7697_()))
                .data;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> requested, Direction side) {
        return requested == CAPABILITY ? capability.cast() : LazyOptional.empty();
    }
@Override public CompoundTag serializeNBT() { return data.m_6426_(); }

    /**
     * Replaces the field, so tags obtained from get before loading no longer point at the saved
     * data.
     */
    @Override public void deserializeNBT(CompoundTag saved) { data = saved.m_6426_(); }
    private TerrainChunkData() {}
}
