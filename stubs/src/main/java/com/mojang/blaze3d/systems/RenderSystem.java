// Stand-in for Mojang's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

/** Draws nothing; it keeps the state the mod reads back (shader colour, projection, model-view stack). */
public class RenderSystem {
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static Matrix4f projection = new Matrix4f(), savedProjection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.f_276633_, savedSorting = VertexSorting.f_276633_;
    private static final PoseStack modelViewStack = new PoseStack();

    /**
     * These blend, depth, cull and colour-mask calls change nothing here, whereas the real
     * RenderSystem sets the matching OpenGL state.
     */
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(int src, int dst) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean write) {}
    public static void depthFunc(int func) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    /**
     * Shader and texture arguments are ignored here, unlike the real class, which keeps them for
     * the next draw.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void setShaderTexture(int unit, ResourceLocation texture) {}
    public static void setShaderTexture(int unit, int texture) {}
    public static void applyModelViewMatrix() {}
    public static void runAsFancy(Runnable action) { action.run(); }

    public static void setShaderColor(float r, float g, float b, float a) { shaderColor[0] = r; shaderColor[1] = g; shaderColor[2] = b; shaderColor[3] = a; }
    public static float[] getShaderColor() { return shaderColor; }
    public static PoseStack getModelViewStack() { return modelViewStack; }
    public static Matrix4f getProjectionMatrix() { return projection; }
    public static VertexSorting getVertexSorting() { return sorting; }
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting order) { projection = new Matrix4f(matrix); sorting = order; }
    public static void backupProjectionMatrix() { savedProjection = projection; savedSorting = sorting; }
    public static void restoreProjectionMatrix() { projection = savedProjection; sorting = savedSorting; }
}
