// Stand-in for Forge's net.minecraftforge.client.event.RegisterTextureAtlasSpriteLoadersEvent.
package net.minecraftforge.client.event;

import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.textures.ITextureAtlasSpriteLoader;
import net.minecraftforge.eventbus.api.Event;

public class RegisterTextureAtlasSpriteLoadersEvent extends Event {
    private final String modId;
    private final Map<ResourceLocation, ITextureAtlasSpriteLoader> loaders;

    public RegisterTextureAtlasSpriteLoadersEvent(String modId, Map<ResourceLocation, ITextureAtlasSpriteLoader> loaders) { this.modId = modId; this.loaders = loaders; }

    public void register(String name, ITextureAtlasSpriteLoader loader) {
        ResourceLocation key = new ResourceLocation(modId, name);
        if (loaders.putIfAbsent(key, loader) != null) throw new IllegalStateException("Duplicate sprite loader " + key);
    }
}
