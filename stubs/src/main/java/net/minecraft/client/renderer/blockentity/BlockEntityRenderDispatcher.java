// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Holds the block-entity renderers (built on resource reload from the registered providers). */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    private final EntityModelSet models;
    private final Font font;

    public BlockEntityRenderDispatcher(EntityModelSet models, Font font) { this.models = models; this.font = font; }

    public void m_6213_(ResourceManager resources) { renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(this, models, font)); }
}
