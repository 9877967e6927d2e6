/*
 * Draws a background sky: a faint nebula band and 2,600 fixed star quads go into one additive
 * QUADS batch, then a TRIANGLES batch adds fading starbursts around the larger stars. Star
 * geometry and colours are built once, from a seeded Random, when the class loads, so each frame
 * reuses the same sky. Only the per-star alpha changes, with time and with visibility(), which
 * dims the whole sky as a player coordinate leaves the 0–400 range. When SpaceNebula has a texture
 * it is drawn first and the procedural band is skipped.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Space sky: a nebula band (or painted nebula texture) and sparse chromatic star points. */
public final class CosmosSky {
    /**
     * Each row holds floats 0–11, the x, y, z of four corners in the order (-1,-1), (1,-1), (1,1),
     * (-1,1) along the star's local axes, and floats 12–14, its pre-dimmed RGB colour; both draw
     * passes index these positions.
     */
    private static final float[][] STARS = stars();

    /**
     * Returns 1 with no player; otherwise the distance of the player's coordinate outside 0–400
     * fades the sky linearly over 95 units, floored at 0.035. Example: -47.5 gives 1 - 47.5/95 =
     * 0.5; 600 is 200 beyond, so the floor 0.035 applies.
     */
    public static float visibility() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return 1f;
        }
        double below = player.m_20186_() < 0 ? -player.m_20186_()
                : Math.max(0, player.m_20186_() - 400.0);
        return (float) Math.max(0.035, 1.0 - (below / 95.0));
    }

    public static void draw(PoseStack pose, float time) {
        draw(pose, time, visibility());
    }

    public static void draw(PoseStack pose, float time, float visibility) {
        boolean shaders = true;
        RenderSystem.setShader(CelestialShaders::color);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Source alpha times one adds colours onto what is behind, so alpha scales brightness and
        // overlapping stars and nebula only brighten.
        RenderSystem.blendFunc(770, 1);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // Sphere radius for the nebula vertices; stars sit at radius 99 (see stars()).
        float distance = 100f;
        Matrix4f matrix = pose.m_85850_().m_252922_();

        // A painted nebula texture replaces the procedural band
        boolean painted = SpaceNebula.texture() != null;
        if (painted) {
            // The texture is drawn at 78% of the sky visibility; the colour shader and additive
            // blend are then set again because the quads below are built for them.
            SpaceNebula.draw(matrix, visibility * 0.78F);
            RenderSystem.setShader(CelestialShaders::color);
            RenderSystem.blendFunc(770, 1);
        }

        // One QUADS batch holds both the nebula band and all star quads, so they are submitted
        // together.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // Fourteen bands (-7 to 6) of 96 longitude segments; the !painted test skips the band
        // entirely when a texture is present.
        for (int band = -7; band < 7 && !painted; band++) {
            for (int i = 0; i < 96; i++) {
                double longitude = Math.PI * 2 * i / 96;
                double next = Math.PI * 2 * (i + 1) / 96;
                // Alpha falls off as a Gaussian away from band 0 (band ±6 gives exp(-36/17) ≈
                // 0.12) and swings three times around the circle between 0.002 and 0.038, before
                // visibility and the 1.7 factor.
                float alpha = (float) (Math.exp(-(band * band) / 17.0)
                        * (0.020 + 0.018 * Math.sin(longitude * 3 + 1))
                        * visibility * (shaders ? 1.7 : 1.0));
                // Each band spans 0.035 radians of base latitude, which nebula() then bends by
                // longitude.
                double lower = band * 0.035;
                double upper = (band + 1) * 0.035;
                // Corners go lower-left, lower-right, upper-right, upper-left, so every quad winds
                // the same way.
                nebula(buffer, matrix, distance, longitude, lower, alpha);
                nebula(buffer, matrix, distance, next, lower, alpha);
                nebula(buffer, matrix, distance, next, upper, alpha);
                nebula(buffer, matrix, distance, longitude, upper, alpha);
            }
        }
        for (int i = 0; i < STARS.length; i++) {
            float[] star = STARS[i];
            float twinkle;
            if (shaders) {
                twinkle = SpaceOptics.twinkle(time / 20.0, i);
            } else {
                // Fallback twinkle when the shader-based one is not used.
                twinkle = 0.78f + (float) Math.sin(time * 0.012 + i * 2.31) * 0.22f;
            }
            // Under the additive blend, scaling alpha by visibility dims the star.
            twinkle *= visibility;
            for (int corner = 0; corner < 4; corner++) {
                buffer.m_252986_(matrix, star[corner * 3], star[corner * 3 + 1],
                        star[corner * 3 + 2]).m_85950_(star[12], star[13], star[14], twinkle).m_5752_();
            }
        }
        tesselator.m_85914_();

        if (shaders) {
            // Starbursts are drawn only around the largest stars.
            buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < STARS.length; i++) {
                float[] star = STARS[i];
                // L1 length of the diagonal from corner 0 to corner 2; it lies between 2.83 and
                // 4.90 times the radius. Radii under about 0.041 therefore never pass 0.20, and
                // radii from about 0.071 always do, including every 61st enlarged star.
                float size = Math.abs(star[0] - star[6]) + Math.abs(star[1] - star[7])
                        + Math.abs(star[2] - star[8]);
                if (size < 0.20f) {
                    continue;
                }
                float twinkle = SpaceOptics.twinkle(time / 20.0, i) * visibility;
                // The midpoint of opposite corners is the star's centre.
                float centerX = (star[0] + star[6]) * 0.5f;
                float centerY = (star[1] + star[7]) * 0.5f;
                float centerZ = (star[2] + star[8]) * 0.5f;
                // Four triangles fan from the centre to each pair of neighbouring corners pushed
                // out to four times their offset; alpha drops from 60% of the twinkle at the
                // centre to 0 at the tips, so the burst fades outward.
                for (int corner = 0; corner < 4; corner++) {
                    int next = (corner + 1) % 4;
                    buffer.m_252986_(matrix, centerX, centerY, centerZ).m_85950_(star[12],
                            star[13], star[14], twinkle * 0.60f).m_5752_();
                    buffer.m_252986_(matrix, centerX + (star[corner * 3] - centerX) * 4f,
                            centerY + (star[corner * 3 + 1] - centerY) * 4f,
                            centerZ + (star[corner * 3 + 2] - centerZ) * 4f)
                            .m_85950_(star[12], star[13], star[14], 0f).m_5752_();
                    buffer.m_252986_(matrix, centerX + (star[next * 3] - centerX) * 4f,
                            centerY + (star[next * 3 + 1] - centerY) * 4f,
                            centerZ + (star[next * 3 + 2] - centerZ) * 4f)
                            .m_85950_(star[12], star[13], star[14], 0f).m_5752_();
                }
            }
            tesselator.m_85914_();
        }
        // Restores the default blend so later rendering does not inherit additive blending.
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Places one vertex on the sphere: a 0.38-radian sine wave and a small five-cycle ripple shift
     * the base latitude, so the band tilts and wobbles. The first colour channel varies 0.12–0.44
     * and blue 0.50–0.90 with longitude, with green fixed at 0.32.
     */
    private static void nebula(BufferBuilder buffer, Matrix4f matrix, double distance,
            double longitude, double base, float alpha) {
        double latitude = base + 0.38 * Math.sin(longitude - 0.6)
                + 0.04 * Math.sin(longitude * 5);
        float blue = (float) (0.70 + 0.20 * Math.sin(longitude * 2));
        float magenta = (float) (0.28 + 0.16 * Math.sin(longitude * 3));
        buffer.m_252986_(matrix,
                (float) (distance * Math.cos(latitude) * Math.cos(longitude)),
                (float) (distance * Math.sin(latitude)),
                (float) (distance * Math.cos(latitude) * Math.sin(longitude)))
                .m_85950_(magenta, 0.32f, blue, alpha).m_5752_();
    }

    /**
     * Uses a fixed seed, so each run produces the same star table.
     */
    private static float[][] stars() {
        Random random = new Random(5642805004722983757L);
        float[][] result = new float[2_600][15];
        Vec3 pole = new Vec3(0.36, 0.90, -0.24).m_82541_();
        float[][] star = {{.70f, .80f, 1f}, {.86f, .91f, 1f}, {1f, 1f, 1f},
                {1f, .95f, .84f}, {1f, .86f, .66f}, {1f, .72f, .55f}};
        // Diverse but still sparse: white-blue dominates; orange and red are accents.
        float[] weights = {.08f, .18f, .30f, .24f, .13f, .07f};
        for (int i = 0; i < result.length; i++) {
            Vec3 raw = new Vec3(
                    random.nextGaussian(), random.nextGaussian(), random.nextGaussian())
                    .m_82541_();
            // Two thirds are broadly scattered; one third is drawn toward the plane around the pole.
            if (i % 3 == 0) {
                // Removing 85% of the component along the pole and renormalizing pulls every third
                // star toward the great circle perpendicular to the pole.
                double distance = raw.m_82526_(pole);
                Vec3 flattened =
                        raw.m_82546_(pole.m_82490_(distance * .85)).m_82541_();
                raw = flattened;
            }
            // Two unit vectors perpendicular to the star direction span its quad, so the quad
            // faces the sphere's centre.
            Vec3 axis = raw.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            Vec3 vertical = raw.m_82537_(axis).m_82541_();
            Vec3 center = raw.m_82490_(99.0);
            // Heavily skew toward hairline stars, with only an occasional brighter one.
            double magnitude0 = random.nextDouble();
            // Every 61st index (43 of 2,600 stars) gets radius 0.16–0.24; the rest use a cubed
            // uniform value, giving 0.026–0.096 with half under about 0.035 (0.5³ = 0.125 gives
            // 0.03475).
            double radius = i % 61 == 0 ? .160 + random.nextDouble() * .080
                    : .026 + .070 * magnitude0 * magnitude0 * magnitude0;
            int c = 0;
            int[][] offsets = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
            for (int[] offset : offsets) {
                Vec3 corner = center
                        .m_82549_(axis.m_82490_(offset[0] * radius))
                        .m_82549_(vertical.m_82490_(offset[1] * radius));
                result[i][c++] = (float) corner.f_82479_;
                result[i][c++] = (float) corner.f_82480_;
                result[i][c++] = (float) corner.f_82481_;
            }
            // Weighted pick over six colour families: the weights sum to 1, and a roll past every
            // running total falls through to the last family. Example: roll 0.5 passes 0.08 and
            // 0.26 and stops at 0.56, choosing family 2 (white).
            float roll = random.nextFloat();
            float cumulative = 0;
            int family = 0;
            for (; family < weights.length - 1; family++) {
                cumulative += weights[family];
                if (roll < cumulative) {
                    break;
                }
            }
            // Smaller stars are dimmer.
            float magnitude = (float) (.55 + 0.45 * Math.min(1.0, radius / .060));
            result[i][12] = star[family][0] * magnitude;
            result[i][13] = star[family][1] * magnitude;
            result[i][14] = star[family][2] * magnitude;
        }
        return result;
    }

    private CosmosSky() {
    }
}
