/*
 * Tests PlanetTreeShape. Equal seeds give equal shapes and a different seed gives a different one.
 * Over seeds 0 to 31, create gives style 0 to 2 with a trunk of 7 to 11, and only style 1 has no
 * trunk voxel off the central column. cherry over seeds 0 to 15 gives style 3 with a trunk of 6 to
 * 9, branches, and no voxel below y 1.
 */
package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.*;

import dev.lanterns.space.PlanetTreeShape.Shape;
import dev.lanterns.space.PlanetTreeShape.Voxel;
import org.junit.jupiter.api.Test;

class PlanetTreeShapeTest {
    /**
     * Counts trunk voxels at x 0, z 0 upward from y 1 and stops at the first gap: trunk voxels at
     * y 1 to 8 give 8.
     */
    private static int trunkHeight(Shape shape) {
        int height = 0;
        while (shape.voxels().contains(new Voxel(0, height + 1, 0, true))) height++;
        return height;
    }

    /**
     * A branch here is any trunk voxel outside the central column.
     */
    private static boolean hasBranches(Shape shape) {
        return shape.voxels().stream().anyMatch(v -> v.trunk() && (v.x() != 0 || v.z() != 0));
    }

    @Test
    void sameSeedGivesTheSameShape() {
        assertEquals(PlanetTreeShape.create(42), PlanetTreeShape.create(42));
        assertEquals(PlanetTreeShape.cherry(42), PlanetTreeShape.cherry(42));
        assertNotEquals(PlanetTreeShape.create(42), PlanetTreeShape.create(43));
    }

    @Test
    void sprucesHaveNoBranchesOtherStylesDo() {
        boolean sawSpruce = false, sawBranched = false;
        for (long seed = 0; seed < 32; seed++) {
            Shape shape = PlanetTreeShape.create(seed);
            assertTrue(shape.style() >= 0 && shape.style() <= 2, "style " + shape.style());
            int trunk = trunkHeight(shape);
            assertTrue(trunk >= 7 && trunk <= 11, "trunk " + trunk);
            assertEquals(shape.style() != 1, hasBranches(shape), "seed " + seed);
            sawSpruce |= shape.style() == 1;
            sawBranched |= shape.style() != 1;
        }
        // Ensures the 32 seeds cover both spruce and branched styles, so the check above was
        // exercised both ways.
        assertTrue(sawSpruce && sawBranched);
    }

    @Test
    void cherryIsStyleThreeWithShorterTrunkAndBranches() {
        for (long seed = 0; seed < 16; seed++) {
            Shape shape = PlanetTreeShape.cherry(seed);
            assertEquals(3, shape.style());
            int trunk = trunkHeight(shape);
            assertTrue(trunk >= 6 && trunk <= 9, "trunk " + trunk);
            assertTrue(hasBranches(shape));
            // Nothing of a cherry tree lies below y 1.
            assertTrue(shape.voxels().stream().allMatch(v -> v.y() >= 1));
        }
    }
}
