package dev.lanterns.space;

import java.nio.charset.StandardCharsets;

/** Deterministic hashing shared by the universe generator and the Corps worlds. */
public final class SpaceHash {
    private SpaceHash() {
    }

    /** Spreads the bits of one seed over a whole long; the same input always gives the same output. */
    public static long mix64(long seed) {
        // Adds a fixed odd constant, then two xor-shift-multiply rounds, so nearby seeds such as 1
        // and 2 give unrelated outputs.
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** A stable id for a name: FNV-1a over its UTF-8 bytes, mixed, so saved worlds keep their bodies. */
    public static long stableId(String name) {
        long hash = 0xCBF29CE484222325L;
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            // The mask keeps bytes above 127 from sign-extending into the high bits of the hash.
            hash ^= b & 0xFF;
            hash *= 0x100000001B3L;
        }
        // Renaming a body changes its id, so a saved world no longer finds it.
        return mix64(hash);
    }
}
