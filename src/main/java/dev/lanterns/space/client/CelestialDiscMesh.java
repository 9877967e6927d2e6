/*
 * Builds an immutable list of triangle vertices for a unit hemisphere on the z ≤ 0 side. It runs
 * latitude rings from the pole to the rim and splits each ring into longitude sectors. point()
 * maps each grid position to disc coordinates x and y, wrap-around texture coordinates, and a
 * light factor from a fixed direction. The innermost ring forms a triangle fan around the pole,
 * and each outer ring adds two triangles per sector.
 */
package dev.lanterns.space.client;

import java.util.ArrayList;
import java.util.List;

/** Unit hemisphere facing away from the viewer, built from latitude rings. */
public final class CelestialDiscMesh {
    /**
     * Projected position on the disc, texture coordinate and shading factor.
     */
    public record Vertex(float x, float y, float u, float v, float light) {}

    /**
     * 16×64 gives 64 pole triangles plus 15·128, for 1984 triangles (5952 vertices).
     */
    public static final List<Vertex> TRIANGLES = create(16, 64);

    private CelestialDiscMesh() {}

    static List<Vertex> create(int latitudeSegments, int longitudeSegments) {
        // At least one ring and three sectors are needed to form any area.
        if (latitudeSegments < 1 || longitudeSegments < 3) {
            throw new IllegalArgumentException("Invalid disc resolution");
        }
        List<Vertex> triangles = new ArrayList<>();
        for (int ring = 0; ring < latitudeSegments; ring++) {
            for (int sector = 0; sector < longitudeSegments; sector++) {
                Vertex a = point(ring, sector, latitudeSegments, longitudeSegments);
                Vertex b = point(ring + 1, sector, latitudeSegments, longitudeSegments);
                Vertex c = point(ring + 1, sector + 1, latitudeSegments, longitudeSegments);
                // The pole ring is represented by one triangle, not two zero-area copies.
                triangles.add(a);
                triangles.add(b);
                triangles.add(c);
                // In ring 0 every sector's a is the pole itself, so a second triangle would have
                // zero area.
                if (ring > 0) {
                    triangles.add(a);
                    triangles.add(c);
                    triangles.add(point(ring, sector + 1, latitudeSegments, longitudeSegments));
                }
            }
        }
        // The copy is immutable, so the shared static list cannot be changed.
        return List.copyOf(triangles);
    }

    private static Vertex point(int ring, int sector, int rings, int sectors) {
        // The polar angle runs from 0 at the pole to π/2 at the rim (ring == rings), where the
        // planar radius reaches 1.
        double polar = ring * Math.PI / (2 * rings);
        double planarRadius = Math.sin(polar);
        // Taking sector % sectors maps the last sector back to azimuth 0, so the seam reuses the
        // same coordinates.
        double azimuth = sector % sectors * Math.PI * 2 / sectors;
        float x = (float) (planarRadius * Math.cos(azimuth));
        float y = (float) (planarRadius * Math.sin(azimuth));
        double z = -Math.cos(polar);
        // At the rim where x ≈ 0, z ≈ 0 as well and atan2 has no useful direction, so u is set to
        // π.
        double u = Math.abs(x) + Math.abs(z) < 1.0e-7
                ? Math.PI : Math.atan2(x, z);
        // Shifts u into [0, 2π) before scaling it to [0, 1).
        if (u < 0) u += 2 * Math.PI;
        float atlasU = (float) (u / (2 * Math.PI));
        // y is clamped so rounding cannot push acos outside its domain.
        float atlasV = (float) (Math.acos(Math.max(-1, Math.min(1, y))) / Math.PI);
        // A dot product with (-0.5, 0.25, -0.8) rescaled to [0.18, 1]. At the pole (0, 0, -1):
        // 0.18 + 0.82·0.8 = 0.836.
        float light = (float) (0.18 + 0.82 * Math.max(0, -x * 0.5 + y * 0.25 - z * 0.8));
        return new Vertex(x, y, atlasU, atlasV, light);
    }
}
