/*
 * Chooses the surface block and map colour for each point of a planet or moon from its palette
 * number. normalize and discover decide which palette a planet ends up with: rare palettes are
 * kept, and the others fold into six ordinary ones. terrainPalette maps a palette to the terrain
 * theme that PlanetTerrainShape uses to shape it. material turns a terrain Sample plus the palette
 * into a Material. orbitColor samples the terrain, picks a water or material colour, applies
 * overlays and light, and packs the result as 0xRRGGBB.
 */
package dev.lanterns.space;

import dev.lanterns.space.lantern.LanternPalette;

/** Deterministic block/material policy for planet surfaces and orbital map colours. */
public final class PlanetSurfaceStyle {
    /**
     * Palette numbers for the two rare kinds that discover can roll; both count as rare, and each
     * has its own material, water and name rules below.
     */
    public static final int GLASS = 6;
    public static final int TOXIC = 7;
    public static final int TOXIC_WATER_COLOR = 0x8ABF36;

    /**
     * Tile colours for prismatic worlds; the glass cell hash is reduced modulo this length, so
     * adding entries changes which colour each tile gets.
     */
    private static final Material[] GLASS_COLORS = {
        Material.GLASS_CYAN,
        Material.GLASS_BLUE,
        Material.GLASS_PURPLE,
        Material.GLASS_MAGENTA,
        Material.GLASS_PINK,
        Material.GLASS_AMBER
    };

    /**
     * Each constant pairs a block id with the 0xRRGGBB colour used on orbital maps; material picks
     * the constant and orbitColor reads its rgb.
     */
    public enum Material {
        GRASS("grass_block", 0x78A94C),
        SAND("sand", 0xDBCF9F),
        RED_SAND("red_sand", 0xBA6828),
        SNOW("snow_block", 0xECF4F4),
        ICE("packed_ice", 0x8EB0DC),
        MYCELIUM("mycelium", 0x827681),
        BASALT("basalt", 0x505054),
        BLACKSTONE("blackstone", 0x302A32),
        END_STONE("end_stone", 0xDAD9A1),
        TERRACOTTA("terracotta", 0x985E43),
        RED_SANDSTONE("red_sandstone", 0xAC5921),
        LIGHT_GRAY("light_gray_concrete", 0x7D7D73),
        GRAY("gray_concrete", 0x373A3E),
        CALCITE("calcite", 0xDFE0DC),
        PINK("pink_concrete", 0xD5658F),
        MAGENTA("magenta_concrete", 0xA9309F),
        SLIME_BLOCK("slime_block", 0x84BA4D),
        HONEY_BLOCK("honey_block", 0xC9952D),
        HONEYCOMB("honeycomb_block", 0xDEA53E),
        IRON("iron_block", 0xBEC0C0),
        MAGMA("magma_block", 0xB84E16),
        AMETHYST("amethyst_block", 0x9679BC),
        OBSIDIAN("obsidian", 0x282332),
        SOUL_SOIL("soul_soil", 0x514037),
        MOSS("moss_block", 0x5B7135),
        PURPUR("purpur_block", 0xA578A4),
        YELLOW_CLAY("yellow_terracotta", 0xB99C51),
        RED_CLAY("red_terracotta", 0x9F5140),
        BLUE_ICE("blue_ice", 0x74A6D3),
        GLASS_CYAN("cyan_stained_glass", 0x169BA4),
        GLASS_BLUE("blue_stained_glass", 0x405CCB),
        GLASS_PURPLE("purple_stained_glass", 0x9558C4),
        GLASS_MAGENTA("magenta_stained_glass", 0xC654BD),
        GLASS_PINK("pink_stained_glass", 0xE993AF),
        GLASS_AMBER("orange_stained_glass", 0xEAA044);

        public final String block;
        public final int rgb;

        Material(String block, int rgb) {
            this.block = block;
            this.rgb = rgb;
        }
    }

    // Top material of ordinary planets, indexed by the sample's surface variant.
    private static final Material[] TOP = {
        Material.GRASS, Material.GRASS, Material.SAND, Material.RED_SAND,
        Material.SNOW, Material.ICE, Material.MYCELIUM, Material.BASALT
    };

