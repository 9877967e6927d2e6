/*
 * Saved data stored with the overworld that maps player UUIDs to free-form record compounds and
 * gives out cell numbers in increasing order. get loads the data or creates it under a fixed name,
 * and load and the save override convert it to and from a Players list with a schema number.
 */
package dev.lanterns.space.lantern.recruitment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** World-wide ledger of per-player recruitment records and their assigned cells. */
public final class RecruitmentData extends SavedData {
    /**
     * Records returned by player are these stored compounds, so edits to them are written on the
     * next save after the data is marked dirty.
     */
    private final Map<UUID, CompoundTag> players = new HashMap<>();
    /**
     * Next cell number to give out; it starts at 0 in a new ledger and only grows.
     */
    private int nextCell;

    public static RecruitmentData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(RecruitmentData::load,
                RecruitmentData::new, "lanterns_recruitment_v1");
    }

    public CompoundTag player(UUID id) {
        // An unknown id creates and keeps an empty record.
        return players.computeIfAbsent(id, ignored -> new CompoundTag());
    }

    public int cell(CompoundTag tag) {
        // A record gets its cell at most once: with nextCell 3, the first call stores 3 and
        // advances to 4, and later calls return 3.
        if (!tag.m_128441_("Cell")) {
            tag.m_128405_("Cell", nextCell++);
            m_77762_();
        }
        return tag.m_128451_("Cell");
    }

    public static RecruitmentData load(CompoundTag tag) {
        // A schema above 2 stops loading; a missing Schema reads as 0 and loads normally.
        if (tag.m_128451_("Schema") > 2) throw new IllegalStateException("Newer recruitment ledger");
        RecruitmentData data = new RecruitmentData();
        data.nextCell = tag.m_128451_("NextCell");
        // 10 is the compound tag type
        for (Tag raw : tag.m_128437_("Players", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            // Entries without a Player UUID are skipped.
            if (entry.m_128403_("Player")) data.players.put(entry.m_128342_("Player"), entry.m_128469_("Record"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Schema", 2);
        tag.m_128405_("NextCell", nextCell);
        ListTag list = new ListTag();
        players.forEach((id, record) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", id);
            // A copy of each record is written, so the list does not share compounds with the live
            // map.
            entry.m_128365_("Record", record.m_6426_());
            list.add(entry);
        });
        tag.m_128365_("Players", list);
        return tag;
    }
}
