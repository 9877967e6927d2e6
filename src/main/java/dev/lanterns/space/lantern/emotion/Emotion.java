/*
 * Ties each emotion to one Corps colour string, the same strings CorpsQuest uses, and resolves
 * that colour's display style through LanternPalette.forId on every style() call.
 */
package dev.lanterns.space.lantern.emotion;

import dev.lanterns.space.lantern.LanternPalette;

/** The emotional spectrum, each entry tied to its Corps colour. */
public enum Emotion {
	WILL("will", "green"),
	FEAR("fear", "yellow"),
	RAGE("rage", "red"),
	GREED("greed", "orange"),
	HOPE("hope", "blue"),
	COMPASSION("compassion", "indigo"),
	LOVE("love", "violet");

	public final String id;
	public final String color;

	Emotion(String id, String color) {
		this.id = id;
		this.color = color;
	}

	public LanternPalette.Style style() {
		return LanternPalette.forId(color);
	}
}
