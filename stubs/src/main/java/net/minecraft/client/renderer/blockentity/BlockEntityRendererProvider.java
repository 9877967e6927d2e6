// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Has no getters here, and none of the block, item or entity renderers that Minecraft's
     * context also offers.
     */
    class Context {
        private final BlockEntityRenderDispatcher dispatcher;
        private final EntityModelSet models;
        private final Font font;
        public Context(BlockEntityRenderDispatcher dispatcher, EntityModelSet models, Font font) { this.dispatcher = dispatcher; this.models = models; this.font = font; }
    }
}
