/*
 * texture() is called by draw. Its first call starts paint on a background pool, and later calls
 * return null until that work finishes. The first call after success copies the pixels into an
 * image, registers it and caches the location in texture, so every later call returns at once. If
 * paint fails, texture() keeps returning null and nothing is drawn. paint turns each pixel of an
 * equirectangular grid into a unit direction and colors it with sample, which layers a galactic
 * band, five tinted clouds from CLOUDS and a faint floor, all built from fbm value noise.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** Paints a faint Milky Way and nebula backdrop once in the background, then draws it as a textured sphere. */
public final class SpaceNebula {
    /**
     * The two-to-one size matches longitude spanning 2 pi against latitude spanning pi, so each
     * texel covers an equal step in both angles.
     */
    private static final int W = 1024, H = 512;
    private static CompletableFuture<int[]> job;
    private static ResourceLocation texture;
    private static final double[] GALAXY_POLE = normalize(new double[]{0.36, 0.90, -0.24});
    // Each cloud: direction x, y, z, angular radius, tint r, g, b, brightness.
    private static final double[][] CLOUDS = {
            {0.62, 0.22, 0.75, 0.30, 1.0, 0.34, 0.62, 0.42},
            {-0.70, -0.28, 0.52, 0.26, 0.30, 0.78, 0.86, 0.36},
            {-0.18, 0.55, -0.82, 0.22, 1.0, 0.56, 0.30, 0.30},
            {0.40, -0.62, -0.66, 0.34, 0.52, 0.40, 1.0, 0.30},
            {-0.86, 0.40, -0.30, 0.18, 0.40, 0.95, 0.62, 0.22}};

