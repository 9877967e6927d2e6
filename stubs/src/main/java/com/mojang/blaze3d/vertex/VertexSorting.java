// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexSorting.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /**
     * No sorting method here, unlike the real interface.
     */
    VertexSorting f_276450_ = new VertexSorting() {};
    VertexSorting f_276633_ = new VertexSorting() {};
}
