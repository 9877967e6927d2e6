/*
 * Writes a black hole as vertex data into the given buffers. A black sphere of radius 0.22·radius
 * (the corona unit) sits at the centre, surrounded by a tilted, animated disc, with photon rings
 * and lensed arcs drawn facing the camera. The seed fixes the disc orientation and animation
 * phase, so a given seed always looks the same. Distance lowers the level of detail, while preview
 * fixes the tilt and skips the camera rotation.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.lanterns.space.SpaceHash;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Black hole core with a tilted accretion disc and photon rings. */
public final class BlackHoleVisual {
    /**
     * A white texture lets the vertex colours alone decide what appears.
     */
    public static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");

    /** Stable seed derived from a horizontal position. */
    public static long seed(double x, double z) {
        // Rotating z by 23 bits before the XOR makes (x, z) and (z, x) give different seeds.
        return SpaceHash.mix64(Double.doubleToLongBits(x)
                ^ Long.rotateLeft(Double.doubleToLongBits(z), 23));
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, float radius, float seconds,
                              long seed, double limbDistance) {
        render(pose, buffers, radius, seconds, seed, limbDistance, false);
    }

    public static void preview(PoseStack pose, MultiBufferSource buffers, float radius, float seconds, long seed) {
        // The fixed distance of 200 picks the finest detail: 96 segments and 26 bands.
        render(pose, buffers, radius, seconds, seed, 200, true);
    }

    private static void render(PoseStack pose, MultiBufferSource buffers, float radius, float seconds,
                              long seed, double limbDistance, boolean preview) {
        // Example: a limbDistance of 500 gives 56 segments and, since it is below 700, 26 bands.
        int sphereSegments = limbDistance < 400 ? 96 : limbDistance < 1400 ? 56 : 24;
        int radialBands = limbDistance < 700 ? 26 : 12;
        float corona = radius * 0.22f;
        pose.m_85836_();
        pose.m_85841_(corona, corona, corona);
        // Full-bright black core.
        CelestialGeometry.drawSphere(pose, buffers.m_6299_(RenderType.m_110458_(WHITE)),
                15728880, 0, 1f, Math.max(24, sphereSegments / 2), Math.max(12, sphereSegments / 4));
        pose.m_85849_();

        VertexConsumer plasma = buffers.m_6299_(BlackHoleRenderType.PLASMA);
        pose.m_85836_();
        // A preview tilts a fixed 22°. Otherwise the seed sets the yaw (0–359°), then a tilt of
        // 12–35° follows.
        if (preview) pose.m_252781_(Axis.f_252529_.m_252977_(22f));
        else pose.m_252781_(Axis.f_252436_.m_252977_(Math.floorMod(seed, 360)));
        pose.m_252781_(Axis.f_252403_.m_252977_(12 + Math.floorMod(seed >>> 12, 24)));
        PoseStack.Pose normal = pose.m_85850_();
        // Spin time plus a seed offset of 0–999, so discs with different seeds are out of phase.
        float clock = seconds * 0.025f + Math.floorMod(seed >>> 20, 1000);
        for (int ring = 0; ring < radialBands; ring++) {
            float a = (float) ring / radialBands, c = (ring + 1f) / radialBands;
            // The disc spans 1.32 to 4.47 corona units. With 26 bands, ring 0 runs from 1.32 to
            // about 1.441.
            float innerRadius = corona * (1.32f + a * 3.15f), outerRadius = corona * (1.32f + c * 3.15f);
            for (int i = 0; i < sphereSegments; i++) {
                double astart = i * Math.PI * 2 / sphereSegments, aend = (i + 1) * Math.PI * 2 / sphereSegments;
                // Each quad is emitted in the order inner-start, outer-start, outer-end,
                // inner-end.
                discVertex(plasma, normal, innerRadius, astart, a, clock, corona);
                discVertex(plasma, normal, outerRadius, astart, c, clock, corona);
                discVertex(plasma, normal, outerRadius, aend, c, clock, corona);
                discVertex(plasma, normal, innerRadius, aend, a, clock, corona);
            }
        }
        pose.m_85849_();

        pose.m_85836_();
        // Rotating by the camera orientation turns the rings and arcs to face the viewer, then
        // they are moved 0.6 corona along z.
        if (!preview) pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        pose.m_252880_(0, 0, corona * 0.6f);
        // Rolls by the negative of the tilt used for the disc.
        pose.m_252781_(Axis.f_252403_.m_252977_(-12 - Math.floorMod(seed >>> 12, 24)));
        // Full photon rings around the core, then the lensed arcs above and below it.
        for (int band = 0; band < 7; band++) {
            // Seven thin rings, each 0.026 corona wide, starting at 1.015 corona. Alpha is
            // 0.88·e^(-0.7·band), so band 1 gets about 0.437.
            float bandInner = corona * (1.015f + band * 0.025f);
            float bandOuter = bandInner + corona * 0.026f;
            ring(pose.m_85850_(), plasma, bandInner, bandOuter, sphereSegments, 1.0f, 0xffd493,
                    (float) (0.88 * Math.exp(-band * 0.7)), 0, Math.PI * 2);
        }
        for (int band = 0; band < 9; band++) {
            float t = band / 9f;
            // The upper arc runs from 0.13 to π - 0.13 and is stretched by 1.13; the lower arc
            // runs from π + 0.13 to 2π - 0.13 and is squashed to 0.85. Both fade with t.
            ring(pose.m_85850_(), plasma, corona * (1.22f + t * 0.52f), corona * (1.22f + (t + 1f / 9) * 0.52f),
                    sphereSegments, 1.13f, blend(0xffedbc, 0xbb4820, t), 0.44f * (1 - t), 0.13, 3.0115926535897932);
            ring(pose.m_85850_(), plasma, corona * (1.18f + t * 0.28f), corona * (1.18f + (t + 1f / 9) * 0.28f),
                    sphereSegments, 0.85f, 0xffa653, 0.15f * (1 - t), 3.271592653589793, 6.153185307179586);
        }
        pose.m_85849_();
    }