    public static ResourceLocation texture() {
        if (texture != null) return texture;
        // The job is started only on the first call and is never reset.
        if (job == null) job = CompletableFuture.supplyAsync(SpaceNebula::paint);
        if (!job.isDone()) return null;
        if (job.isCompletedExceptionally()) return null;
        int[] pixels = job.join();
        NativeImage image = new NativeImage(W, H, false);
        // Row-major copy: pixel (x, y) sits at y*W + x, the same layout paint writes.
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) image.m_84988_(x, y, pixels[y * W + x]);
        DynamicTexture dynamic = new DynamicTexture(image);
        dynamic.m_117960_(true, false);
        texture = Minecraft.m_91087_().m_91097_().m_118490_("lanternsspace_nebula", dynamic);
        return texture;
    }

    public static void draw(Matrix4f pose, float alpha) {
        ResourceLocation texture = texture();
        if (texture == null || alpha <= 0.01F) return;
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // A 64 by 32 grid of quads. u and v run from 0 to 1 and become angles the same way paint
        // turns pixel positions into angles, so the image wraps onto the sphere where it was
        // painted.
        int lon = 64, lat = 32;
        for (int j = 0; j < lat; j++) for (int i = 0; i < lon; i++) for (int[] q : new int[][]{{0, 0}, {1, 0}, {1, 1}, {0, 1}}) {
            double u = (double) (i + q[0]) / lon, v = (double) (j + q[1]) / lat;
            double a = u * Math.PI * 2.0, t = (v - 0.5) * Math.PI;
            // The sphere has radius 90 around the pose origin; v of 0 is the bottom pole (t =
            // -pi/2) and v of 1 is the top.
            buffer.m_252986_(pose, (float) (90 * Math.cos(t) * Math.cos(a)), (float) (90 * Math.sin(t)), (float) (90 * Math.cos(t) * Math.sin(a))).m_7421_((float) u, (float) v).m_85950_(1.0F, 1.0F, 1.0F, alpha).m_5752_();
        }
        tesselator.m_85914_();
    }

    private static int[] paint() {
        int[] out = new int[W * H];
        for (int y = 0; y < H; y++) {
            // Latitude of the pixel centre; row 0 gives about -pi/2 and row H-1 about +pi/2.
            double t = ((y + 0.5) / H - 0.5) * Math.PI;
            for (int x = 0; x < W; x++) {
                double a = (x + 0.5) / W * Math.PI * 2.0;
                double[] d = {Math.cos(t) * Math.cos(a), Math.sin(t), Math.cos(t) * Math.sin(a)};
                double[] c = sample(d);
                int r = clamp(c[0]), g = clamp(c[1]), b = clamp(c[2]);
                // Alpha is opaque, red sits in the low byte and blue in bits 16 to 23.
                out[y * W + x] = 0xFF000000 | (b << 16) | (g << 8) | r;
            }
        }
        return out;
    }

    private static double[] sample(double[] d) {
        // Scaling by 3 sets the base noise frequency for the clumps, streaks and clouds.
        double px = d[0] * 3, py = d[1] * 3, pz = d[2] * 3;
        // Galactic band: height above the galactic plane and longitude around it.
        double h = dot(d, GALAXY_POLE);
        // e1 and e2 span the galactic plane, so l is the longitude along the band and h is the
        // height off the plane.
        double[] e1 = normalize(cross(GALAXY_POLE, new double[]{0, 0, 1}));
        double[] e2 = cross(GALAXY_POLE, e1);
        double l = Math.atan2(dot(d, e2), dot(d, e1));
        double cl = Math.cos(l), sl = Math.sin(l);
        // fbm stays within 0 to 1, so the band's width term varies between 0.11 and 0.18 along its
        // length.
        double width = 0.11 + 0.07 * fbm(cl * 1.7 + 4, sl * 1.7, 0, 3);
        // The band is brightest toward longitude 2.2, where core is 1.0; on the far side it falls
        // to 0.45.
        double core = 0.45 + 0.55 * Math.pow(0.5 + 0.5 * Math.cos(l - 2.2), 2.5);
        // soft drops to 1/e when h is 2.1 times the width, and narrow already does so at 0.75
        // times.
        double soft = Math.exp(-Math.pow(h / (width * 2.1), 2));
        double narrow = Math.exp(-Math.pow(h / (width * 0.75), 2));
        double clumps = fbm(px * 2.4, py * 2.4, pz * 2.4, 6);
        double streak = fbm(cl * 4.5 + 3, sl * 4.5, h * 19, 5) * 0.65 + fbm(px * 3.1 + 9, py * 3.1, pz * 3.1, 4) * 0.35;
        // Dark lanes appear where streak exceeds 0.5, only near the plane, and below they dim the
        // band by up to 80 percent.
        double lanes = smooth(0.5, 0.7, streak) * Math.exp(-Math.pow(h / (width * 1.1), 2));
        double milky = (soft * 0.42 + narrow * 1.1 * Math.pow(clumps, 1.4) * 1.7) * core * (1 - 0.8 * lanes);
        double[] warm = {1.0, 0.84, 0.64};
        double[] cool = {0.6, 0.7, 1.0};
        // The colour shifts from cool to warm toward the bright core. At core 1.0, mixT is already
        // 0.77 before the narrow term is added, and it is clamped to 1.
        double mixT = Math.min(1, Math.max(0, (core - 0.45) * 1.4 + narrow * 0.3));
        double[] c = new double[3];
        for (int i = 0; i < 3; i++) c[i] = milky * 0.5 * (cool[i] * (1 - mixT) + warm[i] * mixT);
        for (double[] cloud : CLOUDS) {
            double[] dir = normalize(new double[]{cloud[0], cloud[1], cloud[2]});
            double ang = Math.acos(Math.max(-1, Math.min(1, dot(d, dir))));
            // Past 2.6 cloud radii the envelope would be exp(-8.8), about 0.00015, so the costly
            // noise is skipped.
            if (ang > cloud[3] * 2.6) continue;
            // Domain-warped coordinates give the clouds their wispy shapes.
            double qx = px + 0.9 * fbm(px * 1.6 + cloud[0] * 7, py * 1.6, pz * 1.6, 4);
            double qy = py + 0.9 * fbm(px * 1.6, py * 1.6 + cloud[1] * 7, pz * 1.6, 4);
            double qz = pz + 0.9 * fbm(px * 1.6, py * 1.6, pz * 1.6 + cloud[2] * 7, 4);
            double envelope = Math.exp(-Math.pow(ang / cloud[3], 2) * 1.3);
            double wisps = smooth(0.38, 0.78, fbm(qx * 2.8, qy * 2.8, qz * 2.8, 5));
            double knots = Math.pow(fbm(qx * 7 + 5, qy * 7, qz * 7, 4), 3) * 2.2;
            double v = envelope * (wisps * 0.85 + knots * 0.4) * cloud[7] * 1.5;
            // Tints are pulled 15 percent toward white, and knots add a small untinted term.
            for (int i = 0; i < 3; i++) c[i] += v * (cloud[4 + i] * 0.85 + 0.15) + envelope * knots * 0.05;
        }
        double faint = 0.01 + 0.018 * fbm(px * 0.8 + 31, py * 0.8, pz * 0.8, 3);
        // Blue gets 1.3 times the faint floor.
        for (int i = 0; i < 3; i++) c[i] += faint * (i == 2 ? 1.3 : 1.0);
        return c;
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double smooth(double a, double b, double x) {
        double t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }

    /**
     * Tone-maps instead of clipping: v of 0.5 gives 1 - e^-0.8, about 0.55, so 140; large v
     * approaches 255 and negative v gives 0.
     */
    private static int clamp(double v) {
        double mapped = 1 - Math.exp(-v * 1.6);
        return (int) Math.max(0, Math.min(255, mapped * 255));
    }

    private static double dot(double[] a, double[] b) { return a[0]*b[0]+a[1]*b[1]+a[2]*b[2]; }
    private static double[] normalize(double[] v) { double l=Math.sqrt(dot(v,v)); return new double[]{v[0]/l,v[1]/l,v[2]/l}; }

    /**
     * Mixes the three lattice coordinates into a 64-bit value and divides its low 24 bits by 2^24.
     * The result lies in 0 to 1 and repeats for the same cell, so the painted image is the same
     * every run.
     */
    private static double hash(int x, int y, int z) {
        long h = x * -7046029254386353131L ^ y * -4417276706812531889L ^ z * 1609587929392839161L;
        h ^= h >>> 29; h *= 0xBF58476D1CE4E5B9L; h ^= h >>> 32;
        return (h & 0xFFFFFF) / 16777216.0;
    }

    /**
     * Value noise: smoothstep weights on the fractional parts blend the hashes of the eight
     * surrounding lattice corners, so the output stays within the hash range.
     */
    private static double noise(double x, double y, double z) {
        int ix = (int) Math.floor(x), iy = (int) Math.floor(y), iz = (int) Math.floor(z);
        double fx = x - ix, fy = y - iy, fz = z - iz;
        fx = fx * fx * (3 - 2 * fx); fy = fy * fy * (3 - 2 * fy); fz = fz * fz * (3 - 2 * fz);
        double a = lerp(fx, hash(ix,iy,iz), hash(ix+1,iy,iz)), b = lerp(fx, hash(ix,iy+1,iz), hash(ix+1,iy+1,iz));
        double c = lerp(fx, hash(ix,iy,iz+1), hash(ix+1,iy,iz+1)), d = lerp(fx, hash(ix,iy+1,iz+1), hash(ix+1,iy+1,iz+1));
        return lerp(fz, lerp(fy,a,b), lerp(fy,c,d));
    }

    private static double fbm(double x, double y, double z, int octaves) {
        double sum = 0, amp = 0.5, norm = 0;
        // Each octave multiplies the frequency by 2.03 and halves the amplitude; dividing by the
        // amplitude sum (0.875 for three octaves) keeps the result within 0 to 1.
        for (int i = 0; i < octaves; i++) { sum += noise(x,y,z) * amp; norm += amp; x *= 2.03; y *= 2.03; z *= 2.03; amp *= 0.5; }
        return sum / norm;
    }
    private static double lerp(double t, double a, double b) { return a + (b-a) * t; }

    private SpaceNebula() {}
}
