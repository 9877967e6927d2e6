/*
 * Defines an immutable relief contract whose constructor rejects out-of-range values, so every
 * instance stays within fixed limits. relief builds one from fixed text in a bundled JSON template
 * plus amounts read from CorpsConfig, choosing first-time or repeat values. save and load
 * round-trip the whole contract through a tag, so an accepted contract keeps its promised amounts
 * even if the config later changes. The template is parsed once and only read afterwards.
 */
package dev.lanterns.space.corps;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public record AssignmentDefinition(String id, int version, String title, String briefing,
		String corps, String source, String sourceName, String dispatcher, String recipient,
		String item, int count, int standing, int requisition, int trust,
		int cooldown, List<Reward> items, boolean first) {
	public record Reward(String item, int count) {
		public Reward {
			// Requires a lowercase namespace:path id such as lanternsspace:lumen_herb and a count
			// of 1 to 64; anything else throws, including a bad row read by load.
			if (!item.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+") || count < 1 || count > 64) {
				throw new IllegalArgumentException("Invalid assignment reward");
			}
		}
	}

	public AssignmentDefinition {
		// The amounts relief takes from CorpsConfig are range-limited to these same bounds, so
		// only template fields or a saved tag can fail this check.
		if (!id.matches("[a-z0-9_]{1,48}") || version < 1 || version > 1_000 || count < 1 || count > 64
				|| standing < 0 || standing > 1_000 || requisition < 0 || requisition > 1_000
				|| trust < 0 || trust > 100 || cooldown < 0 || cooldown > 24_000 || items.size() > 8) {
			throw new IllegalArgumentException("Invalid assignment contract");
		}
		// Stores an unmodifiable list, so later changes to the caller's list never reach the
		// record.
		items = List.copyOf(items);
	}

	/**
	 * The template is read when relief first touches Holder, and only once; a read failure fails
	 * the class initialization itself.
	 */
	private static final class Holder {
		static final JsonObject TEMPLATE = template();
	}

	/**
	 * Count and cooldown use the same settings either way, while first picks the other amounts and
	 * the reward list; config values are read on each call.
	 */
	public static AssignmentDefinition relief(boolean first) {
		JsonObject root = Holder.TEMPLATE;
		return new AssignmentDefinition(root.get("id").getAsString(), root.get("version").getAsInt(),
				root.get("title").getAsString(), root.get("briefing").getAsString(),
				root.get("corps").getAsString(), root.get("source").getAsString(),
				root.get("sourceName").getAsString(), root.get("dispatcher").getAsString(),
				root.get("recipient").getAsString(), root.get("item").getAsString(),
				CorpsConfig.HERBS.get(),
				first ? CorpsConfig.FIRST_STANDING.get() : CorpsConfig.REPEAT_STANDING.get(),
				first ? CorpsConfig.FIRST_REQUISITION.get() : CorpsConfig.REPEAT_REQUISITION.get(),
				first ? CorpsConfig.FIRST_TRUST.get() : CorpsConfig.REPEAT_TRUST.get(),
				CorpsConfig.REPEAT_COOLDOWN.get(), rewardItems(root, first), first);
	}

	private static List<Reward> rewardItems(JsonObject root, boolean first) {
		var result = new java.util.ArrayList<Reward>();
		for (var element : root.getAsJsonArray(first ? "firstItems" : "repeatItems")) {
			var object = element.getAsJsonObject();
			int count;
			// An entry names a config setting or gives a literal count: countSetting firstSeeds
			// with the default config yields 4, and an unknown name throws instead of falling
			// back.
			if (object.has("countSetting")) {
				count = switch (object.get("countSetting").getAsString()) {
					case "firstSeeds" -> CorpsConfig.FIRST_SEEDS.get();
					case "firstFieldRations" -> CorpsConfig.FIRST_RATIONS.get();
					default -> throw new IllegalStateException("Unknown assignment reward count setting");
				};
			} else {
				count = object.get("count").getAsInt();
			}
			result.add(new Reward(object.get("item").getAsString(), count));
		}
		return List.copyOf(result);
	}

	public CompoundTag save() {
		var tag = new CompoundTag();
		// Schema is written so load can reject tags of any other layout.
		tag.m_128405_("Schema", 1);
		tag.m_128359_("Id", id);
		tag.m_128405_("Version", version);
		tag.m_128359_("Title", title);
		tag.m_128359_("Briefing", briefing);
		tag.m_128359_("Corps", corps);
		tag.m_128359_("Source", source);
		tag.m_128359_("SourceName", sourceName);
		tag.m_128359_("Dispatcher", dispatcher);
		tag.m_128359_("Recipient", recipient);
		tag.m_128359_("Item", item);
		tag.m_128405_("Count", count);
		tag.m_128405_("Standing", standing);
		tag.m_128405_("Requisition", requisition);
		tag.m_128405_("Trust", trust);
		tag.m_128405_("Cooldown", cooldown);
		tag.m_128379_("First", first);
		var rewards = new net.minecraft.nbt.ListTag();
		for (var reward : items) {
			var row = new CompoundTag();
			row.m_128359_("Item", reward.item());
			row.m_128405_("Count", reward.count());
			rewards.add(row);
		}
		tag.m_128365_("Items", rewards);
		return tag;
	}

	public static AssignmentDefinition load(CompoundTag tag) {
		if (tag.m_128451_("Schema") != 1) {
			throw new IllegalStateException("Unsupported accepted assignment contract");
		}
		var rewards = new java.util.ArrayList<Reward>();
		var list = tag.m_128437_("Items", 10);
		// Reading at most 8 rows matches the constructor's cap, so a longer saved list is trimmed
		// rather than rejected.
		for (int i = 0; i < Math.min(8, list.size()); i++) {
			var row = list.m_128728_(i);
			rewards.add(new Reward(row.m_128461_("Item"), row.m_128451_("Count")));
		}
		return new AssignmentDefinition(tag.m_128461_("Id"), tag.m_128451_("Version"),
				tag.m_128461_("Title"), tag.m_128461_("Briefing"), tag.m_128461_("Corps"),
				tag.m_128461_("Source"), tag.m_128461_("SourceName"), tag.m_128461_("Dispatcher"),
				tag.m_128461_("Recipient"), tag.m_128461_("Item"), tag.m_128451_("Count"),
				tag.m_128451_("Standing"), tag.m_128451_("Requisition"), tag.m_128451_("Trust"),
				tag.m_128451_("Cooldown"), rewards, tag.m_128471_("First"));
	}

	/**
	 * A missing resource and an I/O error both surface as IllegalStateException.
	 */
	private static JsonObject template() {
		try (InputStream input = AssignmentDefinition.class
				.getResourceAsStream("/data/lanternsspace/corps/green_relief.json")) {
			if (input == null) {
				throw new IllegalStateException("Missing Green relief assignment definition");
			}
			try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(reader).getAsJsonObject();
			}
		} catch (IOException error) {
			throw new IllegalStateException("Cannot read relief assignment", error);
		}
	}
}
