// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderTarget.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int f_83915_, f_83916_;
    public int f_83920_ = -1;
    public void m_83941_(int width, int height, boolean onOsx) { f_83915_ = width; f_83916_ = height; }
    /**
     * These bodies do nothing and m_83975_ returns 0, where Minecraft's class calls OpenGL.
     */
    public void m_83930_() {}
    public void m_83931_(float r, float g, float b, float a) {}
    public void m_83936_(int filter) {}
    public void m_83945_(RenderTarget other) {}
    public void m_83947_(boolean viewport) {}
    public void m_83954_(boolean onOsx) {}
    public int m_83975_() { return 0; }
}
