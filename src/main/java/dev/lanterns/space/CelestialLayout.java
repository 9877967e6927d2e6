/*
 * Gives generated bodies deterministic positions from a seed. height maps a mixed seed into a
 * fixed vertical band. survey draws candidate points on a horizontal ring from a seeded Random and
 * rejects points too close to occupied bodies or to two fixed reserved centers. The same seed and
 * the same occupied bodies in the same order give the same position.
 */
package dev.lanterns.space;

import java.util.Collection;
import java.util.Random;

import net.minecraft.world.phys.Vec3;

/** Bounded, deterministic placement of generated bodies. */
public final class CelestialLayout {
    public static final int GENERATION = 2;

    /** Seed-derived height between 45 and 320. */
    public static double height(long seed) {
        return 45.0 + unit(SpaceHash.mix64(seed ^ 0x484549474854L)) * 275.0;
    }

    public static double unit(long value) {
        // Keeps the top 53 bits and scales them by 2^-53, giving a double in [0, 1); height then
        // maps 0 to 45 and values near 1 to just under 320.
        return ((value >>> 11) * 0x1.0p-53);
    }

    /** Picks a free position in a bounded ring, away from occupied bodies and reserved centers. */
    public static Vec3 survey(long seed, Collection<UniverseData.Body> occupied, double radius) {
        Random random = new Random(seed ^ 0x434154414c4f47L);
        Vec3[] reserved = {new Vec3(-2400, 175, 1800), new Vec3(-3100, 160, 2500)};
        // Each attempt draws angle, ring distance and a height seed in a fixed order, so the
        // candidate sequence depends only on the seed.
        for (int attempt = 0; attempt < 512; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double distance = 1500.0 + random.nextDouble() * 3450.0;
            Vec3 position = new Vec3(Math.cos(angle) * distance, height(random.nextLong()), Math.sin(angle) * distance);
            boolean clear = true;
            for (UniverseData.Body body : occupied) {
                if (position.m_82554_(body.position()) < radius + body.radius() + 400) { clear = false; break; }
            }
            // Reserved centers need radius + 500 of clearance, while bodies add their own radius
            // plus a 400 margin.
            for (Vec3 center : reserved) if (position.m_82554_(center) < radius + 500) clear = false;
            if (clear) return position;
        }
        throw new IllegalStateException("No free position in bounded starter catalog");
    }

    private CelestialLayout() {}
}
