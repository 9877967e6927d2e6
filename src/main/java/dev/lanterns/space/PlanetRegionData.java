/*
 * Persists, under the saved-data name lanternsspace_regions_v1, which body id owns which slot of a
 * 256 by 256 surface grid, plus a set of built chunk keys. register hands out slots in increasing
 * order and calls m_77762_ after each change. load and m_7176_ read and write the same Schema 1
 * layout, and load rebuilds nextSlot from the stored slots.
 */
package dev.lanterns.space;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores surface region allocations, one grid slot per registered body, and which chunks have been built.
 */
public final class PlanetRegionData extends SavedData {

    /**
     * @param slot index into a 256-wide grid of regions spaced 4096 blocks apart.
     */
    public record Region(long id, long seed, int palette, boolean moon, int slot) {

        public boolean legacy() {
            return false;
        }

        public int x() {
            // Slot 257 sits at x 4096, z 4096; the last slot, 65535, sits at 1044480 on both axes.
            return (slot % 256) * 4096;
        }

        public int z() {
            return (slot / 256) * 4096;
        }

        public int width() {
            return PlanetTerrainShape.width(moon);
        }
    }

    private final Map<Long, Region> regions = new LinkedHashMap<>();
    private final Set<Long> built = new HashSet<>();
    private int nextSlot;

    public static PlanetRegionData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                PlanetRegionData::load,
                PlanetRegionData::new,
                "lanternsspace_regions_v1");
    }

    public Region get(long id) {
        return regions.get(id);
    }

    public Region at(BlockPos pos) {
        // Linear scan for a region whose origin is within 1023 blocks on both axes; because
        // origins are 4096 apart, at most one region matches, and null means none does.
        return regions.values().stream()
                .filter(region -> Math.abs((long) pos.m_123341_() - region.x()) < 1024
                        && Math.abs((long) pos.m_123343_() - region.z()) < 1024)
                .findFirst()
                .orElse(null);
    }

    public Region register(ServerLevel level, UniverseData.Body body) {
        Region existing = regions.get(body.id());
        // Registration is idempotent per body id, so a repeat call keeps the first slot even if
        // the body's seed or palette has changed.
        if (existing != null) return existing;
        // 65536 slots fill the 256 by 256 grid; the post-increment below gives the region the
        // current value.
        if (nextSlot >= 65536) {
            throw new IllegalStateException("Surface allocation capacity reached");
        }
        Region region = new Region(
                body.id(), body.seed(), body.palette(), body.moon(), nextSlot++);
        regions.put(region.id(), region);
        m_77762_();
        return region;
    }

    public boolean built(long key) {
        return built.contains(key);
    }

    /** Always false; no earlier build record is kept. */
    public boolean previousBuilt(long key) {
        return false;
    }

    public void forgetBuiltChunk(long key) {
        // Marks the data dirty only when the set actually changed.
        if (built.remove(key)) m_77762_();
    }

    public void builtChunk(long key) {
        if (built.add(key)) m_77762_();
    }

    public static PlanetRegionData load(CompoundTag tag) {
        if (tag.m_128451_("Schema") != 1) {
            throw new IllegalStateException("Unsupported surface schema");
        }
        PlanetRegionData data = new PlanetRegionData();
        Set<Integer> slots = new HashSet<>();
        // 10 is the compound tag type.
        for (Tag element : tag.m_128437_("Regions", 10)) {
            CompoundTag entry = (CompoundTag) element;
            Region region = new Region(
                    entry.m_128454_("Id"),
                    entry.m_128454_("Seed"),
                    entry.m_128451_("Palette"),
                    entry.m_128471_("Moon"),
                    entry.m_128451_("Slot"));
            // Rejects slots outside the grid, a slot used twice and an id seen twice, failing the
            // whole load rather than dropping the entry.
            if (region.slot() < 0 || region.slot() >= 65536
                    || !slots.add(region.slot())
                    || data.regions.putIfAbsent(region.id(), region) != null) {
                throw new IllegalStateException("Invalid/overlapping surface allocation");
            }
            // Gaps are not reused: loaded slots 0 and 5 make the next registration take slot 6.
            data.nextSlot = Math.max(data.nextSlot, region.slot() + 1);
        }
        for (long key : tag.m_128467_("Built")) data.built.add(key);
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // nextSlot is not written, because load recomputes it; regions are written in registration
        // order since the map is a LinkedHashMap.
        tag.m_128405_("Schema", 1);
        ListTag list = new ListTag();
        for (Region region : regions.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Id", region.id());
            entry.m_128356_("Seed", region.seed());
            entry.m_128405_("Palette", region.palette());
            entry.m_128379_("Moon", region.moon());
            entry.m_128405_("Slot", region.slot());
            list.add(entry);
        }
        tag.m_128365_("Regions", list);
        tag.m_128388_("Built", built.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }
}
