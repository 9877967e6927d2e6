/*
 * Builds a Forge config spec holding relief assignment amounts, a trade cost and two world
 * toggles, and exposes each setting as a static handle read through get. The relief ranges equal
 * the bounds AssignmentDefinition enforces, and the firstSeeds and firstFieldRations keys carry
 * the same names AssignmentDefinition accepts as countSetting values.
 */
package dev.lanterns.space.corps;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CorpsConfig {
	public static final ForgeConfigSpec SPEC;
	public static final ForgeConfigSpec.IntValue HERBS;
	public static final ForgeConfigSpec.IntValue FIRST_STANDING;
	public static final ForgeConfigSpec.IntValue FIRST_REQUISITION;
	public static final ForgeConfigSpec.IntValue FIRST_TRUST;
	public static final ForgeConfigSpec.IntValue FIRST_SEEDS;
	public static final ForgeConfigSpec.IntValue FIRST_RATIONS;
	public static final ForgeConfigSpec.IntValue REPEAT_STANDING;
	public static final ForgeConfigSpec.IntValue REPEAT_REQUISITION;
	public static final ForgeConfigSpec.IntValue REPEAT_TRUST;
	public static final ForgeConfigSpec.IntValue REPEAT_COOLDOWN;
	public static final ForgeConfigSpec.IntValue TRADE_WHEAT;
	public static final ForgeConfigSpec.BooleanValue ALIEN_STAFF;
	public static final ForgeConfigSpec.BooleanValue RENOVATE_SITES;

	static {
		var b = new ForgeConfigSpec.Builder();
		// The builder attaches this comment to the next value defined, the herb count.
		b.comment("Oa relief assignments. Accepted assignments retain their promised amounts.");
		HERBS = b.defineInRange("reliefHerbs", 6, 1, 64);
		FIRST_STANDING = b.defineInRange("firstStanding", 8, 0, 1_000);
		FIRST_REQUISITION = b.defineInRange("firstRequisition", 12, 0, 1_000);
		FIRST_TRUST = b.defineInRange("firstLocalTrust", 4, 0, 100);
		FIRST_SEEDS = b.defineInRange("firstSeeds", 4, 1, 64);
		FIRST_RATIONS = b.defineInRange("firstFieldRations", 3, 1, 64);
		REPEAT_STANDING = b.defineInRange("repeatStanding", 4, 0, 1_000);
		REPEAT_REQUISITION = b.defineInRange("repeatRequisition", 10, 0, 1_000);
		REPEAT_TRUST = b.defineInRange("repeatLocalTrust", 2, 0, 100);
		// At the default of 1200 ticks and 20 ticks per second, the wait is one minute of game
		// time.
		REPEAT_COOLDOWN = b.comment("Minecraft ticks after a completed delivery, not a real-time login timer.")
				.defineInRange("repeatCooldownTicks", 1_200, 0, 24_000);
		TRADE_WHEAT = b.defineInRange("growerWheatCost", 4, 1, 64);
		ALIEN_STAFF = b.comment("Give Oa and Aster Vale staff their alien bodies (0.7.0-alpha.15). "
				+ "Identities, names, posts and quests are unchanged either way; false restores villagers.")
				.define("alienStaff", true);
		RENOVATE_SITES = b.comment("Rebuild existing Oa and Aster Vale sites with the 0.7.0-alpha.16 "
				+ "architecture. Only blocks the old blueprint placed (and still unchanged) are replaced; "
				+ "player blocks, filled containers and hanging items are kept. Posts, quests and the "
				+ "landing stay where they are. false keeps the old buildings.")
				.define("renovateSites", true);
		// Built only after every define has run; values defined afterwards would not belong to the
		// finished spec.
		SPEC = b.build();
	}

	/**
	 * Only static settings live here, so instances are never made.
	 */
	private CorpsConfig() {
	}
}
