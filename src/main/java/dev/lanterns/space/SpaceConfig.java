/*
 * Builds the Forge config spec for the space features: two toggles for development flight and
 * automatic atmosphere entry, plus bounded integers for the terrain time budget, chunks per tick,
 * tree attempts per chunk and the transition timeout.
 */
package dev.lanterns.space;

import net.minecraftforge.common.ForgeConfigSpec;

public final class SpaceConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue TERRAIN_BUDGET, TERRAIN_CHUNKS, TREE_DENSITY, TIMEOUT;
    public static final ForgeConfigSpec.BooleanValue DEV_FLIGHT, AUTO_ENTRY;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        DEV_FLIGHT = b.comment("Explicit development harness; future ring integration replaces this.").define("developmentFlight", true);
        AUTO_ENTRY = b.define("automaticAtmosphereEntry", true);
        TERRAIN_BUDGET = b.comment("Soft elapsed budget; a chunk is indivisible. Actual timing is recorded.").defineInRange("terrainBudgetMilliseconds", 4, 1, 25);
        TERRAIN_CHUNKS = b.defineInRange("terrainChunksPerTick", 1, 1, 4);
        TREE_DENSITY = b.defineInRange("treeAttemptsPerChunk", 2, 0, 4);
        TIMEOUT = b.defineInRange("transitionTimeoutTicks", 900, 100, 2400);
        // SPEC is built only after every define call, because values defined after build would not
        // belong to it.
        SPEC = b.build();
    }
}
