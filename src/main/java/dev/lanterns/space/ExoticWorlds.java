/*
 * Gives exotic planet kinds the codes 8 to 17 and exotic moon kinds 32 to 36, and maps each code
 * to a display name, a biome id, a base terrain profile and a color. discover and discoverMoon
 * pick a kind from a roll that SpaceHash.mix64 makes from a seed mixed with a fixed constant.
 * planet and moon tell the two code ranges apart. Nothing is stored, so the static methods can be
 * called in any order.
 */
package dev.lanterns.space;

/**
 * Deterministic space biome identities and the scarcity/distance rule used to discover them.
 */
public final class ExoticWorlds {

    public static final int SLIME = 8;
    public static final int HONEY = 9;
    public static final int CHERRY = 10;
    public static final int METAL = 11;
    public static final int MUSHROOM = 12;
    public static final int CORAL = 13;
    public static final int STORM = 14;
    public static final int CALDERA = 15;
    public static final int RUINS = 16;
    public static final int GROVE = 17;

    public static final int EUROPA = 32;
    public static final int SULFUR = 33;
    public static final int OBSIDIAN_MOON = 34;
    public static final int CRYSTAL_MOON = 35;
    public static final int RUST_MOON = 36;

    private ExoticWorlds() {
    }

    /**
     * Range check only: codes 18 to 31 count as neither planet nor moon.
     */
    public static boolean planet(int kind) {
        return kind >= SLIME && kind <= GROVE;
    }

    public static boolean moon(int kind) {
        return kind >= EUROPA && kind <= RUST_MOON;
    }

    public static String name(int kind) {
        return switch (kind) {
            case SLIME -> "Slime planet";
            case HONEY -> "Honey hive world";
            case CHERRY -> "Cherry blossom sanctuary";
            case METAL -> "Metallic world";
            case MUSHROOM -> "Luminous mushroom world";
            case CORAL -> "Coral archipelago";
            case STORM -> "Storm crystal world";
            case CALDERA -> "Volcanic caldera world";
            case RUINS -> "Ancient stone ruins";
            case GROVE -> "Great grove world";
            case EUROPA -> "Ice-shell ocean moon";
            case SULFUR -> "Sulfur moon";
            case OBSIDIAN_MOON -> "Obsidian moon";
            case CRYSTAL_MOON -> "Crystal moon";
            case RUST_MOON -> "Iron-dust moon";
            default -> "";
        };
    }

    public static String biome(int kind) {
        return switch (kind) {
            case SLIME -> "slime";
            case HONEY -> "honey";
            case CHERRY -> "cherry_sanctuary";
            case METAL -> "metallic";
            case MUSHROOM -> "luminous_forest";
            case CORAL -> "coral_archipelago";
            case STORM -> "storm_crystal";
            case CALDERA -> "caldera";
            case RUINS -> "ender_ruins";
            case GROVE -> "great_grove";
            case EUROPA -> "ice_shell_moon";
            case SULFUR -> "sulfur_moon";
            case OBSIDIAN_MOON -> "obsidian_moon";
            case CRYSTAL_MOON -> "crystal_moon";
            case RUST_MOON -> "rust_moon";
            default -> "";
        };
    }

    /** Base terrain profile an exotic kind reuses; other kinds map to themselves. */
    public static int terrain(int kind) {
        return switch (kind) {
            case SLIME, MUSHROOM -> 3;
            case HONEY, RUINS -> 5;
            case CHERRY, CORAL, GROVE -> 0;
            case METAL, STORM, CALDERA -> 4;
            default -> kind;
        };
    }

    /** Beyond the minimum distance, a seeded roll may turn a kind 0 or 3 body into a temperature-matched exotic world. */
    public static int discover(long systemSeed, int currentKind, int ordinarySkyKind, double radialDistance,
            double temperature, boolean enabled, int rarePercent, double minimumDistance) {
        // Any of three gates returns ordinarySkyKind, not currentKind: the feature is off, the
        // body is not kind 0 or 3, or it lies closer than minimumDistance.
        if (!enabled || currentKind != 0 && currentKind != 3 || radialDistance < minimumDistance) return ordinarySkyKind;
        long roll = SpaceHash.mix64(systemSeed ^ 0x45584f5449435354L);
        // floorMod gives 0 to 99 even for a negative roll, so rarePercent 5 lets 5 of the 100
        // values through; 0 or less never converts a body and 100 or more always does.
        if (Math.floorMod(roll, 100) >= rarePercent) return ordinarySkyKind;
        // Above 80 takes the hot pool, strictly between 0 and 42 the temperate pool, and
        // everything else (0 and below, or 42 to 80) the STORM/RUINS pool; for example 60 lands in
        // the last one.
        int[] pool = temperature > 80.0
                ? new int[] {METAL, CALDERA}
                : temperature > 0.0 && temperature < 42.0
                ? new int[] {SLIME, HONEY, CHERRY, MUSHROOM, CORAL}
                : new int[] {STORM, RUINS};
        // The unsigned shift gives a nonnegative value and floorMod keeps the index inside the
        // pool, e.g. a shifted value of 7 picks CHERRY from the five-entry pool.
        return pool[Math.floorMod(roll >>> 12, pool.length)];
    }

    public static int discoverMoon(long moonSeed, int ordinarySkyKind, double surfaceTemperature, boolean enabled) {
        // With the feature off, or on the 35 percent miss below, the ordinary kind is folded into
        // 0 to 5.
        if (!enabled) return Math.floorMod(ordinarySkyKind, 6);
        long roll = SpaceHash.mix64(moonSeed ^ 0x4d4f4f4e54595045L);
        int percentile = Math.floorMod(roll, 100);
        if (percentile < 35) return Math.floorMod(ordinarySkyKind, 6);
        // The bands are cumulative, not exclusive: a percentile under 60 on a moon at 0 or warmer
        // falls through to the later checks, so 40 at 50 degrees yields SULFUR.
        if (percentile < 60 && surfaceTemperature < 0) return EUROPA;
        if (percentile < 73 && surfaceTemperature > 35) return SULFUR;
        if (percentile < 85 && surfaceTemperature > 60) return OBSIDIAN_MOON;
        // Whatever no temperature rule took is split by parity, e.g. 86 gives CRYSTAL_MOON and 87
        // gives RUST_MOON.
        return percentile % 2 == 0 ? CRYSTAL_MOON : RUST_MOON;
    }

    public static int color(int kind) {
        return switch (kind) {
            case SLIME -> 0x85BE48;
            case HONEY -> 0xD99D32;
            case CHERRY -> 0xECAAAC;
            case METAL -> 0x858484;
            case MUSHROOM -> 0x718597;
            case CORAL -> 0x3FAEAE;
            case STORM -> 0x9265AC;
            case CALDERA -> 0x59463F;
            case RUINS -> 0xB5B896;
            case GROVE -> 0x537147;
            case EUROPA -> 0xC3D9E9;
            case SULFUR -> 0xBCAC61;
            case OBSIDIAN_MOON -> 0x3E3446;
            case CRYSTAL_MOON -> 0x92AFCE;
            case RUST_MOON -> 0x995A46;
            default -> 0xAAAAAA;
        };
    }
}
