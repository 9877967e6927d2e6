// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.m_109898_(new com.mojang.blaze3d.vertex.BufferBuilder(256));
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
