/*
 * A world-wide saved ledger that holds one shared Okaara compound plus a separate compound record
 * per player UUID. Callers fetch it through `get`, change the tags in place, and mark it dirty. It
 * is then written out under schema 1, and loading refuses any other schema.
 */
package dev.lanterns.space.lantern.recruitment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class SpectrumData extends SavedData {
    private final Map<UUID, CompoundTag> players = new HashMap<>();
    public final CompoundTag okaara = new CompoundTag();

    public CompoundTag player(UUID id) {
        // Asking for an unknown player creates and stores an empty record. The result is never
        // null, and the caller edits the stored tag directly.
        return players.computeIfAbsent(id, uuid -> new CompoundTag());
    }

    public static SpectrumData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
            SpectrumData::load, SpectrumData::new, "lanterns_spectrum_v1");
    }

    public static SpectrumData load(CompoundTag tag) {
        // A missing or different Schema value stops loading with an exception instead of reading
        // the data in an unknown layout.
        if (tag.m_128451_("Schema") != 1) {
            throw new IllegalStateException("Unsupported spectrum ledger");
        }
        var data = new SpectrumData();
        data.okaara.m_128391_(tag.m_128469_("Okaara"));
        // Type 10 selects only compound elements from the Players list.
        for (var element : tag.m_128437_("Players", 10)) {
            var entry = (CompoundTag) element;
            // Entries without a Player UUID are skipped silently. A duplicate UUID keeps the last
            // entry read.
            if (entry.m_128403_("Player")) {
                data.players.put(entry.m_128342_("Player"), entry.m_128469_("Record"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // The schema number written here must match the value `load` accepts.
        tag.m_128405_("Schema", 1);
        tag.m_128365_("Okaara", okaara.m_6426_());
        var list = new ListTag();
        players.forEach((id, record) -> {
            var entry = new CompoundTag();
            entry.m_128362_("Player", id);
            entry.m_128365_("Record", record.m_6426_());
            list.add(entry);
        });
        tag.m_128365_("Players", list);
        return tag;
    }
}
