/*
 * Keeps one generation record per Corps site in server saved data, keyed by site id. get loads the
 * stored tag through load, or starts empty, under a fixed name. m_7176_ writes every record back
 * under the same keys load reads. Load throws instead of returning records when the stored Version
 * differs from VERSION or a site id repeats. Records keep insertion order, so a save lists sites
 * in the order they were loaded or added.
 */
package dev.lanterns.space.corps.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved generation progress for each Corps site. Data with an unknown version is rejected
 * rather than read.
 */
public final class CorpsWorldData extends SavedData {
    /**
     * Written on every save and checked on load; a stored tag with no Version reads as 0 and is
     * rejected.
     */
    static final int VERSION = 1;

    /** Generation record for one site, keyed by its id. */
    static final class Site {
        final long id;
        int cursor;
        String status = "preparing";
        String problem = "";
        boolean recovering;
        int blueprint = 1;
        boolean renovating;

        Site(long id) { this.id = id; }
    }

    final Map<Long, Site> sites = new LinkedHashMap<>();

    static CorpsWorldData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                CorpsWorldData::load, CorpsWorldData::new, "lanternsspace_corps_worlds_v1");
    }

    public static CorpsWorldData load(CompoundTag tag) {
        if (tag.m_128451_("Version") != VERSION) {
            throw new IllegalStateException("Unsupported Corps world generation version; preserving existing structures");
        }
        CorpsWorldData data = new CorpsWorldData();
        for (Tag raw : tag.m_128437_("Sites", 10)) {
            CompoundTag n = (CompoundTag) raw;
            Site site = new Site(n.m_128454_("Id"));
            // A negative stored cursor is raised to 0, and a missing Cursor also reads as 0.
            site.cursor = Math.max(0, n.m_128451_("Cursor"));
            site.status = n.m_128461_("Status");
            site.problem = n.m_128461_("Problem");
            site.recovering = n.m_128471_("Recovering");
            // Records without Blueprint, and any stored value below 1, load as layout version 1;
            // for example, a stored 0 becomes 1.
            site.blueprint = n.m_128441_("Blueprint") ? Math.max(1, n.m_128451_("Blueprint")) : 1;
            site.renovating = n.m_128471_("Renovating");
            // putIfAbsent returns the earlier record for a repeated id, so the whole load fails
            // rather than one record silently replacing another.
            if (data.sites.putIfAbsent(site.id, site) != null) {
                throw new IllegalStateException("Duplicate Corps destination generation record");
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Version", VERSION);
        ListTag sitesTag = new ListTag();
        for (Site site : sites.values()) {
            CompoundTag n = new CompoundTag();
            n.m_128356_("Id", site.id);
            n.m_128405_("Cursor", site.cursor);
            n.m_128359_("Status", site.status);
            n.m_128359_("Problem", site.problem);
            n.m_128379_("Recovering", site.recovering);
            n.m_128405_("Blueprint", site.blueprint);
            n.m_128379_("Renovating", site.renovating);
            sitesTag.add(n);
        }
        tag.m_128365_("Sites", sitesTag);
        return tag;
    }
}
