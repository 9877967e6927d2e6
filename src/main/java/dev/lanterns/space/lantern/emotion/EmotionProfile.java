/*
 * Tracks one player's emotional standing as bounded scores. It also holds corps membership, one
 * contract at a time, a short journal and a few watched raids, and it can be written to a tag and
 * read back. Deeds enter through record, which checks a per-day quota and a per-evidence repeat
 * delay before it shifts scores and advances the active contract. Every score change goes through
 * set, which clamps to 0..MAX and follows Will for the ringless flags after Green is earned.
 * Contracts run startQuest, then record, complete and claim; save and load round-trip the state,
 * and load clamps what it reads.
 */
package dev.lanterns.space.lantern.emotion;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class EmotionProfile {
    /**
     * bounded clamps to 0..MAX, and it is used for scores, ruthlessness and severe harms. save
     * writes SCHEMA, and load refuses any tag with a higher one.
     */
    public static final int SCHEMA = 3, MAX = 1000;
    private final EnumMap<Emotion,Integer> scores = new EnumMap<>(Emotion.class);
    private final EnumMap<Deed,Integer> budget = new EnumMap<>(Deed.class), progress = new EnumMap<>(Deed.class);
    /**
     * Insertion order makes the first key the oldest, and record evicts it once more than 96
     * entries exist. Keys are the deed name plus the evidence, and values are the time the deed
     * was last counted.
     */
    private final LinkedHashMap<String,Long> recent = new LinkedHashMap<>();
    /**
     * The newest entry is at the front, and note trims the journal to 12.
     */
    private final ArrayDeque<String> journal = new ArrayDeque<>();
    /**
     * A raid is identified by dimension name and id; at is the time it was first watched.
     */
    public record RaidWatch(String dimension, int id, long at) {}
    private final java.util.List<RaidWatch> raids = new java.util.ArrayList<>();
    public java.util.List<RaidWatch> raids() { return java.util.List.copyOf(raids); }
    /**
     * A dimension and id pair already watched is ignored and keeps its first time. Adding a fifth
     * raid drops the oldest, so at most four are held.
     */
    public void watchRaid(String dimension, int id, long now) {
        if (raids.stream().noneMatch(r -> r.dimension.equals(dimension) && r.id == id)) {
            raids.add(new RaidWatch(dimension, id, now));
            while (raids.size() > 4) raids.remove(0);
        }
    }
    public void forgetRaid(RaidWatch watch) { raids.remove(watch); }
    /**
     * lastQuest starts a full day back, so startQuest at time 0 passes the one-per-day check (0 -
     * -24000 = 24000, not under 24000). day starts at -1 so the first record always resets the
     * quota.
     */
    private long day = -1, lastQuest = -24_000; private int ruthlessness, severeHarms, onlineTicks, completed;
    private String corps = "", quest = ""; private boolean claimed, earnedGreen, ringlessEligible, ringlessQualified;
    /**
     * Returns true only if a flag changed. Earning Green while Will is below MAX marks ringless
     * eligibility, which is the first step toward qualification.
     */
    public boolean observeEarnedGreen() {
        boolean changed = !earnedGreen; earnedGreen = true;
        if (score(Emotion.WILL) < MAX && !ringlessEligible) { ringlessEligible = true; changed = true; }
        return changed;
    }
    public boolean earnedGreen() { return earnedGreen; }
    public boolean ringlessEligible() { return ringlessEligible; }
    public boolean ringlessQualified() { return ringlessQualified; }
    public boolean ringlessAvailable() { return earnedGreen && ringlessQualified && score(Emotion.WILL) == MAX; }
    public int score(Emotion emotion) { return scores.getOrDefault(emotion, 0); }
    public int ruthlessness() { return ruthlessness; }
    public int severeHarms() { return severeHarms; }
    /**
     * observeEarnedGreen runs first, so the eligibility flags reflect Will at the moment the ring
     * is accepted.
     */
    public void recruitGreen() { observeEarnedGreen(); corps = "green"; quest = ""; progress.clear(); claimed = false; note("Accepted the Green ring after the Will dream"); }
    /**
     * Only the listed colors are accepted; green goes through recruitGreen instead.
     */
    public void recruit(String color) { if (!java.util.Set.of("yellow","red","orange","indigo","violet","black","white").contains(color)) throw new IllegalArgumentException("Unknown recruitment"); corps = color; quest = ""; progress.clear(); claimed = false; note("Chosen by the " + color + " light"); }
    public String corps() { return corps; }
    public boolean restoreCorps(String previous) {
        // Null or unknown colors, and green before earnedGreen is set, leave corps unchanged and
        // return false.
        if (previous == null || !java.util.Set.of("green","yellow","red","orange","indigo","violet","black","white").contains(previous) || previous.equals("green") && !earnedGreen) return false;
        corps = previous; note("Returned to the " + previous + " corps when the bond ended"); return true;
    }
    public String quest() { return quest; } public boolean claimed() { return claimed; } public int completed() { return completed; }
    public java.util.List<String> journal() { return java.util.List.copyOf(journal); } public int progress(Deed d) { return progress.getOrDefault(d, 0); }
    private static int bounded(int value) { return Math.max(0, Math.min(MAX, value)); }
    /**
     * Once Green is earned, any Will below MAX sets eligibility, and a later rise from below MAX
     * to MAX while eligible sets qualified. Example: Will 1000, set(WILL, 990) marks eligible,
     * then set(WILL, 1000) from 990 marks qualified.
     */
    public void set(Emotion e, int value) { int before = score(e); int next = bounded(value); scores.put(e, next); if (e == Emotion.WILL && earnedGreen) { if (next < MAX) ringlessEligible = true; else if (before < MAX && ringlessEligible) ringlessQualified = true; } }
    private void add(Emotion e, int delta) { set(e, score(e) + delta); }
    private void note(String text) { journal.addFirst(text); while (journal.size() > 12) journal.removeLast(); }

    /**
     * All three conditions must hold. For example, five villager deeds at 120 each reach a
     * ruthlessness of 600 and count five severe harms.
     */
    public boolean indigoCandidate() { return ruthlessness >= 600 && severeHarms >= 3 && score(Emotion.COMPASSION) < 200; }
    /**
     * The Compassion entry is decided by indigoCandidate instead of its score; every other emotion
     * needs 500 or more.
     */
    public java.util.List<String> candidates() { var result = new java.util.ArrayList<String>(); for (Emotion e : Emotion.values()) if (e == Emotion.COMPASSION ? indigoCandidate() : score(e) >= 500) result.add(e.color); return result; }

    public boolean record(Deed deed, String evidence, long now) {
        var contract = CorpsQuest.forColor(quest);
        // This reset runs before the quota and repeat checks, so progress on a restraint contract
        // clears even when the cruel deed is then refused.
        if (contract != null && !claimed && contract.restraint() && deed.cruel()) {
            if (!progress.isEmpty()) note("Contract restarted after harm or theft");
            progress.clear();
        }
        // One game day is 24000 ticks, so a now of 50000 gives day 2, and a negative now counts as
        // day 0. The quota map empties whenever the day changes.
        long current = Math.max(0, now / 24_000L); if (day != current) { day = current; budget.clear(); }
        String key = deed.name() + ":" + evidence; Long prior = recent.get(key);
        // A deed is refused when its daily quota is used up. It is also refused when the same key
        // was counted before and either the deed has no repeat delay or the delay has not yet
        // passed.
        if (budget.getOrDefault(deed, 0) >= deed.dailyLimit || prior != null && (deed.repeatDelay == 0 || now - prior < deed.repeatDelay)) return false;
        // Removing the key before putting it moves it to the end of insertion order, so eviction
        // always takes the entry with the oldest count.
        recent.remove(key); recent.put(key, now); while (recent.size() > 96) recent.remove(recent.keySet().iterator().next());
        budget.merge(deed, 1, Integer::sum);
        // Every change goes through add, so each score stays within 0..MAX whatever the delta.
        switch (deed) {
            case MONSTER -> { add(Emotion.WILL, 8); add(Emotion.FEAR, -2); add(Emotion.RAGE, -1); }
            case ANIMAL -> { add(Emotion.RAGE, 8); add(Emotion.WILL, -2); add(Emotion.LOVE, -5); }
            case VILLAGER -> { add(Emotion.RAGE, 25); add(Emotion.LOVE, -40); add(Emotion.HOPE, -40); add(Emotion.COMPASSION, -60); ruthlessness = bounded(ruthlessness + 120); severeHarms = bounded(severeHarms + 1); }
            case PET -> { add(Emotion.RAGE, 20); add(Emotion.COMPASSION, -40); add(Emotion.LOVE, -30); ruthlessness = bounded(ruthlessness + 80); severeHarms = bounded(severeHarms + 1); }
            case BREED -> { add(Emotion.LOVE, 12); add(Emotion.COMPASSION, 4); add(Emotion.RAGE, -4); }
            case TRADE -> { add(Emotion.HOPE, 8); add(Emotion.COMPASSION, 2); add(Emotion.GREED, -3); }
            case RESCUE -> { add(Emotion.HOPE, 70); add(Emotion.WILL, 20); add(Emotion.COMPASSION, 40); add(Emotion.FEAR, -20); }
            case THEFT -> { add(Emotion.GREED, 10); add(Emotion.HOPE, -4); add(Emotion.COMPASSION, -3); ruthlessness = bounded(ruthlessness + 12); }
            case DARKNESS -> { add(Emotion.FEAR, 6); add(Emotion.WILL, -1); }
            case LIGHT -> add(Emotion.FEAR, -3);
        }
        note(deed.description);
        // The contract is read again after scoring. A cruel deed under a restraint contract clears
        // progress again; a goal deed adds one, capped at that goal's target.
        var active = CorpsQuest.forColor(quest);
        if (active != null && !claimed) {
            if (active.restraint() && deed.cruel()) { progress.clear(); note("Contract restarted after harm or theft"); }
            else if (active.goals().containsKey(deed)) progress.compute(deed, (d, count) -> Math.min(active.goals().get(d), (count == null ? 0 : count) + 1));
        }
        return true;
    }

    /**
     * Meant to be called once per second. Every 60 calls each emotion drops by one, never below
     * zero.
     */
    public void onlineSecond() { if (++onlineTicks >= 60) { onlineTicks = 0; for (Emotion e : Emotion.values()) add(e, -1); } }
    public void join(String color) { if (CorpsQuest.forColor(color) == null) throw new IllegalArgumentException("Unknown Corps"); corps = color; quest = ""; progress.clear(); claimed = false; note("Development membership: " + color); }
    /**
     * The checks run in order: membership, an unclaimed open contract, 24000 ticks since the last
     * start, and whether the corps has a contract. The quest key is the corps color itself.
     */
    public String startQuest(long now) { if (corps.isEmpty()) return "No Corps membership. Acquisition is still in development."; if (!quest.isEmpty() && !claimed) return "Finish the current contract first."; if (now - lastQuest < 24_000L) return "One contract per Minecraft day."; if (CorpsQuest.forColor(corps) == null) return "This Corps has no development contract."; quest = corps; progress.clear(); claimed = false; lastQuest = now; return "Started: " + CorpsQuest.forColor(quest).title(); }
    /**
     * Returns false with no active contract; otherwise every goal needs progress at or above its
     * target.
     */
    public boolean complete() { var q = CorpsQuest.forColor(quest); return q != null && q.goals().entrySet().stream().allMatch(e -> progress(e.getKey()) >= e.getValue()); }
    public boolean claim() {
        // claimed blocks a second payout. The reward is chosen by contract color, and a color
        // without a case gives nothing.
        if (claimed || !complete()) return false; claimed = true; completed++; note("Completed: " + CorpsQuest.forColor(quest).title());
        switch (quest) { case "green" -> add(Emotion.WILL, 30); case "yellow" -> add(Emotion.FEAR, 20); case "red" -> { add(Emotion.RAGE, -30); add(Emotion.COMPASSION, 10); } case "orange" -> { add(Emotion.GREED, -30); add(Emotion.HOPE, 10); } case "blue" -> add(Emotion.HOPE, 40); case "indigo" -> add(Emotion.COMPASSION, 60); case "violet" -> add(Emotion.LOVE, 30); default -> {} }
        return true;
    }

    public CompoundTag save() {
        // Each field is stored under a named key that load reads back.
        var root = new CompoundTag(); root.m_128405_("Schema", SCHEMA); root.m_128379_("EarnedGreen", earnedGreen); root.m_128379_("RinglessEligible", ringlessEligible); root.m_128379_("RinglessQualified", ringlessQualified);
        var watched = new ListTag(); for (var r : raids) { var entry = new CompoundTag(); entry.m_128359_("Dimension", r.dimension); entry.m_128405_("Id", r.id); entry.m_128356_("At", r.at); watched.add(entry); } root.m_128365_("Raids", watched);
        var values = new CompoundTag(); for (Emotion e : Emotion.values()) values.m_128405_(e.id, score(e)); root.m_128365_("Emotions", values);
        root.m_128405_("Ruthlessness", ruthlessness); root.m_128405_("SevereHarms", severeHarms); root.m_128405_("OnlineSeconds", onlineTicks); root.m_128356_("Day", day);
        root.m_128359_("Corps", corps); root.m_128359_("Quest", quest); root.m_128379_("Claimed", claimed); root.m_128356_("QuestAt", lastQuest); root.m_128405_("Completed", completed);
        // A value is written for every deed, zero when absent, so load finds each key.
        var quotas = new CompoundTag(); var counts = new CompoundTag(); for (Deed d : Deed.values()) { quotas.m_128405_(d.name(), budget.getOrDefault(d, 0)); counts.m_128405_(d.name(), progress(d)); } root.m_128365_("Budget", quotas); root.m_128365_("Progress", counts);
        var events = new ListTag(); recent.forEach((key, time) -> { var event = new CompoundTag(); event.m_128359_("Key", key); event.m_128356_("At", time); events.add(event); }); root.m_128365_("Recent", events);
        var log = new ListTag(); journal.forEach(s -> log.add(net.minecraft.nbt.StringTag.m_129297_(s))); root.m_128365_("Journal", log); return root;
    }

    public static EmotionProfile load(CompoundTag tag) {
        // A tag from a newer schema is rejected rather than loaded and later saved over.
        if (tag.m_128451_("Schema") > SCHEMA) throw new IllegalStateException("Newer Lantern emotion profile; refusing to overwrite it");
        // At most four raids are read, and any whose dimension fails the ResourceLocation check is
        // skipped; watchRaid also drops duplicates.
        var p = new EmotionProfile(); var watched = tag.m_128437_("Raids", 10); for (int i = 0; i < Math.min(4, watched.size()); i++) { var r = watched.m_128728_(i); if (net.minecraft.resources.ResourceLocation.m_135820_(r.m_128461_("Dimension")) != null) p.watchRaid(r.m_128461_("Dimension"), r.m_128451_("Id"), r.m_128454_("At")); }
        // Scores pass through set and are clamped. earnedGreen is still false at this point, so
        // the ringless flags are not touched until they are read below.
        for (Emotion e : Emotion.values()) p.set(e, tag.m_128469_("Emotions").m_128451_(e.id));
        // Schemas older than 2 leave the Green flags false. Each flag also requires the one before
        // it, so a saved qualification without eligibility is dropped.
        if (tag.m_128451_("Schema") >= 2) { p.earnedGreen = tag.m_128471_("EarnedGreen"); p.ringlessEligible = p.earnedGreen && tag.m_128471_("RinglessEligible"); p.ringlessQualified = p.ringlessEligible && tag.m_128471_("RinglessQualified"); }
        p.ruthlessness = bounded(tag.m_128451_("Ruthlessness")); p.severeHarms = bounded(tag.m_128451_("SevereHarms")); p.onlineTicks = Math.max(0, Math.min(59, tag.m_128451_("OnlineSeconds"))); p.day = tag.m_128454_("Day");
        // Black and white have no contract but are kept; any other color must have a contract, or
        // corps becomes empty.
        p.corps = Set.of("black", "white").contains(tag.m_128461_("Corps")) || CorpsQuest.forColor(tag.m_128461_("Corps")) != null ? tag.m_128461_("Corps") : "";
        // A missing quest time falls back to a full day back, the same as a fresh profile.
        p.quest = CorpsQuest.forColor(tag.m_128461_("Quest")) != null ? tag.m_128461_("Quest") : ""; p.claimed = tag.m_128471_("Claimed"); p.lastQuest = tag.m_128441_("QuestAt") ? tag.m_128454_("QuestAt") : -24_000L; p.completed = Math.max(0, tag.m_128451_("Completed"));
        // Quotas are clamped to each deed's daily limit, and progress to 0..MAX.
        for (Deed d : Deed.values()) { p.budget.put(d, Math.max(0, Math.min(d.dailyLimit, tag.m_128469_("Budget").m_128451_(d.name())))); p.progress.put(d, bounded(tag.m_128469_("Progress").m_128451_(d.name()))); }
        // Entries keep their saved order, so the oldest stays first for eviction.
        var events = tag.m_128437_("Recent", 10); for (int i = 0; i < Math.min(96, events.size()); i++) { var e = events.m_128728_(i); p.recent.put(e.m_128461_("Key"), e.m_128454_("At")); }
        // Entries are appended in saved order, which is newest first as note keeps them, capped at
        // 12.
        var log = tag.m_128437_("Journal", 8); for (int i = 0; i < Math.min(12, log.size()); i++) p.journal.addLast(log.m_128778_(i)); return p;
    }
}