    private PlanetSurfaceStyle() {}

    /** Whether the palette belongs to one of the rare planet kinds. */
    public static boolean rare(int biome) {
        // Palettes 48, 49, GLASS and TOXIC are always rare; the other rare palettes are whichever
        // ones ExoticWorlds.planet accepts.
        return biome == 48 || biome == 49 || biome == GLASS || biome == TOXIC
            || ExoticWorlds.planet(biome);
    }

    /** Rare planet and moon palettes are kept; every other palette wraps into the six ordinary ones. */
    public static int normalize(int kind, int biome) {
        // Kinds 0 and 3 keep rare planet palettes and kind 1 keeps moon palettes; anything else is
        // folded with floorMod, so kind 1 with palette 7 becomes 1 and palette -1 becomes 5, never
        // a negative value.
        if ((kind == 0 || kind == 3) && rare(biome)) return biome;
        if (kind == 1 && ExoticWorlds.moon(biome)) return biome;
        return Math.floorMod(biome, 6);
    }

    /** Prismatic and toxic are stencils over a compatible natural terrain layer, not alternate shapes. */
    public static int terrainPalette(int biome) {
        // The result is a theme index, which PlanetTerrainShape.theme takes modulo 6 into VERDANT,
        // CRIMSON, GLACIAL, ASTRAL, VOLCANIC, DUNE, so 4 is VOLCANIC, 2 GLACIAL and 0 VERDANT.
        if (biome == 48 || biome == 49) return 4; // volcanic relief
        if (biome == GLASS) return 2;             // glacial relief
        if (biome == TOXIC) return 0;             // verdant hills
        return ExoticWorlds.terrain(biome);
    }

    /** Deterministically rolls whether a planet becomes a rare glass or toxic world. */
    public static int discover(long seed, int kind, int normalBiome, double distance, double temperature,
                               boolean writable, int percent, double minimumVariant) {
        // Only writable planets of kind 0 or 3 that are at least minimumVariant away can change;
        // every other case returns normalBiome before any hashing.
        if (!writable || distance < minimumVariant || (kind != 0 && kind != 3)) return normalBiome;
        long value = SpaceHash.mix64(seed ^ 0x52415245574F524CL); // RAREWORL
        // The seed hash gives a roll of 0..99, so percent 5 passes for about five seeds in a
        // hundred, percent 0 never passes and 100 always does; the same seed always rolls the
        // same.
        if (Math.floorMod(value, 100) >= percent) return normalBiome;
        // A passing roll still needs a matching climate: below -35 gives glass, strictly between 0
        // and 42 gives toxic, and -35..0 or 42 and up keep the normal palette.
        if (temperature < -35.0) return GLASS;
        if (temperature > 0.0 && temperature < 42.0) return TOXIC;
        return normalBiome;
    }

