/*
 * Encodes construct cells as ints on a lattice with x and z centered on zero, and turns a set of
 * cells into eighth-block boxes grouped by world block. bake validates the cells, rotates and
 * scales each one, splits it across every world block it overlaps, and then merges boxes within
 * each block. Each box is a Piece whose six coordinates, in eighths from 0 to 8, pack into 24
 * bits.
 */
package dev.lanterns.space.lantern;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** Lattice patterns of construct cells and their baking into world-block fragments. */
public final class ConstructPattern {
    /**
     * Maximum number of cells in a pattern.
     */
    public static final int LIMIT = 512;
    /**
     * Maximum number of distinct world blocks a baked pattern may touch.
     */
    public static final int BLOCK_LIMIT = 1024;
    /** Scale factors, selected by index. */
    public static final double[] SCALES = {0.125D, 0.25D, 0.5D, 1D, 2D};
    /**
     * Clamps to a valid index: 7 becomes 4 and -1 becomes 0.
     */
    public static int scaleIndex(int value) { return Math.max(0, Math.min(SCALES.length - 1, value)); }
    /**
     * A missing Scale tag gives index 3, factor 1.
     */
    public static int scale(net.minecraft.nbt.CompoundTag tag) { return tag.m_128441_("Scale") ? scaleIndex(tag.m_128451_("Scale")) : 3; }
    public record Piece(int x0, int y0, int z0, int x1, int y1, int z1) {
        /**
         * Each coordinate takes four bits, enough for 0..8.
         */
        public int packed() { return x0 | y0 << 4 | z0 << 8 | x1 << 12 | y1 << 16 | z1 << 20; }
        public static Piece unpack(int value) {
            Piece piece = new Piece(value & 15, value >> 4 & 15, value >> 8 & 15, value >> 12 & 15, value >> 16 & 15, value >> 20 & 15);
            // Rejects empty or inverted boxes, coordinates above 8 and values with bits outside
            // the low 24.
            if (piece.x0 >= piece.x1 || piece.y0 >= piece.y1 || piece.z0 >= piece.z1 || piece.x1 > 8 || piece.y1 > 8 || piece.z1 > 8 || value < 0 || value > 0xFFFFFF) throw new IllegalArgumentException("Invalid construct fragment");
            return piece;
        }
        public AABB box() { return new AABB(x0 / 8D, y0 / 8D, z0 / 8D, x1 / 8D, y1 / 8D, z1 / 8D); }
    }

    /** Rotates and scales cells into eighth-block fragments, grouped by the world block they fall in. */
    public static Map<BlockPos, java.util.List<Piece>> bake(int[] cells, int scale, int quarterTurns) {
        // Cell edge in eighths of a block: index 0 gives 1, index 3 gives 8 (one block), index 4
        // gives 16.
        int size = 1 << scaleIndex(scale);
        Map<BlockPos, java.util.List<Piece>> map = new java.util.LinkedHashMap<>();
        for (int cell : validate(cells)) {
            // x and z decode to -8..7, y to 0..15.
            int x = (cell & 15) - 8, y = cell >> 4 & 15, z = (cell >> 8 & 15) - 8;
            // Each quarter turn maps (x, z) to (-z, x); floorMod makes -1 act as three turns.
            for (int turn = 0; turn < Math.floorMod(quarterTurns, 4); turn++) { int next = x; x = -z; z = next; }
            int sx = x * size, sy = y * size, sz = z * size;
            // Visits every world block the scaled cell overlaps; with size 16 and sx = -16, gx
            // runs from floorDiv(-16, 8) = -2 to floorDiv(-1, 8) = -1.
            for (int gx = Math.floorDiv(sx, 8); gx <= Math.floorDiv(sx + size - 1, 8); gx++)
                for (int gy = Math.floorDiv(sy, 8); gy <= Math.floorDiv(sy + size - 1, 8); gy++)
                    for (int gz = Math.floorDiv(sz, 8); gz <= Math.floorDiv(sz + size - 1, 8); gz++) {
                        var pieces = map.computeIfAbsent(new BlockPos(gx, gy, gz), ignored -> new java.util.ArrayList<>());
                        // Clips the cell to the 0..8 range of this block; for size 16, sx = -16
                        // and gx = -2, that gives x0 = 0 and x1 = 8.
                        pieces.add(new Piece(Math.max(0, sx - gx * 8), Math.max(0, sy - gy * 8), Math.max(0, sz - gz * 8), Math.min(8, sx + size - gx * 8), Math.min(8, sy + size - gy * 8), Math.min(8, sz + size - gz * 8)));
                        // The limit is checked inside the loop, so an oversized pattern fails
                        // before it is fully baked.
                        if (map.size() > BLOCK_LIMIT) throw new IllegalArgumentException("Projection exceeds " + BLOCK_LIMIT + " world blocks; reduce size or cells.");
                    }
        }
        map.replaceAll((pos, pieces) -> merge(pieces));
        return java.util.Collections.unmodifiableMap(map);
    }

