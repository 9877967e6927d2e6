/*
 * Decides deterministically, from a seed and integer sector coordinates, whether a sector holds a
 * body, whether that body is a black hole, and where in the sector it sits. Each sector hash is id
 * mixed once more. Conflicts between neighbours are settled by unsigned hash order, where the
 * smaller hash wins, so no stored state is needed.
 */
package dev.lanterns.space;

/** Continuous non-overlapping field with blue-noise clearance and local dark-giant suppression. */
public final class SpaceDistribution {
    public static final int SECTOR = 256; public static final double CLEARANCE = 700;
    public static long id(long seed, int x, int z) { return SpaceHash.mix64(seed ^ x * 341_873_128_712L ^ z * 132_897_987_541L); }
    /**
     * Offsets span 48 to 207 within the 256-wide sector. x uses the low bits and z the bits from
     * 17 upward, so the two coordinates vary independently.
     */
    public static double x(int sector, long mixed) { return sector * 256.0 + 48 + java.lang.Math.floorMod(mixed, 160L); }
    public static double z(int sector, long mixed) { return sector * 256.0 + 48 + java.lang.Math.floorMod(mixed >>> 17, 160L); }
    public static boolean present(long seed, int sx, int sz) { return present(seed, sx, sz, CLEARANCE); }
    public static boolean present(long seed, int sx, int sz, double clearance) {
        long own = SpaceHash.mix64(id(seed, sx, sz));
        // Only hashes whose value mod 100 is below 48 qualify, which is roughly 48 percent of
        // sectors.
        if (java.lang.Math.floorMod(own >>> 3, 100) >= 48) return false;
        double x = x(sx, own), z = z(sz, own);
        // With the default clearance of 700 the reach is ceil(860 / 256) = 4, so a 9 by 9 block of
        // sectors is scanned around this one.
        int reach = (int) java.lang.Math.ceil((clearance + 160) / SECTOR);
        for (int dx = -reach; dx <= reach; dx++) for (int dz = -reach; dz <= reach; dz++) if (dx != 0 || dz != 0) {
            long other = SpaceHash.mix64(id(seed, sx + dx, sz + dz));
            // A neighbour counts only if it passes the same 48 percent roll and has the
            // unsigned-smaller hash; whether it was itself suppressed is not rechecked.
            if (java.lang.Math.floorMod(other >>> 3, 100) >= 48 || Long.compareUnsigned(other, own) >= 0) continue;
            double ax = x - x(sx + dx, other), az = z - z(sz + dz, other);
            if (ax * ax + az * az < clearance * clearance) return false;
        }
        return true;
    }
    /**
     * Requires the bits from 47 upward to be divisible by 173 and a second mix to be divisible by
     * 8, about one hash in 1,384.
     */
    public static boolean blackHoleCandidate(long mixed) { return java.lang.Math.floorMod(mixed >>> 47, 173L) == 0 && java.lang.Math.floorMod(SpaceHash.mix64(mixed ^ 0x48415A415244L), 8) == 0; }
    public static boolean blackHole(long seed, int sx, int sz) {
        long own = SpaceHash.mix64(id(seed, sx, sz));
        if (!blackHoleCandidate(own)) return false;
        double ax = x(sx, own), az = z(sz, own);
        for (int dx = -14; dx <= 14; dx++) for (int dz = -14; dz <= 14; dz++) if (dx != 0 || dz != 0) {
            long other = SpaceHash.mix64(id(seed, sx + dx, sz + dz));
            if (!blackHoleCandidate(other) || Long.compareUnsigned(other, own) >= 0) continue;
            double bx = ax - x(sx + dx, other), bz = az - z(sz + dz, other);
            // 11,560,000 is 3,400 squared, and sectors 14 apart are already at least 14 × 256 −
            // 159 = 3,425 apart, so the ±14 scan covers every sector that could fall inside that
            // distance.
            if (bx * bx + bz * bz < 11_560_000) return false;
        }
        return true;
    }
    private SpaceDistribution() {}
}
