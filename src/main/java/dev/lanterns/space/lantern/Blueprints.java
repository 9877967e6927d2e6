/*
 * Static tables for the eight built-in construct kinds, indexed in NAMES order. starter returns
 * the ascending cell codes of each starting shape, behavior and scale return per-kind numbers,
 * pilot returns one cell, and roles packs selected cells with role numbers through ConstructRoles.
 * Kinds 0–2 are flat shapes built with per-cell tests. Kinds 3–7 are unions of boxes in a sorted
 * set, so overlapping boxes add each cell once.
 */
package dev.lanterns.space.lantern;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Blueprints {
	public static final String[] NAMES = {"Pickaxe", "Hand", "Wall", "Blaster", "Skiff", "Car", "Jet", "Helicopter"};

	/**
	 * Kind 2 and any unknown kind get behavior 0, and kinds 4 and 5 share behavior 5.
	 */
	public static int behavior(int kind) {
		return switch (kind) {
			case 0 -> 1;
			case 1 -> 2;
			case 3 -> 4;
			case 4, 5 -> 5;
			case 6 -> 6;
			case 7 -> 7;
			default -> 0;
		};
	}

	public static int scale(int kind) { return kind == 6 ? 3 : 2; }

	/**
	 * Kinds 0–3 get -1. Each pilot cell also appears with role 1 in roles.
	 */
	public static int pilot(int kind) {
		return switch (kind) {
			case 4 -> ConstructPattern.encode(8, 3, 7);
			case 5 -> ConstructPattern.encode(7, 1, 7);
			case 6 -> ConstructPattern.encode(7, 3, 10);
			case 7 -> ConstructPattern.encode(7, 1, 10);
			default -> -1;
		};
	}

	public static int[] roles(int kind) {
		// The TreeMap keeps cells in ascending code order, and a later put on the same cell
		// replaces its role.
		var roles = new TreeMap<Integer, Integer>();
		switch (kind) {
			case 3 -> roles.put(ConstructPattern.encode(8, 8, 11), 2);
			case 4 -> {
				roles.put(ConstructPattern.encode(8, 3, 7), 1);
				roles.put(ConstructPattern.encode(8, 3, 11), 2);
			}
			case 5 -> {
				roles.put(ConstructPattern.encode(7, 1, 7), 1);
				roles.put(ConstructPattern.encode(8, 1, 7), 1);
				roles.put(ConstructPattern.encode(6, 2, 12), 2);
				roles.put(ConstructPattern.encode(9, 2, 12), 2);
				// wheels
				for (int x : new int[]{4, 11}) for (int z : new int[]{4, 10}) for (int dz = 0; dz < 2; dz++) for (int y = 0; y < 2; y++)
					roles.put(ConstructPattern.encode(x, y, z + dz), 4);
			}
			case 6 -> {
				roles.put(ConstructPattern.encode(7, 3, 10), 1);
				roles.put(ConstructPattern.encode(8, 3, 10), 1);
				roles.put(ConstructPattern.encode(6, 2, 9), 2);
				roles.put(ConstructPattern.encode(9, 2, 9), 2);
			}
			case 7 -> {
				roles.put(ConstructPattern.encode(7, 1, 10), 1);
				roles.put(ConstructPattern.encode(8, 1, 10), 1);
				roles.put(ConstructPattern.encode(7, 1, 8), 1);
				roles.put(ConstructPattern.encode(8, 1, 8), 1);
				// These are the same rotor and x 9, z 1 column cells that helicopter adds to the
				// starter shape.
				for (int c : rotor()) roles.put(c, 3);
				for (int y = 1; y <= 3; y++) roles.put(ConstructPattern.encode(9, y, 1), 3);
			}
			default -> {}
		}
		return ConstructRoles.pack(roles);
	}

	/**
	 * Two crossing 12-by-2 bars lie in layer y 6: x 2–13 across z 9–10, and z 4–15 across x 7–8.
	 * Their four shared cells appear twice in the 48 entries, and the map or set that receives
	 * them drops the repeats.
	 */
	private static List<Integer> rotor() {
		var cells = new ArrayList<Integer>();
		for (int x = 2; x <= 13; x++) for (int z = 9; z <= 10; z++) cells.add(ConstructPattern.encode(x, 6, z));
		for (int z = 4; z <= 15; z++) for (int x = 7; x <= 8; x++) cells.add(ConstructPattern.encode(x, 6, z));
		return cells;
	}

	public static int[] starter(int kind) {
		if (kind >= 3) {
			var set = new TreeSet<Integer>();
			switch (kind) {
				case 3 -> {
					for (int z = 5; z <= 11; z++)
						for (int x = 7; x <= 8; x++) set.add(ConstructPattern.encode(x, 8, z));
					for (int y = 4; y <= 7; y++) set.add(ConstructPattern.encode(7, y, 5));
				}
				case 4 -> {
					for (int x = 5; x <= 10; x++)
						for (int z = 4; z <= 11; z++) set.add(ConstructPattern.encode(x, 2, z));
					for (int x : new int[]{5, 10})
						for (int z = 5; z <= 10; z++) set.add(ConstructPattern.encode(x, 3, z));
					set.add(ConstructPattern.encode(8, 3, 7));
					set.add(ConstructPattern.encode(8, 3, 11));
				}
				case 5 -> car(set);
				case 6 -> jet(set);
				case 7 -> helicopter(set);
				default -> {}
			}
			return set.stream().mapToInt(Integer::intValue).toArray();
		}
		// The first kinds are flat shapes in the z = 8 plane.
		var cells = new ArrayList<Integer>();
		for (int y = 0; y < 14; y++) for (int x = 2; x < 14; x++) {
			// Kind 0 is a column at x 7–8 below y 11, with a bar at y 10–12 and end cells at y 9.
			// Kind 1 is a block at x 5–11, y 2–7, with odd-x columns up to y 12 and a side block
			// at x 3–4. Kind 2 is x 5–10 for y 0–5.
			boolean fill = kind == 0
					? ((x == 7 || x == 8) && y < 11) || (y >= 10 && y <= 12 && x >= 3 && x <= 12) || (y == 9 && (x == 3 || x == 12))
					: kind == 1
					? (y >= 2 && y <= 7 && x >= 5 && x <= 11) || (y >= 8 && y <= 12 && x >= 5 && x <= 11 && x % 2 == 1) || (x >= 3 && x <= 4 && y >= 4 && y <= 8)
					: y < 6 && x >= 5 && x <= 10;
			if (fill) cells.add(ConstructPattern.encode(x, y, 8));
		}
		return cells.stream().mapToInt(Integer::intValue).toArray();
	}

	/**
	 * Adds the inclusive box from (x0,y0,z0) to (x1,y1,z1); when a lower bound exceeds its upper
	 * bound, nothing is added.
	 */
	private static void box(Set<Integer> set, int x0, int y0, int z0, int x1, int y1, int z1) {
		for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) set.add(ConstructPattern.encode(x, y, z));
	}

	private static void car(Set<Integer> set) {
		box(set, 5, 1, 3, 10, 1, 12);
		box(set, 5, 2, 4, 5, 2, 11);
		box(set, 10, 2, 4, 10, 2, 11);
		box(set, 5, 2, 12, 10, 2, 12);
		box(set, 6, 2, 10, 9, 2, 12);
		box(set, 5, 2, 3, 10, 2, 3);
		box(set, 6, 2, 3, 9, 2, 4);
		box(set, 5, 3, 5, 5, 4, 5);
		box(set, 10, 3, 5, 10, 4, 5);
		box(set, 5, 5, 5, 10, 5, 5);
		for (int x : new int[]{4, 11}) for (int z : new int[]{4, 10}) box(set, x, 0, z, x, 1, z + 1);
	}

	private static void jet(Set<Integer> set) {
		box(set, 7, 2, 1, 8, 3, 13);
		box(set, 7, 2, 14, 8, 2, 15);
		box(set, 7, 4, 11, 8, 4, 12);
		box(set, 7, 4, 7, 8, 4, 8);
		for (int z = 5; z <= 9; z++) {
			// span falls from 5 at z 5 to 1 at z 9, so the side strips narrow toward higher z. At
			// z 5 they run x 2–6 and x 9–13.
			int span = 10 - z;
			box(set, 7 - span, 2, z, 6, 2, z);
			box(set, 9, 2, z, 8 + span, 2, z);
		}
		box(set, 4, 2, 1, 11, 2, 2);
		box(set, 7, 4, 1, 7, 6, 2);
		box(set, 8, 4, 1, 8, 5, 2);
		box(set, 6, 1, 3, 9, 1, 4);
		box(set, 6, 1, 7, 6, 1, 8);
		box(set, 9, 1, 7, 9, 1, 8);
		box(set, 7, 1, 13, 8, 1, 13);
	}

	private static void helicopter(Set<Integer> set) {
		box(set, 6, 1, 7, 9, 1, 12);
		box(set, 6, 2, 7, 6, 3, 12);
		box(set, 9, 2, 7, 9, 3, 12);
		box(set, 7, 2, 7, 8, 3, 7);
		box(set, 7, 2, 12, 8, 2, 12);
		box(set, 6, 4, 7, 9, 4, 12);
		box(set, 7, 5, 9, 8, 5, 10);
		for (int c : rotor()) set.add(c);
		box(set, 7, 2, 1, 8, 3, 6);
		box(set, 7, 4, 1, 8, 5, 2);
		for (int y = 1; y <= 3; y++) set.add(ConstructPattern.encode(9, y, 1));
		box(set, 5, 0, 6, 5, 0, 13);
		box(set, 10, 0, 6, 10, 0, 13);
	}

	private Blueprints() {}
}
