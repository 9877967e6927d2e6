/*
 * Produces repeatable terrain samples on a square surface that wraps every 1024 blocks for planets
 * and every 512 for moons. sample wraps the coordinates into one tile, normalises them, warps them
 * with noise and combines several tileable value-noise layers. The mix of layers depends on the
 * theme, which comes from PlanetSurfaceStyle.terrainPalette. Per-palette reshaping follows, then a
 * flattened spawn area and a clamp of height to 55..166. Noise lattice indices are hashed modulo
 * the division count, so every layer repeats exactly once across the surface and its edges meet.
 */
package dev.lanterns.space;

/** Deterministic terrain samples on a wrapping planet surface. */
public final class PlanetTerrainShape {
    public enum Theme { VERDANT, CRIMSON, GLACIAL, ASTRAL, VOLCANIC, DUNE, LUNAR }

    public record Sample(int height, int biome, Theme theme, double detail) {}

    public static int width(boolean moon) { return moon ? 512 : 1024; }

    public static double wrap(double value, int width) {
        // Maps any value into [-width/2, width/2): with width 1024, 600 becomes -424 and 512
        // becomes -512, so the origin sits in the middle of the tile.
        return value - Math.floor((value + width / 2.0) / width) * width;
    }

    public static Theme theme(long planetId, boolean moon, int biome) {
        if (moon) return Theme.LUNAR;
        // Planets use one of the first six themes; LUNAR is reserved for moons.
        return Theme.values()[Math.floorMod(PlanetSurfaceStyle.terrainPalette(biome), 6)];
    }

    /** Samples height, surface variant, theme and detail noise. Inputs are interpreted on a discrete toroidal world. */
    public static Sample sample(long planetId, long seed, int x, int z, boolean moon, int biome) {
        int size = width(moon);
        // Wrapping first makes x and x + size give identical samples; u and v then lie in [-0.5,
        // 0.5).
        double fx = wrap(x, size), fz = wrap(z, size);
        double u = fx / size, v = fz / size;
        // A small domain warp of the sample coordinates.
        double wu = u + 0.11 * noise(seed + 11, u, v, 4);
        double wv = v + 0.11 * noise(seed + 29, u, v, 4);
        // Each layer has its own seed offset and lattice size: 4 divisions for broad shape, 8 for
        // ridges and climate, and 32 for fine detail, which the sample also returns as detail.
        double broad = noise(seed, wu, wv, 4);
        // One minus the absolute value peaks at 1 where the noise crosses zero, and the higher
        // powers below narrow these crests further.
        double ridge = 1 - Math.abs(noise(seed + 83, wu, wv, 8));
        double fine = noise(seed + 51, wu, wv, 32);
        double biomeNoise = noise(seed + 7, wu, wv, 8);
        Theme theme = theme(planetId, moon, biome);
        // The climate noise picks the surface variant.
        int diversified = switch (theme) {
            // Variants index PlanetSurfaceStyle's TOP table: VERDANT yields 0 or 1, CRIMSON 2 or
            // 3, GLACIAL 4 or 5, ASTRAL 6 or 7, VOLCANIC always 7, DUNE 2 or 3, and LUNAR 0..2.
            case VERDANT -> biomeNoise > 0.08 ? 1 : 0;
            case CRIMSON -> biomeNoise > 0.12 ? 2 : 3;
            case GLACIAL -> biomeNoise > 0.05 ? 4 : 5;
            case ASTRAL -> biomeNoise > 0.45 ? 7 : 6;
            case VOLCANIC -> 7;
            case DUNE -> biomeNoise > 0.35 ? 3 : 2;
            case LUNAR -> biomeNoise > 0.25 ? 2 : biomeNoise < -0.20 ? 1 : 0;
        };
        int material = diversified;

        double height = switch (theme) {
            case VERDANT -> 29 * broad + 18 * ridge * ridge + 4 * fine - 6;
            // A valley is cut along one band of the climate noise.
            case CRIMSON -> 23 * broad + 26 * Math.pow(ridge, 5)
                - 18 * Math.exp(-Math.pow((biomeNoise + 0.15) * 9, 2)) + 3 * fine;
            case GLACIAL -> 20 * broad + 34 * Math.pow(ridge, 4) + 4 * fine;
            case ASTRAL -> 25 * broad + 24 * Math.pow(ridge, 4) + 5 * fine;
            case VOLCANIC -> 22 * broad + 42 * Math.pow(ridge, 5) + 6 * fine;
            // A directional sine wave forms the dune ridges.
            case DUNE -> 17 * broad + 7 * Math.sin((wu * 28 + wv * 7 + biomeNoise) * Math.PI * 2)
                + 2 * fine + 9;
            // Gentle relief with craters on top.
            case LUNAR -> 9 * broad + 2 * fine + craters(seed, fx, fz, size);
        };
        // On planets, palette 13 scales the relief by 0.55 and lowers it by 6, so a raw height of
        // 20 becomes 5.
        if (biome == 13 && !moon) height = height * 0.55 - 6;
        if (biome == 15 && !moon) {
            // Distance from the wrapped point (160, -120) in units of 88 blocks. The first term
            // raises a rim peaking at 22 at distance 1, and the second cuts a basin up to 38 deep
            // at the centre.
            double lakeDistance = Math.hypot(wrap(fx - 160, size), wrap(fz + 120, size)) / 88.0;
            height += 22 * Math.exp(-Math.pow((lakeDistance - 1) * 7, 2))
                - 38 * Math.max(0, 1 - lakeDistance * lakeDistance);
        }

        // Flatten the terrain near the origin so the spawn area stays at the base height.
        double edge = Math.min(1.0, Math.max(0.0, (Math.hypot(fx, fz) - 26.0) / 60.0));
        // Smoothstep over the 26..86 block band: at 56 blocks edge is 0.5 and stays 0.5, and
        // inside 26 blocks the height is exactly 84.
        edge = edge * edge * (3 - 2 * edge);
        int terrain = Math.max(55, Math.min(166, 84 + (int) Math.round(height * edge)));
        return new Sample(terrain, material, theme, fine);
    }

