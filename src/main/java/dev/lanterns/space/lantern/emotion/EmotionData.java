/*
 * Keeps one EmotionProfile per player UUID as saved data, loaded or created under the key
 * lanterns_emotions_v1. Saving writes Schema 2 and a Players list of Id and Profile compounds;
 * loading reverses that and throws on any schema above 2 rather than read it.
 */
package dev.lanterns.space.lantern.emotion;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-player emotion profiles stored with the overworld; refuses to load a newer schema. */
public final class EmotionData extends SavedData {
	private final Map<UUID, EmotionProfile> players = new HashMap<>();

	public static EmotionData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(EmotionData::load, EmotionData::new, "lanterns_emotions_v1");
	}

	/**
	 * Creates a profile on first lookup, so callers never get null, even for a player never seen
	 * before.
	 */
	public EmotionProfile profile(UUID id) {
		return players.computeIfAbsent(id, ignored -> new EmotionProfile());
	}

	public static EmotionData load(CompoundTag tag) {
		if (tag.m_128451_("Schema") > 2) throw new IllegalStateException("Newer Lantern emotion data; refusing to overwrite it");
		EmotionData data = new EmotionData();
		// 10 is the compound tag type
		ListTag list = tag.m_128437_("Players", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			// Entries lacking an Id are skipped rather than failing the whole load.
			if (entry.m_128403_("Id")) data.players.put(entry.m_128342_("Id"), EmotionProfile.load(entry.m_128469_("Profile")));
		}
		return data;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128405_("Schema", 2);
		ListTag list = new ListTag();
		players.forEach((id, profile) -> {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("Id", id);
			entry.m_128365_("Profile", profile.save());
			list.add(entry);
		});
		tag.m_128365_("Players", list);
		return tag;
	}
}
