/*
 * Tests PlanetClimate.sample with seed, time, moon flag and biome as inputs. Moons and the quiet
 * part of the 7200-tick cycle stay clear, and equal inputs give equal results. Swapping seed and
 * time gives the same result, and a seed of PEAK with a time of PEAK lands back on a clear phase.
 * The biome picks cold, heat, wind or dust, and biomes 2 and 3 turn to heat one cycle later or
 * earlier.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.*;

import dev.lanterns.space.PlanetClimate.State;
import dev.lanterns.space.PlanetClimate.Weather;
import org.junit.jupiter.api.Test;

class PlanetClimateTest {
    private static final long PEAK = 3_600; // phase .5 of the 7200-tick cycle with seed 0

    @Test
    void moonsAndTheQuietHalfOfTheCycleAreClear() {
        // The moon flag keeps the weather clear even at the peak.
        assertEquals(new State(Weather.CLEAR, 0), PlanetClimate.sample(0, PEAK, true, 4));
        assertEquals(new State(Weather.CLEAR, 0), PlanetClimate.sample(0, 0, false, 4));
        assertEquals(new State(Weather.CLEAR, 0), PlanetClimate.sample(0, 7_000, false, 4));
    }

    @Test
    void sameInputsGiveTheSameWeatherAndTheSeedShiftsTheCycle() {
        State peak = PlanetClimate.sample(0, PEAK, false, 4);
        assertEquals(new State(Weather.COLD, 1f), peak);
        assertEquals(peak, PlanetClimate.sample(0, PEAK, false, 4));
        // Seed PEAK at time 0 matches seed 0 at time PEAK, so the seed shifts the cycle.
        assertEquals(peak, PlanetClimate.sample(PEAK, 0, false, 4));
        assertEquals(Weather.CLEAR, PlanetClimate.sample(PEAK, PEAK, false, 4).weather());
    }

    @Test
    void biomeChoosesTheWeatherAndDryBiomesAlternateByCycle() {
        assertEquals(Weather.HEAT, PlanetClimate.sample(0, PEAK, false, 7).weather());
        assertEquals(Weather.WIND, PlanetClimate.sample(0, PEAK, false, 0).weather());
        assertEquals(Weather.DUST, PlanetClimate.sample(0, PEAK, false, 2).weather());
        // Dust in biome 2 at PEAK becomes heat one full cycle later.
        assertEquals(Weather.HEAT, PlanetClimate.sample(0, PEAK + 7_200, false, 2).weather());
        assertEquals(Weather.HEAT, PlanetClimate.sample(0, PEAK - 7_200, false, 3).weather());
    }
}
