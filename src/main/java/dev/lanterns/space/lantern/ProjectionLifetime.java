/*
 * Keeps a per-level journal of projection groups, each holding an owner, an optional ring id, an
 * expiry, a `single` flag and a set of packed block positions. Callers open a group with `create`,
 * then grow or shift it with `add`, `move` and `moveAll`, and ask `active` whether it still
 * stands. A group stands only while it is not cancelled, its expiry is ahead of the level's
 * `m_46467_` value, and `sustains` accepts its owner. At the end of each server tick, `tick`
 * cancels groups that fail these checks and clears their members a few at a time, within a shared
 * budget. It drops each group once the group's expiry is more than 1200 behind. `m_7176_` writes
 * the groups under schema 1, and `load` reads them back under the same schema.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.lantern.backup.BackupService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** One projection gesture owns every projection it creates until that exact group ends. */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class ProjectionLifetime extends SavedData {
    /**
     * Caps groups per level. `create` refuses a group past it, `load` throws on a longer saved
     * list, and `tick` uses it as each level's removal budget per tick.
     */
    private static final int MAX_GROUPS = 4096;
    /**
     * Caps positions per group. `create` refuses a larger shape, `add` cancels the group rather
     * than pass it, `load` throws on a longer saved array, and `cancel` uses it as its one-pass
     * removal budget.
     */
    private static final int MAX_MEMBERS = 1024;
    /**
     * Insertion order makes `tick`'s rotating scan and the saved list both follow the order in
     * which groups were created.
     */
    private final Map<UUID, Group> groups = new LinkedHashMap<>();
    /**
     * Offset at which `tick` starts its scan of this level's groups, advanced by one per tick.
     * `m_7176_` does not write it, so a loaded journal starts again from zero.
     */
    private int cleanupCursor;

    private static final class Group {
        final UUID owner;
        final UUID ring;
        final long expiry;
        final Set<Long> members = new LinkedHashSet<>();
        /**
         * Set at creation only when at most one position was given, and only ever cleared
         * afterwards: by `add` once the group exceeds one member, by `requireRing`, or by `load`
         * when more than one member was saved.
         */
        boolean single;
        boolean cancelled;
        /**
         * Rotating start index for `removeLoaded`, so successive budget-limited passes visit
         * different members. It is not saved.
         */
        int memberCursor;

        Group(UUID owner, UUID ring, long expiry, boolean single) {
            this.owner = owner;
            this.ring = ring;
            this.expiry = expiry;
            this.single = single;
        }
    }

    /**
     * Passes `load` and the no-argument constructor to `m_164861_` under a fixed key. Because
     * `load` throws on an unknown schema or an oversize entry, a bad save does not come back as an
     * empty journal.
     */
    public static ProjectionLifetime get(ServerLevel level) {
        // A corrupt lifetime save must fail loudly rather than forget active projections.
        return level.m_8895_().m_164861_(ProjectionLifetime::load,
                ProjectionLifetime::new, "lanternsspace_projection_groups_v1");
    }
    public static boolean hasCapacity(ServerLevel level) {
        // Refuse new tactical shapes rather than evicting members of existing groups.
        return get(level).groups.size() < MAX_GROUPS;
    }

    /**
     * Returns null when the level is full or there are too many positions; otherwise returns the
     * new group's random id. Duplicate positions collapse in the member set, but the size check
     * counts them.
     */
    public static UUID create(ServerLevel level, UUID owner, UUID ring, long expiry,
                              java.util.Collection<BlockPos> positions, boolean single) {
        ProjectionLifetime data = get(level);
        if (!hasCapacity(level) || positions.size() > MAX_MEMBERS) return null;
        UUID id = UUID.randomUUID();
        // A request for `single` with, say, three positions is stored as not single, so that group
        // needs its ring from the start.
        Group group = new Group(owner, ring, expiry,
                single && positions.size() <= 1);
        positions.forEach(pos -> group.members.add(pos.m_121878_()));
        data.groups.put(id, group);
        data.m_77762_();
        return id;
    }

    /**
     * Removes only the journal entry. Placed blocks and energy-circuit membership are left
     * untouched, and an unknown or null id does nothing.
     */
    public static void forget(ServerLevel level, UUID id) {
        if (id != null && get(level).groups.remove(id) != null) get(level).m_77762_();
    }

    public static void add(ServerLevel level, UUID id, BlockPos pos) {
        // Unknown ids are ignored, so calls after a group has been removed by `tick` or `forget`
        // are harmless.
        ProjectionLifetime data = get(level); Group group = data.groups.get(id); if (group == null) return;
        // A position already in a full group is accepted as a no-op. Only a new position beyond
        // the cap cancels the group.
        if (group.members.size() >= MAX_MEMBERS && !group.members.contains(pos.m_121878_())) {
            // Existing members are never evicted. If a bulk shape cannot be owned in full,
            // roll its entire lifecycle back instead of producing immortal residue.
            group.cancelled = true;
        } else {
            group.members.add(pos.m_121878_());
        }
        if (group.members.size() > 1) group.single = false; data.m_77762_();
    }

    public static void move(ServerLevel level, UUID id, BlockPos from, BlockPos to) {
        moveAll(level, id, java.util.Map.of(from, to));
    }

    /**
     * Each destination goes through `add`, so the cap and the single-flag rules apply to moves
     * too. Sources that are not members are ignored.
     */
    public static void moveAll(ServerLevel level, UUID id, Map<BlockPos, BlockPos> moves) {
        ProjectionLifetime data = get(level); Group group = data.groups.get(id); if (group == null) return;
        // Remove the whole source shape before adding the destinations so overlap cannot
        // briefly count a three-wide selection as two halves of a genuine multi-group.
        for (BlockPos from : moves.keySet()) group.members.remove(from.m_121878_());
        for (BlockPos to : moves.values()) add(level, id, to);
    }

    /**
     * Makes a group that began as a one-block ring-free candidate depend on its ring from now on.
     * It marks the data only when the flag actually changes.
     */
    public static void requireRing(ServerLevel level, UUID id) {
        ProjectionLifetime data = get(level); Group group = data.groups.get(id);
        if (group != null && group.single) { group.single = false; data.m_77762_(); }
    }

    private static boolean sustains(ServerLevel level, Group group) {
        // The owner is looked up by UUID. If the owner cannot be found, or fails either of the
        // next two player checks, the group is not sustained.
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(group.owner);
        if (player == null || !player.m_6084_() || player.m_5833_()) return false;
        ItemStack current = BackupService.heldRingFor(player, group.ring);
        // A ring-born one-block belongs to that ring, even if inventory order shifts.
        return !current.m_41619_() || (group.single && RinglessCasting.canSustainSingle(player));
    }

    public static boolean active(ServerLevel level, UUID id) {
        Group group = get(level).groups.get(id);
        // All four conditions must hold, so a cancelled group stays inactive even if its owner
        // returns before expiry.
        return group != null && !group.cancelled && group.expiry > level.m_46467_()
                && sustains(level, group);
    }

    // Projections saved without a group stay active while their owner is alive, not spectating
    // and wearing a ring.
    public static boolean legacyActive(ServerLevel level, UUID owner) {
        // A null owner short-circuits to false without a player lookup.
        ServerPlayer player = owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
        return player != null && player.m_6084_() && !player.m_5833_()
                && !GreenLantern.ring(player).m_41619_();
    }

    /** Release the exact group, if the player owns it. */
    public static boolean cancel(ServerPlayer player, UUID id) {
        ProjectionLifetime data = get(player.m_284548_());
        Group group = data.groups.get(id);
        // Returns false both for an unknown id and for a group owned by another player, so callers
        // cannot tell the two apart.
        if (group == null || !group.owner.equals(player.m_20148_())) return false;
        group.cancelled = true;
        data.m_77762_();
        // One pass with a budget of MAX_MEMBERS. Members whose chunk lookup fails stay in the
        // group for `tick` to retry.
        removeLoaded(player.m_284548_(), id, group, MAX_MEMBERS);
        EnergyCircuits.sync(player.m_284548_());
        return true;
    }

    private static int removeLoaded(ServerLevel level, UUID id, Group group, int budget) {
        // Iterates over a copy because members are removed from the set inside the loop.
        ArrayList<Long> members = new ArrayList<>(group.members);
        // With 100 members and a budget of 64, this visits 64 entries starting at `memberCursor`,
        // wrapping modulo 100.
        int count = Math.min(budget, members.size());
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            long key = members.get(Math.floorMod(group.memberCursor++, members.size()));
            BlockPos pos = BlockPos.m_122022_(key);
            // `>> 4` turns block x and z into chunk coordinates. When the chunk lookup returns
            // null, the member is kept for a later pass.
            if (level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) == null)
                continue;
            // The block is removed only if its construct records this exact group and owner. A
            // position reused by another construct is spared but still leaves this group's
            // members.
            if (level.m_7702_(pos) instanceof LanternContent.ConstructData block
                    && id.equals(block.group) && group.owner.equals(block.owner))
                level.m_7471_(pos, false);
            EnergyCircuits.removeGroupMember(level, pos, id);
            changed |= group.members.remove(key);
        }
        if (changed) get(level).m_77762_();
        // Returns the number of entries visited, including skipped ones, so callers' budgets
        // shrink even when nothing could be removed.
        return count;
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            ProjectionLifetime data = get(level);
            ArrayList<Map.Entry<UUID, Group>> all = new ArrayList<>(data.groups.entrySet());
            // Shared by all groups in this level. Each cancelled group takes at most 64 per tick,
            // so at most 64 groups are worked on per level per tick.
            int cleanupBudget = MAX_GROUPS;
            for (int i = 0; i < all.size(); i++) {
                // Starting one group further on each tick spreads removal work across groups
                // instead of always favouring the first ones.
                var pair = all.get(Math.floorMod(data.cleanupCursor + i, all.size()));
                Group group = pair.getValue();
                boolean invalid = group.expiry <= level.m_46467_() || !sustains(level, group);
                if (invalid && !group.cancelled) { group.cancelled = true; data.m_77762_(); }
                if (group.cancelled && cleanupBudget > 0)
                    cleanupBudget -= removeLoaded(level, pair.getKey(), group,
                            Math.min(64, cleanupBudget));
                // Keep a cancelled and dematerialised compact group long enough that no stale
                // block-entity can resurrect it, but never grow without bound.
                if (group.expiry + 1200L < level.m_46467_()) {
                    // Removing from the map is safe here because the loop walks the `all`
                    // snapshot. With expiry 5000, the group goes on the first tick after 6200.
                    data.groups.remove(pair.getKey());
                    data.m_77762_();
                }
            }
            data.cleanupCursor++;
        }
    }

    public static ProjectionLifetime load(CompoundTag tag) {
        // Any schema other than 1 throws, so an unreadable journal stops loading instead of being
        // treated as empty.
        if (tag.m_128451_("Schema") != 1) throw new IllegalStateException("Unsupported projection group schema");
        ProjectionLifetime data = new ProjectionLifetime();
        ListTag list = tag.m_128437_("Groups", 10);
        if (list.size() > MAX_GROUPS) throw new IllegalStateException("Projection journal too large");
        for (net.minecraft.nbt.Tag raw : list) {
            CompoundTag entry = (CompoundTag) raw;
            // Entries that fail the `m_128403_` check on Id or Owner are skipped silently, unlike
            // size violations, which throw.
            if (!entry.m_128403_("Id") || !entry.m_128403_("Owner")) continue;
            long[] packed = entry.m_128467_("Members");
            if (packed.length > MAX_MEMBERS) throw new IllegalStateException("Projection group too large");
            Group group = new Group(entry.m_128342_("Owner"),
                    entry.m_128403_("Ring") ? entry.m_128342_("Ring") : null,
                    entry.m_128454_("Expiry"), entry.m_128471_("Single"));
            group.cancelled = entry.m_128471_("Cancelled");
            for (long value : packed) group.members.add(value);
            // Re-applies `add`'s rule so a saved multi-member group cannot reload as single.
            if (packed.length > 1) group.single = false;
            data.groups.put(entry.m_128342_("Id"), group);
        }
        return data;
    }

    /**
     * Writes exactly the keys that `load` reads. Ring is written only when it is present, and
     * neither cursor is stored.
     */
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Schema", 1);
        ListTag list = new ListTag();
        groups.forEach((id, group) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", id); entry.m_128362_("Owner", group.owner);
            if (group.ring != null) entry.m_128362_("Ring", group.ring);
            entry.m_128356_("Expiry", group.expiry); entry.m_128379_("Single", group.single);
            entry.m_128379_("Cancelled", group.cancelled);
            entry.m_128388_("Members", group.members.stream().mapToLong(Long::longValue).toArray());
            list.add(entry);
        });
        tag.m_128365_("Groups", list); return tag;
    }
}
