package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Sky effects for space: surface=false draws a dark cube with the cosmos, surface=true keeps the
 * vanilla overworld-style sky.
 */
public final class SpaceSky extends DimensionSpecialEffects {
    private final boolean surface;

    public SpaceSky(boolean surface) {
        // Cloud height is NaN off the surface, and the flag that follows is true only in open
        // space.
        super(surface ? 192F : Float.NaN, false, surface ? SkyType.NORMAL : SkyType.END, !surface, false);
        this.surface = surface;
    }

    public static void clearCache() {
        PlanetSurfaceTextures.clear();
    }

    @Override public Vec3 m_5927_(Vec3 color, float day) {
        // Open space ignores the vanilla sky colour and returns a fixed near-black blue.
        return surface ? color.m_82542_(0.75, 0.85, 1.0) : new Vec3(0.012, 0.016, 0.038);
    }

    @Override public boolean m_5781_(int x, int z) { return false; }
    @Override public boolean renderClouds(ClientLevel level, int ticks, float tick, PoseStack stack, double x, double y, double z, Matrix4f projection) {
        return !surface;
    }

    @Override public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera, Matrix4f projection, boolean foggy, Runnable setupFog) {
        if (surface) return false;
        // With a shader pack active the sky is drawn only inside the celestial pass; returning
        // true still suppresses the vanilla sky.
        if (ShaderPackCompatibility.active() && !CelestialSkyPass.drawing()) return true;
        // Depth testing is on only inside the celestial pass; depth writes stay off, so the
        // backdrop never occludes anything.
        if (CelestialSkyPass.drawing()) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        try {
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(CelestialShaders::color);
            Tesselator tess = Tesselator.m_85913_();
            BufferBuilder buffer = tess.m_85915_();
            // Face 0 is the floor at y=-100; the five rotations turn that quad into the other
            // sides of a 200-unit cube around the camera.
            for (int face = 0; face < 6; ++face) {
                poseStack.m_85836_();
                if (face == 1) poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
                if (face == 2) poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                if (face == 3) poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
                if (face == 4) poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                if (face == 5) poseStack.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                for (int[] corner : new int[][] {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}}) {
                    buffer.m_252986_(poseStack.m_85850_().m_252922_(), corner[0] * 100, -100.0F, corner[1] * 100)
                            .m_85950_(0.002F, 0.003F, 0.009F, 1.0F).m_5752_();
                }
                tess.m_85914_();
                poseStack.m_85849_();
            }
            CosmosSky.draw(poseStack, ticks + partialTick, 1.0F);
        } finally {
            // Restores the shared render state even if drawing throws, so later passes start from
            // the defaults.
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
        return true;
    }
}
