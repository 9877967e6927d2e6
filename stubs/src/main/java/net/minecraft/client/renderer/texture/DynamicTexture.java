// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory; nothing is uploaded. */
public class DynamicTexture implements AutoCloseable {
    private NativeImage pixels;

    public DynamicTexture(NativeImage image) { this.pixels = image; }

    /**
     * Ignored here; Minecraft sets texture filtering.
     */
    public void m_117960_(boolean blur, boolean mipmap) {}
    @Override public void close() { if (pixels != null) { pixels.close(); pixels = null; } }
}
