package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.lantern.LanternContent;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Block-entity renderer of placed constructs: draws each construct's structure in the main pass,
 * fading over its last 30 ticks as the glow pass does, and has it join this frame's energy glow.
 */
public final class ConstructRenderer implements BlockEntityRenderer<LanternContent.ConstructData> {
    public ConstructRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(LanternContent.ConstructData data, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        // Ticks left before expiry over 30, clamped to 0..1; 15 ticks left gives .5, and more than
        // 30 gives 1.
        float fade = Math.min(1f, Math.max(0f, (data.expiry - data.m_58904_().m_46467_() - partialTick) / 30f));
        // At full fade the structure is drawn at .62 of its colour.
        FormationRender.structure(data, partialTick, pose, buffers.m_6299_(EnergyRender.SURFACE), fade * 0.62F);
        EnergyGlow.track(data);
    }
}
