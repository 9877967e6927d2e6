/*
 * Holds one player's Corps contract state and totals, and converts it to and from NBT. Stage
 * changes only through accept, delivered, claimed and abandon. Each is guarded by a stage check,
 * and all but accept also require the caller's ID to match the instance UUID string. delivered
 * grants the rewards, starts the offer cooldown and logs a record. save writes schema 1, and load
 * clamps the same fields back into range and refuses a tag from another schema or owner.
 */
package dev.lanterns.space.corps;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/** Server-authored lifecycle for the currently held contract. */
public final class CorpsProgress {
    /**
     * accept leads from any stage but ACTIVE or REWARD_PENDING to ACTIVE. delivered leads from
     * ACTIVE to REWARD_PENDING or COMPLETE, claimed from REWARD_PENDING to COMPLETE, and abandon
     * from ACTIVE to ABANDONED.
     */
    public enum Stage { IDLE, ACTIVE, REWARD_PENDING, COMPLETE, ABANDONED }
    private final UUID owner;
    private UUID instance;
    private AssignmentDefinition contract;
    private Stage stage = Stage.IDLE;
    private int standing, requisition, completed;
    private final Map<String, Integer> trust = new LinkedHashMap<>();
    private final ArrayDeque<String> records = new ArrayDeque<>();
    private boolean tracked;
    /**
     * Set only by delivered; abandon leaves it unchanged, so a new contract can follow an
     * abandonment as soon as any earlier cooldown has passed.
     */
    private long nextOfferAt;

    public CorpsProgress(UUID owner) { this.owner = owner; }
    public UUID owner() { return owner; }
    public UUID instance() { return instance; }
    public AssignmentDefinition contract() { return contract; }
    public Stage stage() { return stage; }
    public int standing() { return standing; }
    public int requisition() { return requisition; }
    public int completed() { return completed; }
    public int trust(String settlement) { return trust.getOrDefault(settlement, 0); }
    public boolean tracked() { return tracked; }
    public long nextOfferAt() { return nextOfferAt; }
    public List<String> records() { return List.copyOf(records); }
    public boolean active() { return stage == Stage.ACTIVE; }
    public boolean pending() { return stage == Stage.REWARD_PENDING; }
    public boolean hasInstance() { return instance != null && contract != null; }

    /**
     * Blocks while a contract is running or its reward is unclaimed, and until now reaches
     * nextOfferAt.
     */
    public boolean canAccept(long now) { return !active() && !pending() && now >= nextOfferAt; }

    public boolean accept(AssignmentDefinition next, long now) {
        if (!canAccept(now)) return false;
        // Each accept draws a fresh UUID, so IDs from an earlier contract no longer match.
        instance = UUID.randomUUID();
        contract = next;
        stage = Stage.ACTIVE;
        tracked = true;
        note("Accepted: " + next.title());
        return true;
    }

    public boolean matches(String id) { return instance != null && instance.toString().equals(id); }

    public boolean delivered(String id, long now) {
        if (!active() || !matches(id)) return false;
        standing = add(standing, contract.standing());
        requisition = add(requisition, contract.requisition());
        // Trust is always credited under the single key "oa", whatever the contract.
        trust.put("oa", add(trust("oa"), contract.trust()));
        completed = add(completed, 1);
        nextOfferAt = now + contract.cooldown();
        // A contract with no item rewards skips REWARD_PENDING and completes at once.
        stage = contract.items().isEmpty() ? Stage.COMPLETE : Stage.REWARD_PENDING;
        tracked = false;
        note("Delivered " + contract.count() + " lumen herb: +"
            + contract.standing() + " Corps standing, +"
            + contract.requisition() + " requisition, +"
            + contract.trust() + " Oa infirmary trust.");
        return true;
    }

    public boolean claimed(String id) {
        if (!pending() || !matches(id)) return false;
        stage = Stage.COMPLETE;
        note("Collected the promised field supplies and growable seeds.");
        return true;
    }

    public boolean abandon(String id) {
        if (!active() || !matches(id)) return false;
        stage = Stage.ABANDONED;
        tracked = false;
        note("Assignment abandoned. No items consumed and no standing penalty.");
        return true;
    }

