/*
 * A world-saved registry that maps random token UUIDs to Permits (owner, ring, ability index,
 * size), stored in the data storage of the level returned by m_129783_. issue first replaces any
 * permit with the same owner, ring and ability, then mints a new token, with a cap of 16,384
 * entries. resize, revoke and revokeOwner mark the data dirty only after a change. Saving writes
 * Version 2 and a Permits list; loading rejects other versions and skips rows with a missing ID,
 * an out-of-range ability or an invalid size.
 */
package dev.lanterns.space.lantern;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class EquipmentData extends SavedData {
    /**
     * Ability is an index into HandheldAbility.values(), and the three-argument constructor sets
     * size to 0.
     */
    public record Permit(UUID owner, UUID ring, int ability, int size) {
        public Permit(UUID owner, UUID ring, int ability) { this(owner, ring, ability, 0); }
    }

    /**
     * Because issue removes earlier matches, an owner holds at most one token per (ring, ability)
     * pair.
     */
    private final Map<UUID, Permit> permits = new HashMap<>();

    public static EquipmentData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                EquipmentData::load, EquipmentData::new, "lanternsspace_equipment_v1");
    }

    public Permit permit(UUID token) { return permits.get(token); }

    public UUID issue(UUID owner, UUID ring, int ability) {
        permits.entrySet().removeIf(e -> e.getValue().owner.equals(owner)
                && e.getValue().ring.equals(ring) && e.getValue().ability == ability);
        // The cap is checked after the removal, so at 16,384 entries a replacement that freed a
        // matching permit fits (16,383 + 1), while a genuinely full map returns null and stores
        // nothing.
        if (permits.size() >= 16_384) return null;
        UUID token = UUID.randomUUID();
        // A reissued permit starts again at size 0, so any earlier resize is lost.
        permits.put(token, new Permit(owner, ring, ability));
        m_77762_();
        return token;
    }

    public boolean resize(UUID token, UUID owner, int size) {
        Permit old = permits.get(token);
        // Only the owner may resize, the new size must pass ToolSize.valid, and ring and ability
        // are kept.
        if (old == null || !old.owner.equals(owner) || !ToolSize.valid(size)) return false;
        permits.put(token, new Permit(old.owner, old.ring, old.ability, size));
        m_77762_();
        return true;
    }

    public void revoke(UUID token) {
        if (permits.remove(token) != null) m_77762_();
    }

    public void revokeOwner(UUID owner) {
        if (permits.entrySet().removeIf(e -> e.getValue().owner.equals(owner))) m_77762_();
    }

    public static EquipmentData load(CompoundTag nbt) {
        // Any other version aborts loading with an exception rather than yielding an empty
        // registry.
        if (nbt.m_128451_("Version") < 1 || nbt.m_128451_("Version") > 2) {
            throw new IllegalStateException("Unsupported equipment journal");
        }
        EquipmentData data = new EquipmentData();
        for (Tag value : nbt.m_128437_("Permits", 10)) {
            CompoundTag tag = (CompoundTag) value;
            // Rows failing any of these checks are dropped without error.
            if (tag.m_128403_("Token") && tag.m_128403_("Owner") && tag.m_128403_("Ring")
                    && tag.m_128451_("Ability") >= 0 && tag.m_128451_("Ability") < HandheldAbility.values().length
                    && ToolSize.valid(tag.m_128451_("Size"))) {
                data.permits.put(tag.m_128342_("Token"), new Permit(
                        tag.m_128342_("Owner"), tag.m_128342_("Ring"),
                        tag.m_128451_("Ability"), tag.m_128451_("Size")));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Version", 2);
        ListTag list = new ListTag();
        permits.forEach((token, permit) -> {
            CompoundTag row = new CompoundTag();
            row.m_128362_("Token", token);
            row.m_128362_("Owner", permit.owner);
            row.m_128362_("Ring", permit.ring);
            row.m_128405_("Ability", permit.ability);
            row.m_128405_("Size", permit.size);
            list.add(row);
        });
        tag.m_128365_("Permits", list);
        return tag;
    }
}
