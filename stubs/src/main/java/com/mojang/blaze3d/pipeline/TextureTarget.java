// Stand-in for Mojang's com.mojang.blaze3d.pipeline.TextureTarget.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    /**
     * Stores the size only; no framebuffer is created.
     */
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        m_83941_(width, height, onOsx);
    }
}