    /**
     * Tracking can only be switched on while a contract is ACTIVE; any other stage forces it off.
     */
    public void track(boolean enabled) { tracked = enabled && active(); }
    /**
     * Sums in long and saturates at one billion; for example, 999,999,990 plus 50 gives
     * 1,000,000,000 instead of overflowing.
     */
    private static int add(int value, int amount) { return (int) Math.min(1_000_000_000L, value + (long) amount); }
    /**
     * Records are newest first, each cut to 240 characters, and only the 16 most recent are kept.
     */
    private void note(String text) {
        records.addFirst(text.substring(0, Math.min(240, text.length())));
        while (records.size() > 16) records.removeLast();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("Schema", 1);
        tag.m_128362_("Owner", owner);
        tag.m_128359_("Stage", stage.name());
        tag.m_128405_("Standing", standing);
        tag.m_128405_("Requisition", requisition);
        tag.m_128405_("Completed", completed);
        tag.m_128379_("Tracked", tracked);
        tag.m_128356_("NextOfferAt", nextOfferAt);
        // Instance and Contract are written only when present, and load restores the stage only
        // when both exist.
        if (instance != null) tag.m_128362_("Instance", instance);
        if (contract != null) tag.m_128365_("Contract", contract.save());
        CompoundTag local = new CompoundTag();
        trust.forEach(local::m_128405_);
        tag.m_128365_("Trust", local);
        ListTag log = new ListTag();
        records.forEach(entry -> log.add(StringTag.m_129297_(entry)));
        tag.m_128365_("Records", log);
        return tag;
    }

    public static CorpsProgress load(UUID owner, CompoundTag tag) {
        // An empty tag yields fresh IDLE progress rather than an error.
        if (tag.m_128456_()) return new CorpsProgress(owner);
        if (tag.m_128451_("Schema") != 1) {
            throw new IllegalStateException("Unsupported Corps progression version; data preserved");
        }
        // Throws instead of repairing, so a tag from another schema or player never replaces state
        // silently.
        if (!tag.m_128403_("Owner") || !owner.equals(tag.m_128342_("Owner"))) {
            throw new IllegalStateException("Corps progression owner mismatch; data preserved");
        }
        CorpsProgress loaded = new CorpsProgress(owner);
        loaded.standing = bounded(tag.m_128451_("Standing"));
        loaded.requisition = bounded(tag.m_128451_("Requisition"));
        loaded.completed = bounded(tag.m_128451_("Completed"));
        loaded.tracked = tag.m_128471_("Tracked");
        loaded.nextOfferAt = Math.max(0L, tag.m_128454_("NextOfferAt"));
        // 10 is the compound tag type id
        if (tag.m_128403_("Instance") && tag.m_128425_("Contract", 10)) {
            loaded.instance = tag.m_128342_("Instance");
            loaded.contract = AssignmentDefinition.load(tag.m_128469_("Contract"));
            try { loaded.stage = Stage.valueOf(tag.m_128461_("Stage")); }
            catch (IllegalArgumentException missing) {
                throw new IllegalStateException("Unknown Corps assignment state; data preserved", missing);
            }
        }
        CompoundTag local = tag.m_128469_("Trust");
        // Keys are sorted and only the first 16 kept, each value clamped like the totals.
        local.m_128431_().stream().sorted().limit(16).forEach(key ->
            loaded.trust.put(key, bounded(local.m_128451_(key))));
        // 8 is the string tag type id
        ListTag log = tag.m_128437_("Records", 8);
        for (int i = 0; i < Math.min(16, log.size()); i++) {
            String entry = log.m_128778_(i);
            // addLast keeps the saved newest-first order; entries past 16 are ignored.
            loaded.records.addLast(entry.substring(0, Math.min(240, entry.length())));
        }
        // A saved tracked flag without an ACTIVE stage is cleared, matching the rule in track.
        if (!loaded.active()) loaded.tracked = false;
        return loaded;
    }

    private static int bounded(int value) { return Math.max(0, Math.min(1_000_000_000, value)); }
}
