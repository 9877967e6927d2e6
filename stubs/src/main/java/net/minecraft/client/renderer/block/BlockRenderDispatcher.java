// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    private final ModelManager models;

    public BlockRenderDispatcher(ModelManager models) { this.models = models; }

    /**
     * The state is ignored here, so every state gets the manager's single model, whereas Minecraft
     * looks up each state's own model.
     */
    public BakedModel m_110910_(BlockState state) { return models.m_119409_(); }
}