    private static double craters(long seed, double fx, double fz, int size) {
        double sum = 0;
        // Fourteen craters whose centres and radii of 14..51 come only from the seed, so all
        // surfaces with the same seed share them.
        for (int i = 0; i < 14; i++) {
            long h = SpaceHash.mix64(seed + i * 0x9E3779B97F4A7C15L);
            double cx = Math.floorMod(h, size) - size / 2.0;
            double cz = Math.floorMod(h >>> 20, size) - size / 2.0;
            double radius = 14 + Math.floorMod(h >>> 40, 38);
            double distance = Math.hypot(wrap(fx - cx, size), wrap(fz - cz, size)) / radius;
            // Within 1.35 radii, a crater adds a bowl up to 10 deep plus a 4-high Gaussian rim at
            // the radius; overlapping craters add up.
            if (distance < 1.35) sum += -10 * Math.max(0, 1 - distance * distance)
                + 4 * Math.exp(-Math.pow((distance - 1) * 8, 2));
        }
        return sum;
    }

    private static double noise(long seed, double u, double v, int divisions) {
        // Scaling by divisions, and hashing lattice indices modulo divisions in value, makes the
        // noise repeat over one unit of u and v, which matches the wrapped surface.
        u *= divisions; v *= divisions;
        int x0 = (int) Math.floor(u), z0 = (int) Math.floor(v);
        u -= x0; v -= z0;
        // The quintic fade 6t^5 - 15t^4 + 10t^3 keeps the slope continuous across lattice lines.
        u = u * u * u * (u * (u * 6 - 15) + 10);
        v = v * v * v * (v * (v * 6 - 15) + 10);
        double x1 = lerp(value(seed, x0, z0, divisions), value(seed, x0 + 1, z0, divisions), u);
        double x2 = lerp(value(seed, x0, z0 + 1, divisions), value(seed, x0 + 1, z0 + 1, divisions), u);
        return lerp(x1, x2, v);
    }

    private static double value(long seed, int x, int z, int divisions) {
        long h = SpaceHash.mix64(seed ^ (Math.floorMod(x, divisions) * 0x4F9939F508L)
            ^ (Math.floorMod(z, divisions) * 0x1EF1565BD5L));
        // The top 53 bits of the hash become a double in [0,1), which is then rescaled to [-1,1).
        return ((h >>> 11) * 0x1.0p-53) * 2 - 1;
    }

    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }

    /** Whether the theme has surface water. */
    public static boolean ocean(Theme theme) {
        return theme == Theme.VERDANT || theme == Theme.ASTRAL;
    }

    /** Convenience accessors. */
    public static int biome(long seed, int x, int z, boolean moon, int legacy_biome) {
        return sample(0, seed, x, z, moon, legacy_biome).biome();
    }

    public static int height(long seed, int x, int z, boolean moon) {
        // Passes palette 0, so the height comes from the theme palette 0 maps to rather than from
        // a particular planet's palette.
        return sample(0, seed, x, z, moon, 0).height();
    }

    /** Stable hash for block-scale scatter rules. */
    public static long scatter(long seed, int x, int z, int size) {
        // Coordinates wrap into [-size/2, size/2) before hashing, so positions one size apart
        // share a hash.
        int wrappedX = (int) wrap(x, size), wrappedZ = (int) wrap(z, size);
        return SpaceHash.mix64(seed ^ (wrappedX * 0x4F9939F508L) ^ (wrappedZ * 0x1EF1565BD5L));
    }

    private PlanetTerrainShape() {}
}