    /** Greedily combines adjacent fragments that share a full face. */
    private static java.util.List<Piece> merge(java.util.List<Piece> source) {
        java.util.ArrayList<Piece> out = new java.util.ArrayList<>(source);
        boolean changed;
        do {
            changed = false;
            // Joins only two boxes whose other two ranges are equal and that touch on the third
            // axis, so the result is still a box: (0,0,0,4,8,8) and (4,0,0,8,8,8) become
            // (0,0,0,8,8,8).
            search: for (int i = 0; i < out.size(); i++) for (int j = i + 1; j < out.size(); j++) {
                Piece a = out.get(i), b = out.get(j), m = null;
                if (a.y0 == b.y0 && a.y1 == b.y1 && a.z0 == b.z0 && a.z1 == b.z1 && (a.x1 == b.x0 || b.x1 == a.x0)) m = new Piece(Math.min(a.x0, b.x0), a.y0, a.z0, Math.max(a.x1, b.x1), a.y1, a.z1);
                else if (a.x0 == b.x0 && a.x1 == b.x1 && a.z0 == b.z0 && a.z1 == b.z1 && (a.y1 == b.y0 || b.y1 == a.y0)) m = new Piece(a.x0, Math.min(a.y0, b.y0), a.z0, a.x1, Math.max(a.y1, b.y1), a.z1);
                else if (a.x0 == b.x0 && a.x1 == b.x1 && a.y0 == b.y0 && a.y1 == b.y1 && (a.z1 == b.z0 || b.z1 == a.z0)) m = new Piece(a.x0, a.y0, Math.min(a.z0, b.z0), a.x1, a.y1, Math.max(a.z1, b.z1));
                // After each join the scan restarts, and it ends after a full pass with no join.
                if (m != null) { out.set(i, m); out.remove(j); changed = true; break search; }
            }
        } while (changed);
        return java.util.List.copyOf(out);
    }

    /**
     * Inverse of the decoding in offset, with no range check.
     */
    public static int encode(int x, int y, int z) { return x | y << 4 | z << 8; }

    /** Checks cell count and range, then returns the cells deduplicated and sorted. */
    public static int[] validate(int[] cells) {
        if (cells.length > LIMIT) throw new IllegalArgumentException("A construct may contain at most " + LIMIT + " cells");
        // Each value must be in 0..4095 (LIMIT * 8) and is checked before duplicates are removed
        // and the rest are sorted.
        return Arrays.stream(cells).peek(value -> { if (value < 0 || value >= LIMIT * 8) throw new IllegalArgumentException("Cell outside lattice"); }).distinct().sorted().toArray();
    }

    public static BlockPos offset(int cell) { return new BlockPos((cell & 15) - 8, cell >> 4 & 15, (cell >> 8 & 15) - 8); }

    private ConstructPattern() {}
}
