/*
 * Keeps the per-world store of ring backups and owners' home records, saved in the overworld's
 * data storage under one fixed name. `get` loads or creates it. `replace` and `ring` manage ring
 * entries keyed by ring UUID, and `home` and `homeCopy` manage home tags keyed by owner UUID.
 * `load` reads only schema versions 1 to 3, and saving always writes version 3.
 */
package dev.lanterns.space.lantern.backup;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class BackupData extends SavedData {
    private final Map<UUID, CompoundTag> rings = new LinkedHashMap<>();
    private final Map<UUID, CompoundTag> homes = new LinkedHashMap<>();

    public static BackupData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(BackupData::load, BackupData::new, "lanternsspace_digital_backup_v1");
    }

    public CompoundTag ring(UUID key) { return rings.get(key); }

    /**
     * Refuses a new ring once 2048 are stored, but an existing key can always be replaced: with
     * 2048 entries, a known key succeeds and an unknown one returns false without changing
     * anything.
     */
    public boolean replace(UUID key, CompoundTag snapshot) {
        if (!rings.containsKey(key) && rings.size() >= 2048) return false;
        CompoundTag entry = new CompoundTag();
        CompoundTag old = rings.get(key);
        // Cargo and Presentation are carried over from the previous entry. Visitors is reset to an
        // empty list, and Revision gets a fresh random UUID on every replace.
        if (old != null) {
            if (old.m_128425_("Cargo", 9)) entry.m_128365_("Cargo", old.m_128437_("Cargo", 10).m_6426_());
            if (old.m_128425_("Presentation", 10)) entry.m_128365_("Presentation", old.m_128469_("Presentation").m_6426_());
        }
        entry.m_128362_("Ring", key);
        entry.m_128362_("Revision", UUID.randomUUID());
        entry.m_128365_("Snapshot", snapshot.m_6426_());
        entry.m_128365_("Visitors", new net.minecraft.nbt.ListTag());
        rings.put(key, entry);
        // Marks the data dirty so the new entry is written on the next save.
        m_77762_();
        return true;
    }

    /**
     * Creates and stores an owner-stamped tag on first access and returns the live stored tag, so
     * edits to it change the saved map.
     */
    public CompoundTag home(UUID owner) {
        return homes.computeIfAbsent(owner, ignored -> {
            CompoundTag tag = new CompoundTag(); tag.m_128362_("Owner", owner); return tag;
        });
    }

    /**
     * Unlike `home`, returns a detached copy and never adds an entry; an unknown owner gets an
     * empty tag.
     */
    public CompoundTag homeCopy(UUID owner) { return homes.containsKey(owner) ? homes.get(owner).m_6426_() : new CompoundTag(); }

    public static BackupData load(CompoundTag tag) {
        BackupData data = new BackupData();
        // A missing Version reads as 0, so untagged data also fails here rather than loading
        // empty.
        if (tag.m_128451_("Version") < 1 || tag.m_128451_("Version") > 3) throw new IllegalStateException("Unsupported Digital Back-Up schema");
        for (Tag element : tag.m_128437_("Rings", 10)) {
            CompoundTag c = (CompoundTag) element;
            // Ring entries missing Ring, Revision or a Snapshot compound are dropped silently.
            if (c.m_128403_("Ring") && c.m_128403_("Revision") && c.m_128425_("Snapshot", 10))
                data.rings.put(c.m_128342_("Ring"), c.m_6426_());
        }
        for (Tag element : tag.m_128437_("Homes", 10)) {
            CompoundTag c = (CompoundTag) element;
            if (c.m_128403_("Owner")) data.homes.put(c.m_128342_("Owner"), c.m_6426_());
        }
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Version", 3);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        rings.values().forEach(value -> list.add(value.m_6426_())); tag.m_128365_("Rings", list);
        net.minecraft.nbt.ListTag homeList = new net.minecraft.nbt.ListTag();
        homes.values().forEach(value -> homeList.add(value.m_6426_())); tag.m_128365_("Homes", homeList);
        return tag;
    }
}
