// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Holds the block-entity renderers (built on resource reload from the registered providers) and renders block entities with them. */
public class BlockEntityRenderDispatcher {
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    private final EntityModelSet models;
    private final Font font;
    private Level level;
    private Camera camera;

    public BlockEntityRenderDispatcher(EntityModelSet models, Font font) { this.models = models; this.font = font; }

    public void m_6213_(ResourceManager resources) { renderers = BlockEntityRenderers.m_173598_(new BlockEntityRendererProvider.Context(this, models, font)); }

    public void m_173564_(Level level, Camera camera) { this.level = level; this.camera = camera; }

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) { return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_()); }

    /** Renders a block entity of a level at its place relative to the camera, if it has a renderer and is near enough. */
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = m_112265_(blockEntity);
        if (renderer == null || blockEntity.m_58904_() == null || !blockEntity.m_58903_().m_155262_(blockEntity.m_58900_())
                || !renderer.m_142756_(blockEntity, camera.m_90583_())) return;
        BlockPos pos = blockEntity.m_58899_();
        pose.m_85836_();
        pose.m_85837_(pos.m_123341_() - camera.m_90583_().f_82479_, pos.m_123342_() - camera.m_90583_().f_82480_, pos.m_123343_() - camera.m_90583_().f_82481_);
        // Exceptions from the renderer pass straight out here, whereas Minecraft's dispatcher
        // wraps them in a crash report.
        renderer.m_6922_(blockEntity, partialTick, pose, buffers, LevelRenderer.m_109541_(level, pos), OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
