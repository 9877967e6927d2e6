// Stand-in for Mojang's com.mojang.blaze3d.shaders.Uniform.
package com.mojang.blaze3d.shaders;

/** Keeps the values last set. */
public class Uniform {
    private final float[] values = new float[4];

    /**
     * Values are only stored; nothing is marked for upload to a shader.
     */
    public void m_5985_(float a) { values[0] = a; }
    public void m_7971_(float a, float b) { values[0] = a; values[1] = b; }
    public void m_5889_(float a, float b, float c) { values[0] = a; values[1] = b; values[2] = c; }
    public void m_5805_(float a, float b, float c, float d) { values[0] = a; values[1] = b; values[2] = c; values[3] = d; }
}
