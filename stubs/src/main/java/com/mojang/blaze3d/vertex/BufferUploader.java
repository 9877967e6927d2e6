// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /**
     * Draws nothing here.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {}
}
