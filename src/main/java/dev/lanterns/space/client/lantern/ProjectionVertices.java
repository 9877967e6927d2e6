/*
 * Wraps another VertexConsumer and forwards every call, but rewrites colour: opacity is multiplied
 * by alpha and each RGB channel is blended toward a tint colour by tint. With the two-argument
 * constructor (white, tint 0) only opacity changes.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ProjectionVertices implements VertexConsumer {
    private final VertexConsumer out;
    private final float alpha;
    private final float tint;
    private final int rgb;

    public ProjectionVertices(VertexConsumer out, float alpha) { this(out, alpha, 0xFFFFFF, 0); }
    /**
     * tint runs from 0, which leaves colours unchanged, to 1, which multiplies them by rgb; alpha
     * scales opacity, and 0.5 turns 255 into 127.
     */
    public ProjectionVertices(VertexConsumer out, float alpha, int rgb, float tint) {
        this.out = out;
        this.alpha = alpha;
        this.rgb = rgb;
        this.tint = tint;
    }

    /**
     * Multiplies value by 1 − tint + tint × channel/255; with value 200, tint 0.5 and a zero rgb
     * channel, 200 × 0.5 = 100, and the result is truncated.
     */
    private int channel(int value, int shift) {
        return (int) (value * (1 - tint + tint * (rgb >> shift & 255) / 255f));
    }

    /**
     * Chained calls return this, not out, so later colour calls still pass through the rewrite.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { out.m_5483_(x, y, z); return this; }
    @Override public VertexConsumer m_6122_(int red, int green, int blue, int opacity) {
        out.m_6122_(channel(red, 16), channel(green, 8), channel(blue, 0), (int) (opacity * alpha)); return this;
    }
    @Override public VertexConsumer m_7421_(float u, float v) { out.m_7421_(u, v); return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { out.m_7122_(u, v); return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { out.m_7120_(u, v); return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { out.m_5601_(x, y, z); return this; }
    @Override public void m_5752_() { out.m_5752_(); }
    /**
     * Fixed default colours get the same tint and alpha treatment as per-vertex colours.
     */
    @Override public void m_7404_(int red, int green, int blue, int opacity) {
        out.m_7404_(channel(red, 16), channel(green, 8), channel(blue, 0), (int) (opacity * alpha));
    }
    @Override public void m_141991_() { out.m_141991_(); }
}
