/*
 * Builds small tree shapes as voxel offsets from a trunk base at the origin, and the same seed
 * always yields the same tree. create picks a style and trunk height and places the trunk. Style 1
 * then stacks spruce-like discs; the other styles add a top crown and several branches, each
 * ending in a crown. Every placement goes through put, which decides which voxel survives at each
 * position.
 */
package dev.lanterns.space;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Deterministic, schematic-sized planet tree shapes. */
public final class PlanetTreeShape {
    public static final int RADIUS = 5;

    /**
     * Offsets are relative to the tree base; trunk marks wood as opposed to leaves.
     */
    public record Voxel(int x, int y, int z, boolean trunk) {}
    public record Shape(int style, List<Voxel> voxels) {}

    public static Shape create(long seed) { return create(seed, false); }
    /** Tree shape in the cherry style. */
    public static Shape cherry(long seed) { return create(seed, true); }

    private static Shape create(long seed, boolean cherry) {
        // All randomness is drawn from this Random in a fixed order, so reordering the draws
        // changes every tree for a given seed.
        Random random = new Random(seed);
        // Ordinary trees pick style 0..2, while cherry trees are always style 3.
        int style = cherry ? 3 : random.nextInt(3);
        int trunk = cherry ? 6 + random.nextInt(4) : 7 + random.nextInt(5);
        Map<String, Voxel> blocks = new LinkedHashMap<>();
        for (int y = 1; y <= trunk; y++) put(blocks, 0, y, 0, true);

        if (style == 1) {
            // A layered spruce with deliberate alternating interior voids.
            for (int y = 3; y <= trunk + 1; y++) {
                // Disc radius shrinks from 3 at y=3 towards 1, and the tip above the trunk is 0;
                // with trunk 9, y=3 gives 3, y=6 gives 2 and y=9 gives 1.
                int radius = y == trunk + 1 ? 0 : Math.max(1, 3 - (y - 3) * 3 / Math.max(1, trunk - 3));
                // Layers where y % 3 == 1 lose a ring, so with trunk 9 the y=4 layer drops from 3
                // to 2.
                if (y % 3 == 1 && radius > 1) radius--;
                for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++)
                    if (x * x + z * z <= radius * radius + 1) put(blocks, x, y, z, false);
            }
        } else {
            int radius = cherry ? 3 : 2;
            crown(blocks, 0, trunk + 1, 0, radius, 2, seed);
            int arms = cherry ? 4 : 3;
            double offset = random.nextDouble() * Math.PI * 2;
            for (int arm = 0; arm < arms; arm++) {
                // Arms are spread evenly around a random start angle, each with up to ±0.25 rad of
                // jitter.
                double angle = offset + arm * Math.PI * 2 / arms + (random.nextDouble() - 0.5) * 0.5;
                int length = cherry ? 3 : 2 + random.nextInt(2);
                int x = (int) Math.round(Math.cos(angle) * length);
                int z = (int) Math.round(Math.sin(angle) * length);
                int y = trunk - 1 + random.nextInt(3);
                // Each branch starts three blocks below the trunk top and ends at
                // trunk-1..trunk+1, with its crown centred one block above the end.
                branch(blocks, 0, trunk - 3, 0, x, y, z);
                crown(blocks, x, y + 1, z, cherry ? 3 : 2, 2, seed + arm * 71L);
                // Cherry trees sometimes get a second, flatter crown below the first.
                if (cherry && random.nextBoolean())
                    crown(blocks, x, y - 1, z, 2, 1, seed + arm * 109L);
            }
        }
        // List.copyOf makes the returned voxel list unmodifiable.
        return new Shape(style, List.copyOf(blocks.values()));
    }

    /**
     * Each pass steps one block along x, then z, then y, so the path forms a staircase where every
     * block touches the previous one.
     */
    private static void branch(Map<String, Voxel> blocks, int x, int y, int z, int targetX, int targetY, int targetZ) {
        put(blocks, x, y, z, true);
        while (x != targetX || y != targetY || z != targetZ) {
            if (x != targetX) put(blocks, x += Integer.signum(targetX - x), y, z, true);
            if (z != targetZ) put(blocks, x, y, z += Integer.signum(targetZ - z), true);
            if (y != targetY) put(blocks, x, y += Integer.signum(targetY - y), z, true);
        }
    }

    private static void crown(Map<String, Voxel> blocks, int cx, int cy, int cz, int radius, int height, long seed) {
        for (int x = -radius; x <= radius; x++) for (int y = -height; y <= height; y++) for (int z = -radius; z <= radius; z++) {
            // Ellipsoid test in normalised units, keeping points up to 1.2; for radius 3 and
            // height 2, offset (1,0,3) scores about 1.11.
            double distance = (x * x) / (double) (radius * radius) + (z * z) / (double) (radius * radius)
                + (y * y) / (double) (height * height);
            if (distance > 1.2) continue;
            // Points in the 1.0..1.2 shell are dropped when a hash of seed and offset is 0 mod 4,
            // about one in four, giving a ragged but repeatable edge.
            if (distance > 1.0 && Math.floorMod(SpaceHash.mix64(seed + x * 31L + y * 79L + z * 191L), 4) == 0) continue;
            put(blocks, cx + x, cy + y, cz + z, false);
        }
    }

    private static void put(Map<String, Voxel> blocks, int x, int y, int z, boolean trunk) {
        // Nothing is placed below y=1, so crowns near the ground are cut off. Trunk voxels replace
        // leaves, but leaves never replace anything. LinkedHashMap keeps a position's first
        // insertion order even when its voxel is replaced.
        if (y < 1) return;
        String key = x + ":" + y + ":" + z;
        if (trunk || !blocks.containsKey(key)) blocks.put(key, new Voxel(x, y, z, trunk));
    }

    private PlanetTreeShape() {}
}