    private static void discVertex(VertexConsumer out, PoseStack.Pose pose, float radius, double angle,
                                   float t, float clock, float corona) {
        // Dividing by 0.6 + 2.5t makes inner bands swirl faster than outer ones: 0.6 at the inner
        // edge versus 3.1 at the outer.
        double swirl = angle - clock / (0.6 + t * 2.5);
        double turbulence = Math.sin(swirl * 13 + t * 65) + 0.45 * Math.sin(swirl * 31 - t * 41);
        // Brightness is kept between 0.35 and 1.
        float bright = (float) Mth.m_14008_(0.78 + 0.12 * turbulence + 0.1 * Math.cos(angle), 0.35, 1.0);
        int color = blend(0xfff6df, 0xef641d, (float) Math.pow(t, 0.8));
        // Alpha reaches 0 at the outer edge (t = 1).
        float alpha = (float) (Math.pow(1 - t, 0.85) * (0.65 + 0.35 * bright));
        // Vertical ripple of up to 2.5% of corona, fading to zero at the outer edge.
        float warp = (float) Math.sin(swirl * 3 + t * 18) * corona * 0.025f * (1 - t);
        vertex(out, pose, (float) Math.cos(angle) * radius, warp,
                (float) Math.sin(angle) * radius, color, alpha, bright);
    }

    private static void ring(PoseStack.Pose pose, VertexConsumer out, float inner, float outer,
                             int segments, float flatten, int color, float alpha, double start, double end) {
        for (int i = 0; i < segments; i++) {
            double a = start + (end - start) * i / segments, b = start + (end - start) * (i + 1) / segments;
            float a0 = alpha, a1 = alpha;
            // Partial arcs fade out towards both ends.
            if (end - start < Math.PI * 1.9) {
                a0 = (float) (a0 * Math.pow(Math.sin(Math.PI * i / segments), 0.65));
                a1 = (float) (a1 * Math.pow(Math.sin(Math.PI * (i + 1) / segments), 0.65));
            }
            vertex(out, pose, (float) Math.cos(a) * inner, (float) Math.sin(a) * inner * flatten, 0, color, a0, 1);
            vertex(out, pose, (float) Math.cos(a) * outer, (float) Math.sin(a) * outer * flatten, 0, color, a0, 1);
            vertex(out, pose, (float) Math.cos(b) * outer, (float) Math.sin(b) * outer * flatten, 0, color, a1, 1);
            vertex(out, pose, (float) Math.cos(b) * inner, (float) Math.sin(b) * inner * flatten, 0, color, a1, 1);
        }
    }

    /**
     * Linear interpolation of each channel, truncated to an int; t=0 gives a and t=1 gives b.
     */
    private static int blend(int a, int b, float t) {
        int r = (int) Mth.m_14179_(t, a >> 16 & 255, b >> 16 & 255);
        int g = (int) Mth.m_14179_(t, a >> 8 & 255, b >> 8 & 255);
        int c = (int) Mth.m_14179_(t, a & 255, b & 255);
        return r << 16 | g << 8 | c;
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                               int color, float alpha, float brightness) {
        // RGB is multiplied by brightness·alpha while alpha passes through unchanged. Texture
        // coordinates sit at the texture centre, light is full-bright, and the normal is fixed to
        // +y.
        float intensity = brightness * alpha;
        consumer.m_252986_(pose.m_252922_(), x, y, z)
                .m_85950_((color >> 16 & 255) / 255f * intensity, (color >> 8 & 255) / 255f * intensity,
                        (color & 255) / 255f * intensity, alpha).m_7421_(0.5f, 0.5f)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0, 1, 0).m_5752_();
    }
    private BlackHoleVisual() {}
}