    /**
     * Checks run in order and the first match wins: palettes 48/49, moon palettes, the lunar
     * theme, glass, exotic planet palettes, toxic, then the theme's own rule. Detail thresholds
     * split the fine noise into bands; for 48/49, detail 0.3 gives terracotta, -0.3 blackstone and
     * 0 basalt.
     */
    public static Material material(PlanetTerrainShape.Sample sample, int biome, long seed, int x, int z) {
        if (biome == 48 || biome == 49) {
            return sample.detail() > 0.20 ? Material.TERRACOTTA
                : sample.detail() < -0.20 ? Material.BLACKSTONE : Material.BASALT;
        }
        if (ExoticWorlds.moon(biome)) {
            return switch (biome) {
                case 32 -> sample.detail() < -0.15 ? Material.BLUE_ICE : Material.ICE;
                case 33 -> sample.biome() == 1 ? Material.BASALT
                    : sample.biome() == 2 ? Material.CALCITE : Material.YELLOW_CLAY;
                case 34 -> Math.abs(sample.detail()) < 0.035 ? Material.MAGMA
                    : sample.biome() == 1 ? Material.BASALT : Material.OBSIDIAN;
                case 35 -> sample.biome() == 2 ? Material.AMETHYST
                    : sample.biome() == 1 ? Material.BLUE_ICE : Material.CALCITE;
                default -> sample.biome() == 1 ? Material.BASALT
                    : sample.biome() == 2 ? Material.TERRACOTTA : Material.RED_CLAY;
            };
        }
        // Reached by moons whose palette ExoticWorlds.moon rejects, because every moon sample has
        // the LUNAR theme; lunar variants 0..2 map to light grey, grey and calcite.
        if (sample.theme() == PlanetTerrainShape.Theme.LUNAR) {
            return sample.biome() == 0 ? Material.LIGHT_GRAY
                : sample.biome() == 1 ? Material.GRAY : Material.CALCITE;
        }
        if (biome == GLASS) {
            // Glass ignores the sample entirely and depends only on the seed and block position,
            // so the tiling does not follow the terrain.
            long cell = glassCell(seed, x, z);
            // Seams between glass tiles are blackstone.
            return (cell < 0L) ? Material.BLACKSTONE : GLASS_COLORS[Math.floorMod(cell, GLASS_COLORS.length)];
        }
        if (ExoticWorlds.planet(biome)) {
            return switch (biome) {
                case 8 -> Material.SLIME_BLOCK;
                case 9 -> sample.detail() > 0.05 ? Material.HONEYCOMB : Material.HONEY_BLOCK;
                case 10 -> Material.GRASS;
                case 11 -> sample.detail() > 0.08 ? Material.IRON
                    : sample.detail() < -0.30 ? Material.MAGMA : Material.BLACKSTONE;
                case 12 -> sample.detail() > 0.20 ? Material.MOSS : Material.MYCELIUM;
                case 13 -> sample.height() < 83 ? Material.SAND : Material.GRASS;
                case 14 -> sample.detail() > 0.05 ? Material.AMETHYST
                    : sample.detail() < -0.40 ? Material.CALCITE : Material.BASALT;
                case 15 -> sample.detail() < -0.10 ? Material.MAGMA : Material.BASALT;
                case 16 -> sample.detail() > 0.30 ? Material.PURPUR : Material.END_STONE;
                default -> Material.MOSS;
            };
        }
        if (biome == TOXIC) {
            return sample.detail() > 0.18 ? Material.MAGENTA : Material.PINK;
        }
        return switch (sample.theme()) {
            case CRIMSON -> sample.detail() > 0.28 ? Material.TERRACOTTA
                : sample.detail() < -0.30 ? Material.RED_SANDSTONE : Material.RED_SAND;
            case VOLCANIC -> sample.detail() > 0.20 ? Material.BASALT : Material.BLACKSTONE;
            // ASTRAL turns points with detail above 0.40 into end stone; otherwise this theme and
            // the fallback index TOP by variant 0..7 as produced in PlanetTerrainShape.sample.
            case ASTRAL -> sample.detail() > 0.40 ? Material.END_STONE : TOP[sample.biome()];
            default -> TOP[sample.biome()];
        };
    }

    /** Returns {@code Long.MIN_VALUE} at deliberate mirrored-tile boundaries. */
    private static long glassCell(long seed, int x, int z) {
        // Cellular tiling: each 64-block cell gets one centre placed 12..51 blocks into it by its
        // hash, and a point takes the tile of the nearest centre among the 3x3 surrounding cells.
        final int size = 64;
        int cellX = Math.floorDiv(x, size), cellZ = Math.floorDiv(z, size);
        double first = Double.MAX_VALUE, second = Double.MAX_VALUE;
        long firstHash = 0L;
        for (int xx = -1; xx <= 1; xx++) for (int zz = -1; zz <= 1; zz++) {
            int ox = cellX + xx, oz = cellZ + zz;
            // Cell coordinates are hashed modulo 16, so the tiles repeat every 16 cells, which is
            // 1024 blocks, the planet surface width; the pattern therefore matches itself across
            // the wrap.
            long hash = SpaceHash.mix64(seed ^ (Math.floorMod(ox, 16) * 0x4F9939F508L)
                ^ (Math.floorMod(oz, 16) * 0x1EF1565BD5L));
            double px = ox * (double) size + 12 + Math.floorMod(hash, 40);
            double pz = oz * (double) size + 12 + Math.floorMod(hash >>> 20, 40);
            double distance = Math.hypot(x - px, z - pz);
            // Keeps the smallest and second-smallest distances; firstHash follows the nearest
            // centre.
            if (distance < first) { second = first; first = distance; firstHash = hash; }
            else second = Math.min(second, distance);
        }
        // A narrow seam where the two nearest tile centres are almost equally far away.
        return second - first < 1.6 ? Long.MIN_VALUE : firstHash & Long.MAX_VALUE;
    }

