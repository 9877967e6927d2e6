/*
 * Defines the fixed set of Corps contracts, one per colour, each mapping the deeds it needs to a
 * target count, plus a restraint flag. forColor does a linear search of ALL by exact colour string
 * and returns null when none matches, which EmotionCommands checks before assigning a membership.
 */
package dev.lanterns.space.lantern.emotion;

import java.util.List;
import java.util.Map;

/**
 * Immutable contract definitions, one per Corps colour, each with a finite
 * target count for every deed it needs.
 */
public record CorpsQuest(String color, String title, Map<Deed, Integer> goals, boolean restraint) {
	public static final List<CorpsQuest> ALL = List.of(
		new CorpsQuest("green", "Patrol duty", Map.of(Deed.MONSTER, 8), false),
		new CorpsQuest("yellow", "Face the dark", Map.of(Deed.DARKNESS, 5), false),
		new CorpsQuest("red", "Channel the rage", Map.of(Deed.MONSTER, 10), true),
		new CorpsQuest("orange", "Give something back", Map.of(Deed.TRADE, 8), true),
		new CorpsQuest("blue", "Village protector", Map.of(Deed.RESCUE, 1), true),
		new CorpsQuest("indigo", "Acts of reparation", Map.of(Deed.TRADE, 6, Deed.BREED, 4, Deed.RESCUE, 1), true),
		new CorpsQuest("violet", "Care for life", Map.of(Deed.BREED, 6), true));

	public static CorpsQuest forColor(String color) {
		return ALL.stream().filter(quest -> quest.color.equals(color)).findFirst().orElse(null);
	}
}
