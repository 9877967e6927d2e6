package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.lantern.LanternContent;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/** Block-entity renderer of placed constructs: each visible construct joins this frame's energy glow. */
public final class ConstructRenderer implements BlockEntityRenderer<LanternContent.ConstructData> {
    public ConstructRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(LanternContent.ConstructData data, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        EnergyGlow.track(data);
    }
}
