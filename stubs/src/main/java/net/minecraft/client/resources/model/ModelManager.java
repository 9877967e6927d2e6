// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** No models are baked here: every model is the missing (empty) one. */
public class ModelManager {
    private final BakedModel missing = (state, side, random) -> List.of();

    public BakedModel m_119409_() { return missing; }
    public BakedModel getModel(ResourceLocation location) { return missing; }
}
