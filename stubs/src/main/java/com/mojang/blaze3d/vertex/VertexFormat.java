// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { LINES, LINE_STRIP, DEBUG_LINES, DEBUG_LINE_STRIP, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }

    private final String name;
    /**
     * Holds only a name, with no vertex elements.
     */
    public VertexFormat(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