    /**
     * Toxic, 8, 13 and 12 each have their own water tint; all other palettes share the default
     * blue.
     */
    public static int water(int biome) {
        return biome == TOXIC ? TOXIC_WATER_COLOR : biome == 8 ? 0x759B38
            : biome == 13 ? 0x31B7BA : biome == 12 ? 0x6354A3 : 0x3F76E4;
    }

    /**
     * A non-empty ExoticWorlds name wins; otherwise glass and toxic get fixed names and every
     * other palette keeps the caller's ordinary name.
     */
    public static String biome(int biome, String ordinary) {
        return !ExoticWorlds.biome(biome).isEmpty() ? ExoticWorlds.biome(biome)
            : biome == GLASS ? "prismatic" : biome == TOXIC ? "toxic" : ordinary;
    }

    /** Low-detail amber overlays preserve the base material while making the stencil legible. */
    public static int orbitColor(long id, long seed, int biome, boolean moon, int x, int z) {
        var sample = PlanetTerrainShape.sample(id, seed, x, z, moon, biome);
        // Only VERDANT and ASTRAL themes have water, and it covers any sample below height 78.
        boolean swim = PlanetTerrainShape.ocean(sample.theme()) && sample.height() < 78;
        int rgb = swim ? water(biome) : material(sample, biome, seed, x, z).rgb;
        if (!swim && (biome == 48 || biome == 49)) {
            double detail = sample.detail();
            // depth and ridge ramp from 0 at |detail| 0.05 to 1 at 0.40. For example, detail
            // -0.225 gives depth 0.5, a half basalt, half blackstone blend, while positive detail
            // blends towards terracotta instead.
            float depth = (float) Math.max(0.0, Math.min(1.0, (-detail - 0.05) / 0.35));
            float ridge = (float) Math.max(0.0, Math.min(1.0, (detail - 0.05) / 0.35));
            rgb = LanternPalette.mix(Material.BASALT.rgb, Material.BLACKSTONE.rgb, depth);
            rgb = LanternPalette.mix(rgb, Material.TERRACOTTA.rgb, ridge);
        }
        // Palette 48 then takes 65% of a fixed orange over whatever colour was chosen, which
        // separates it from 49 on the map.
        if (biome == 48) rgb = LanternPalette.mix(rgb, 0xFF6405, 0.65f);
        // High ground on some exotic planets gets its own colour.
        if (!swim && !moon) {
            if (biome == 10 && sample.height() >= 80)
                rgb = sample.detail() > 0.15 ? 0xD4A1BD : 0xEBAFC5;
            if (biome == 17 && sample.height() >= 80) rgb = 0x455D35;
            if (biome == 12 && sample.height() >= 80 && sample.detail() > 0.10) rgb = 0xA94752;
        }
        // Water darkens with depth: height 55 gives 0.53 and height 77 about 0.86. Land brightness
        // follows detail, so detail -0.5 gives 0.79.
        double light = swim ? 0.53 + 0.35 * Math.max(0.0, (sample.height() - 55) / 23.0)
            : 0.86 + 0.14 * sample.detail();
        if (moon) {
            // Moons are shaded by their east-west slope.
            int east = PlanetTerrainShape.sample(id, seed, x + 2, z, true, biome).height();
            int west = PlanetTerrainShape.sample(id, seed, x - 2, z, true, biome).height();
            light = Math.max(0.52, Math.min(1.12, 0.88 + (west - east) * 0.075 + sample.detail() * 0.12));
        }
        int shaded = 0;
        // Red, green and blue are scaled separately, and each is capped at 255 because light above
        // 1 would otherwise overflow into the next channel.
        for (int shift = 16; shift >= 0; shift -= 8)
            shaded |= (int) Math.min(255, ((rgb >> shift) & 0xFF) * light) << shift;
        return shaded;
    }
}
