/*
 * Computes weather from seed, game time and biome alone; the seed offsets each body's 7200-tick
 * cycle, and moons always stay clear.
 */
package dev.lanterns.space;

/** Pure deterministic local weather model. */
public final class PlanetClimate {

    public enum Weather {
        CLEAR,
        HEAT,
        COLD,
        WIND,
        DUST
    }

    public record State(Weather weather, float intensity) {
    }

    private static final long CYCLE_TICKS = 7_200;

    public static State sample(long surfaceSeed, long gameTime, boolean moon, int biome) {
        if (moon) return new State(Weather.CLEAR, 0);

        long offset = Math.floorMod(surfaceSeed, CYCLE_TICKS);
        long shifted = gameTime + offset;
        double phase = Math.floorMod(shifted, CYCLE_TICKS) / (double) CYCLE_TICKS;
        // Positive only for phase between .25 and .75, peaking at 1 at .5; values below .05 count
        // as clear, so a little over half of each cycle is calm.
        float intensity = (float) Math.max(0, Math.sin((phase - .25) * Math.PI * 2.0));
        if (intensity < .05f) return new State(Weather.CLEAR, 0);

        long cycle = Math.floorDiv(shifted, CYCLE_TICKS);
        Weather weather = switch (biome) {
            case 4, 5 -> Weather.COLD;
            // Biomes 2 and 3 alternate whole cycles between DUST and HEAT.
            case 2, 3 -> cycle % 2 == 0 ? Weather.DUST : Weather.HEAT;
            case 7 -> Weather.HEAT;
            default -> Weather.WIND;
        };
        return new State(weather, intensity);
    }

    private PlanetClimate() {
    }
}
