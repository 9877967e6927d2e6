/*
 * Derives a Celsius temperature from a position's distance to a star, relative to the temperate
 * radius of the star's palette. That Exposure is then used to adjust a body's kind and choose its
 * palette; nothing is stored.
 */
package dev.lanterns.space;

/**
 * Converts a star and orbital distance into a stable temperate band, surface temperature and biome.
 */
public final class OrbitalEnvironment {

    public record Star(long id, double x, double y, double z, int palette) {
    }

    public record Exposure(long starId, double distance, double temperateRadius, double temperature) {
        public double relativeDistance() {
            return distance / temperateRadius;
        }
    }

    public static double temperateRadius(int palette) {
        return switch (Math.floorMod(palette, 6)) {
            case 2 -> 1100;
            case 3 -> 2400;
            case 4 -> 2200;
            case 5 -> 2600;
            default -> 1800;
        };
    }

    public static Exposure exposure(Star star, double x, double y, double z) {
        double distance = Math.max(1, Math.sqrt(
                Math.pow(x - star.x, 2) + Math.pow(y - star.y, 2) + Math.pow(z - star.z, 2)));
        double radius = temperateRadius(star.palette);
        // 288 K (15 C) at the temperate radius, scaling with the square root of radius over distance.
        double temperatureKelvin = 288.0 * Math.sqrt(radius / distance);
        // Distance 7200 from a palette 0 star gives 288 * sqrt(0.25) = 144 K, which is -129 C and
        // inside the -240..700 clamp.
        return new Exposure(star.id, distance, radius, Math.max(-240, Math.min(700, temperatureKelvin - 273.0)));
    }

    public static int kind(int ordinarySkyKind, Exposure exposure) {
        // Kind 1 always becomes 0, and kinds 2 and 3 become 0 inside 0.55 of the temperate radius,
        // e.g. distance 900 when the radius is 1800.
        if (ordinarySkyKind == 1) return 0;
        if ((ordinarySkyKind == 2 || ordinarySkyKind == 3)
                && exposure.relativeDistance() < .55) return 0;
        return ordinarySkyKind;
    }

    public static int palette(long seed, int kind, Exposure exposure) {
        if (kind == 2 || kind == 3) {
            // Kinds 2 and 3 ignore temperature and take 0 to 5 from seed bits; other kinds step
            // down by temperature, and temperate bodies get 3 for one seed in five.
            return Math.floorMod(seed >>> 16, 6);
        }
        double temperature = exposure.temperature;
        if (temperature > 110) return 4;
        if (temperature > 42) return 5;
        if (temperature > 0) return Math.floorMod(seed, 5) == 0 ? 3 : 0;
        if (temperature > -35) return 1;
        return 2;
    }

    private OrbitalEnvironment() {
    }
}
