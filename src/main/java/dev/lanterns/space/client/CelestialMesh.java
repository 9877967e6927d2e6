/*
 * Builds unit-sphere meshes as latitude-longitude quads and caches each one by segment count, so
 * every caller asking for the same count gets the same shared array. build splits the sphere into
 * segments/2 bands of segments quads each, and gives every vertex a unit-length position and u/v
 * coordinates with v flipped.
 */
package dev.lanterns.space.client;

import java.util.concurrent.ConcurrentHashMap;

final class CelestialMesh {
    record Vertex(float x, float y, float z, float u, float v) {
    }

    private static final ConcurrentHashMap<Integer, Vertex[]> CACHE = new ConcurrentHashMap<>();

    static Vertex[] sphere(int segments) {
        return CACHE.computeIfAbsent(segments, CelestialMesh::build);
    }

    private static Vertex[] build(int segments) {
        int rows = segments / 2;
        // Four vertices per quad: segments 8 gives 4 rows and 4*8*4 = 128 vertices. An odd count
        // rounds rows down, and with 0 or 1 segments the array is empty.
        Vertex[] out = new Vertex[rows * segments * 4];
        int at = 0;
        int[][] corners = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int j = 0; j < rows; j++) {
            for (int i = 0; i < segments; i++) {
                for (int[] q : corners) {
                    double u = (double) (i + q[0]) / segments;
                    double v = (double) (j + q[1]) / rows;
                    double lat = Math.PI * (v - 0.5);
                    double a = u * Math.PI * 2.0;
                    out[at++] = new Vertex(
                            (float) (Math.cos(lat) * Math.cos(a)),
                            (float) Math.sin(lat),
                            (float) (Math.cos(lat) * Math.sin(a)),
                            (float) u,
                            1.0f - (float) v);
                }
            }
        }
        return out;
    }

    private CelestialMesh() {
    }
}
