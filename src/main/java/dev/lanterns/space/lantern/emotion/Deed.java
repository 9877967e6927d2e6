/*
 * Lists the actions the mod tracks, each with a display description, a daily limit and a repeat
 * delay; the unit of the delay is not fixed here.
 */
package dev.lanterns.space.lantern.emotion;

/**
 * Server-observed actions, each with a daily limit and a repeat delay.
 */
public enum Deed {
	MONSTER("Defeated a monster", 32, 0),
	ANIMAL("Killed an animal", 24, 0),
	VILLAGER("Killed a villager", 8, 0),
	PET("Killed a tamed animal", 8, 0),
	BREED("Bred animals", 16, 6_000),
	TRADE("Traded with a villager", 24, 200),
	RESCUE("Helped win a raid", 3, 0),
	THEFT("Took village chest supplies", 16, 24_000),
	DARKNESS("Stayed in pitch darkness", 24, 200),
	LIGHT("Returned to daylight", 24, 200);

	public final String description;
	public final int dailyLimit;
	public final int repeatDelay;

	Deed(String description, int dailyLimit, int repeatDelay) {
		this.description = description;
		this.dailyLimit = dailyLimit;
		this.repeatDelay = repeatDelay;
	}

	/**
	 * True for exactly four deeds: killing a villager, a tamed animal or an animal, and taking
	 * village chest supplies.
	 */
	public boolean cruel() {
		return this == VILLAGER || this == PET || this == ANIMAL || this == THEFT;
	}
}
