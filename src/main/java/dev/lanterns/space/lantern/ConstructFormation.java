/*
 * Schedules a construct's staggered appearance. ordered fixes a rank for each drawn cell, and
 * fragments bakes each cell separately so that every world block knows the ranks that fill it.
 * progress turns a rank and game time into a 0 to 1 fade value, spreading the ranks across the
 * length that duration gives.
 */
package dev.lanterns.space.lantern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** Pure, bounded schedules for staggered construct formation. */
public final class ConstructFormation {
    public record Fragment(ConstructPattern.Piece piece, int rank) {
    }

    /**
     * Grows with the square root of the cell count, clamped to 10 to 24: 1 cell gives 10, 100
     * cells give 18, and 400 cells would give 28 and become 24.
     */
    public static int duration(int cells) {
        return Math.min(24, Math.max(10, 8 + (int) Math.ceil(Math.sqrt(cells))));
    }

    /**
     * Sorts by bits 4 to 7 first, then bits 8 to 11, then bits 0 to 3.
     */
    public static int[] ordered(int[] drawn) {
        return Arrays.stream(ConstructPattern.validate(drawn)).boxed()
                .sorted(Comparator.comparingInt((Integer cell) -> cell >> 4 & 15)
                        .thenComparingInt(cell -> cell >> 8 & 15)
                        .thenComparingInt(cell -> cell & 15))
                .mapToInt(Integer::intValue).toArray();
    }

    public static float progress(long startedAt, double gameTime, int rank, int cells) {
        // A start of zero or less means no animation, so everything shows as complete.
        if (startedAt <= 0L) {
            return 1F;
        }
        // Ranks start evenly spread over duration minus 3 and each takes 3 game-time units to
        // finish, so the last rank ends exactly at duration. Example: with 100 cells, rank 99
        // starts at 15 and reaches 1 at 18. The max keeps a single-cell design from dividing by
        // zero.
        double delay = (duration(cells) - 3.0D) * rank / Math.max(1, cells - 1);
        return (float) Math.max(0.0D, Math.min(1.0D, (gameTime - startedAt - delay) / 3.0D));
    }

    public static Map<BlockPos, List<Fragment>> fragments(int[] drawn, int scale, int quarterTurns) {
        var result = new LinkedHashMap<BlockPos, List<Fragment>>();
        int[] ordered = ordered(drawn);
        for (int rank = 0; rank < ordered.length; rank++) {
            // Baking one cell at a time tags every piece with that cell's rank; a position reached
            // by several cells collects several fragments.
            var parts = ConstructPattern.bake(new int[] { ordered[rank] }, scale, quarterTurns);
            for (var part : parts.entrySet()) {
                var list = result.computeIfAbsent(part.getKey(), unused -> new ArrayList<>());
                for (var piece : part.getValue()) {
                    list.add(new Fragment(piece, rank));
                }
                // Counts distinct positions, checked as each one is added.
                if (result.size() > 1024) {
                    throw new IllegalArgumentException("Projection exceeds 1024 world blocks");
                }
            }
        }
        result.replaceAll((pos, parts) -> List.copyOf(parts));
        return Collections.unmodifiableMap(result);
    }

    private ConstructFormation() {
    }
}
