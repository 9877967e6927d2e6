// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder.
package com.mojang.blaze3d.vertex;

/** Takes vertices and keeps only how many were ended. */
public class BufferBuilder implements VertexConsumer {
    public static final class RenderedBuffer {
        private final int vertices;
        RenderedBuffer(int vertices) { this.vertices = vertices; }
    }

    private boolean building;
    private int vertices;

    /**
     * The capacity is ignored, while the real BufferBuilder allocates a byte buffer of that size
     * up front.
     */
    public BufferBuilder(int capacity) {}

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) { building = true; vertices = 0; }
    public RenderedBuffer m_231175_() { building = false; return new RenderedBuffer(vertices); }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    @Override public void m_5752_() { vertices++; }
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}
}
