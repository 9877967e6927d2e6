/*
 * Writes a unit UV sphere as quads, with one colour, alpha and light value for every vertex. It
 * loops over latitude bands and longitude meridians and emits four corners per quad. emit() turns
 * angles into a position, which also serves as the normal.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

/** Textured unit UV sphere. */
public final class CelestialGeometry {
    public static void drawSphere(PoseStack poses, VertexConsumer out, int light, int color, float alpha,
                                   int longitudes, int latitudes) {
        // Unpacks 0xRRGGBB into floats from 0 to 1; there is no alpha byte in color.
        float r = (color >> 16 & 255) / 255f, g = (color >> 8 & 255) / 255f, blue = (color & 255) / 255f;
        PoseStack.Pose matrix = poses.m_85850_();
        for (int band = 0; band < latitudes; band++) {
            double v0 = (double) band / latitudes, v1 = (double) (band + 1) / latitudes;
            // phi runs from -π/2 at v=0 to π/2 at v=1.
            double phi0 = Math.PI * (v0 - 0.5), phi1 = Math.PI * (v1 - 0.5);
            for (int meridian = 0; meridian < longitudes; meridian++) {
                float u0 = (float) meridian / longitudes, u1 = (float) (meridian + 1) / longitudes;
                double theta0 = Math.PI * 2 * u0, theta1 = Math.PI * 2 * u1;
                emit(out, matrix, theta0, phi0, u0, (float) v0, r, g, blue, alpha, light);
                emit(out, matrix, theta0, phi1, u0, (float) v1, r, g, blue, alpha, light);
                emit(out, matrix, theta1, phi1, u1, (float) v1, r, g, blue, alpha, light);
                emit(out, matrix, theta1, phi0, u1, (float) v0, r, g, blue, alpha, light);
            }
        }
    }

    private static void emit(VertexConsumer out, PoseStack.Pose matrix, double theta, double phi,
                             float u, float v, float r, float g, float b, float alpha, int light) {
        float y = (float) Math.sin(phi), radial = (float) Math.cos(phi);
        float x = radial * (float) Math.cos(theta), z = radial * (float) Math.sin(theta);
        // v is flipped so v=0 maps to the top of the texture. On a unit sphere the position is
        // also the outward normal.
        out.m_252986_(matrix.m_252922_(), x, y, z).m_85950_(r, g, b, alpha).m_7421_(u, 1 - v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(matrix.m_252943_(), x, y, z).m_5752_();
    }
}
