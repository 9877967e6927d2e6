// Stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The registered model layers; baking one builds its ModelPart tree. */
public class EntityModelSet {
    /**
     * Starts empty; Minecraft's fills it on resource reload.
     */
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public Map<ModelLayerLocation, LayerDefinition> layers() { return roots; }

    public ModelPart m_171103_(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + layer);
        return definition.m_171564_();
    }
}
