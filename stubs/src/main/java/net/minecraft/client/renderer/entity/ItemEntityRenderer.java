// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemEntityRenderer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;

/** The dropped item, bobbing and spinning, drawn by the item renderer. */
public class ItemEntityRenderer extends EntityRenderer<ItemEntity> {
    private final ItemRenderer itemRenderer;

    public ItemEntityRenderer(EntityRendererProvider.Context context) { super(context); this.itemRenderer = context.m_174025_(); this.f_114477_ = 0.15F; this.f_114478_ = 0.75F; }

    @Override public void m_7392_(ItemEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        pose.m_252880_(0, (float) Math.sin((entity.f_19797_ + partialTick) / 10.0F + entity.f_31983_) * 0.1F + 0.1F + 0.25F, 0);
        pose.m_252781_(Axis.f_252436_.m_252961_(entity.m_32008_(partialTick)));
        // Draws one copy for any stack size, whereas Minecraft draws several copies for larger
        // stacks.
        itemRenderer.m_115143_(entity.m_32055_(), ItemDisplayContext.GROUND, false, pose, buffers, light, OverlayTexture.f_118083_, null);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override public ResourceLocation m_5478_(ItemEntity entity) { return TextureAtlas.f_118259_; }
}
