/*
 * Turns a ring's stored backup into text replies for a player. `visitor` finds or creates the
 * player's record inside the ring tag's Visitors list, so callers mutate the ring they pass in.
 * `greet` counts meetings on that record. `facts` answers a normalized query by testing keyword
 * groups in a fixed order against the frozen snapshot and its home survey. `answer` hands raw text
 * to EchoConversation and returns only its text.
 */
package dev.lanterns.space.lantern.backup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class BackupDialogue {
    /**
     * Lowercases, turns every character outside a-z, digits, colon, underscore and space into a
     * space, then collapses runs of spaces: "Where's my Iron_Ingot?!" becomes "where s my
     * iron_ingot".
     */
    private static String normalize(String value) { return value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9:_ ]", " ").replaceAll("\\s+", " ").strip(); }
    /**
     * Unpacks a packed block position into "x, y, z" text, as used for bed and survey points.
     */
    public static String location(long packed) { BlockPos pos = BlockPos.m_122022_(packed); return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_(); }

    /**
     * Looks the player up by UUID. Otherwise it evicts the oldest record at index 0 once 64 exist,
     * and appends a new one with zero meetings and an empty conversation.
     */
    static CompoundTag visitor(CompoundTag ring, ServerPlayer player) {
        net.minecraft.nbt.ListTag list = ring.m_128437_("Visitors", 10);
        for (Tag tag : list) { CompoundTag c = (CompoundTag) tag; if (c.m_128403_("Id") && c.m_128342_("Id").equals(player.m_20148_())) return c; }
        if (list.size() >= 64) list.remove(0);
        // The list is put back into the ring because reading a missing Visitors key yields a
        // detached empty list, and the new record would otherwise be lost.
        CompoundTag c = new CompoundTag(); c.m_128362_("Id", player.m_20148_()); c.m_128359_("Name", player.m_36316_().getName()); c.m_128405_("Meetings", 0); c.m_128365_("Conversation", new net.minecraft.nbt.ListTag()); list.add(c); ring.m_128365_("Visitors", list); return c;
    }

    public static String greet(CompoundTag ring, ServerPlayer player) {
        CompoundTag visitor = visitor(ring, player); CompoundTag snapshot = ring.m_128469_("Snapshot");
        // The count is read before the increment, so the first greeting sees 0 and every later one
        // takes the "again" branch.
        int meetings = visitor.m_128451_("Meetings"); visitor.m_128405_("Meetings", meetings + 1);
        if (meetings > 0) return visitor.m_128471_("Offended") ? "Oh, it's you again. We can be civil this time, right?" : "Hi again, " + player.m_36316_().getName() + ". I remember you.";
        if (snapshot.m_128342_("Owner").equals(player.m_20148_())) return "Hey, me. I remember up to day " + snapshot.m_128454_("Day") + ". What do you need?";
        // floorMod keeps the parity non-negative for negative hash codes, e.g. -3 gives 1, which
        // selects the second line, while -3 % 2 would be -1 and match neither case as 0.
        return Math.floorMod(player.m_20148_().hashCode(), 2) == 0
                ? "Uh... hi. Are you meant to have that ring? I'm " + snapshot.m_128461_("Name") + "'s backup."
                : "Wait, am I dead, or did I misplace my ring? Hi. I'm a backup of " + snapshot.m_128461_("Name") + ".";
    }

    public static String answer(CompoundTag ring, ServerPlayer player, String raw) { return EchoConversation.answer(ring, player, null, raw).text(); }

    /** Answers a question by keyword from the captured snapshot and its home survey. */
    static String facts(CompoundTag ring, ServerPlayer player, String raw) {
        // Branch order decides the answer. Identity, vitals, time and equipment come first, then a
        // specific item, leftovers, inventory, home and greetings, with a fallback last; "how many
        // apples" therefore reports the apple count before reaching the inventory branch.
        CompoundTag visitor = visitor(ring, player); String prefix = "";
        String query = normalize(raw);
        CompoundTag s = ring.m_128469_("Snapshot"), home = s.m_128469_("Home");
        if (query.contains("who are") || query.contains("whose") || query.contains("your name") || query.contains("owner")) return prefix + "I'm " + s.m_128461_("Name") + ", copied on day " + s.m_128454_("Day") + ". " + (s.m_128342_("Owner").equals(player.m_20148_()) ? "You are my original." : "You're carrying or visiting my original's ring; you're not the person I copied.");
        if (query.contains("health") || query.contains("hungry") || query.contains("food level") || query.contains("experience") || query.contains("xp")) return prefix + "At capture I had " + s.m_128457_("Health") + " health, " + s.m_128451_("Food") + " food and experience level " + s.m_128451_("Experience") + ".";
        if (query.contains("when") || query.contains("how old") || query.contains("last remember")) return prefix + "My world memories stop at day " + s.m_128454_("Day") + ", tick " + s.m_128454_("CapturedAt") + ". Conversations and current local observations are separate from that frozen snapshot.";
        if (query.contains("wear") || query.contains("armor") || query.contains("holding") || query.contains("held") || query.contains("equipped")) {
            ArrayList<String> gear = new ArrayList<>();
            // Selected hotbar slot, armor slots 100-103 and off hand 150
            for (Tag tag : s.m_128437_("Inventory", 10)) { CompoundTag c = (CompoundTag) tag; int slot = c.m_128445_("Slot") & 255; if (slot == s.m_128451_("Selected") || slot >= 100) { ItemStack stack = ItemStack.m_41712_(c); gear.add((slot == s.m_128451_("Selected") ? "main hand" : slot == 150 ? "off hand" : slot == 100 ? "feet" : slot == 101 ? "legs" : slot == 102 ? "chest" : "head") + ": " + stack.m_41786_().getString() + (stack.m_41793_() ? " (enchanted)" : "")); } }
            return prefix + (gear.isEmpty() ? "I wasn't wearing or holding anything at capture." : "I remember " + String.join(", ", gear) + ". These are visual copies; I can't give them away.");
        }
        Map<String, CompoundTag> items = BackupSnapshot.counts(s);
        LinkedHashMap<String, CompoundTag> homeItems = new LinkedHashMap<>();
        // Totals survey counts per item id across all landmarks: chests holding 5 and 3 torches
        // give 8. Each total starts as a copy set to 0, so the first entry is not counted twice.
        for (Tag tag : home.m_128437_("Survey", 10)) for (Tag item : ((CompoundTag) tag).m_128437_("Items", 10)) {
            CompoundTag c = (CompoundTag) item; homeItems.computeIfAbsent(c.m_128461_("Id"), ignored -> { CompoundTag copy = c.m_6426_(); copy.m_128405_("Count", 0); return copy; });
            homeItems.get(c.m_128461_("Id")).m_128405_("Count", homeItems.get(c.m_128461_("Id")).m_128451_("Count") + c.m_128451_("Count"));
        }
        // Registry items are the last source, so a query naming any registered item matches even
        // if it was never carried or stored, and it then reports 0 carried.
        String exact = match(query, items, homeItems, knownItems());
        // A chest match is ignored when the query also says layout, storage or home, so "show my
        // chest storage" falls through to the home branch.
        if (exact != null && !(exact.equals("minecraft:chest") && (query.contains("layout") || query.contains("storage") || query.contains("home")))) {
            // Carried, then surveyed, then registry data supplies the display name, so record is
            // never null here.
            CompoundTag carried = items.get(exact), stored = homeItems.get(exact); CompoundTag record = carried != null ? carried : stored != null ? stored : knownItems().get(exact);
            int carriedCount = carried == null ? 0 : carried.m_128451_("Count"); boolean where = query.contains("chest") || query.contains("storage") || query.contains("left") || query.contains("where") || query.contains("base") || query.contains("home");
            String answer = prefix + "At capture I had " + carriedCount + " " + record.m_128461_("Name") + " in my inventory, including equipped slots.";
            if (where) {
                if (stored != null) {
                    ArrayList<String> places = new ArrayList<>();
                    // Lists at most three landmarks holding the item, in survey order.
                    for (Tag tag : home.m_128437_("Survey", 10)) { CompoundTag point = (CompoundTag) tag; for (Tag item : point.m_128437_("Items", 10)) if (((CompoundTag) item).m_128461_("Id").equals(exact) && places.size() < 3) places.add(point.m_128461_("Name") + " at " + location(point.m_128454_("Pos"))); }
                    answer += " My last home survey remembered about " + stored.m_128451_("Count") + " there: " + String.join("; ", places) + ". Contents may have changed since then.";
                } else answer += " I don't remember any in the storage I surveyed.";
            }
            return answer;
        }
        if (query.contains("left behind") || query.contains("forgot") || query.contains("leave behind")) {
            // Survey items absent from the captured inventory, first six in first-seen order.
            List<String> leftovers = homeItems.entrySet().stream().filter(entry -> !items.containsKey(entry.getKey())).limit(6).map(entry -> entry.getValue().m_128451_("Count") + " " + entry.getValue().m_128461_("Name")).toList();
            return prefix + (leftovers.isEmpty() ? "I don't have a remembered item at home that was absent from my captured inventory." : "I wasn't carrying these, but my last home survey remembered them: " + String.join(", ", leftovers) + ". Ask where one was stored; this is old information.");
        }
        if (query.contains("inventory") || query.contains("carrying") || query.contains("items") || query.contains("apples") || query.contains("how many")) {
            // Shows at most 12 captured stacks.
            return prefix + "Captured inventory: " + (items.isEmpty() ? "empty" : String.join(", ", items.values().stream().limit(12).map(c -> c.m_128451_("Count") + " " + c.m_128461_("Name")).toList())) + ". Ask about a specific remembered item for its exact count.";
        }
        if (query.contains("home") || query.contains("base") || query.contains("storage") || query.contains("chest") || query.contains("bed") || query.contains("coordinates") || query.contains("layout") || query.contains("workstation")) {
            // A missing home dimension is the signal that no home was learned, whatever else the
            // home tag holds.
            if (!home.m_128441_("HomeDimension")) return prefix + "I hadn't learned a home yet. Sleep through two nights at the same bed, let the home survey finish, then make a new backup.";
            String answer = prefix + "Home was the bed at " + location(home.m_128454_("HomeBed")) + " in " + home.m_128461_("HomeDimension") + ".";
            if (home.m_128441_("SurveyAt")) {
                net.minecraft.nbt.ListTag survey = home.m_128437_("Survey", 10);
                answer += " My survey remembers " + survey.size() + " storage/workstation landmarks within 35 blocks.";
                if (query.contains("layout") || query.contains("chest") || query.contains("storage") || query.contains("workstation")) {
                    ArrayList<String> pieces = new ArrayList<>();
                    // Names at most six landmarks, in survey order.
                    for (Tag tag : survey) { CompoundTag c = (CompoundTag) tag; if (pieces.size() < 6) pieces.add(c.m_128461_("Name") + " at " + location(c.m_128454_("Pos"))); }
                    answer += " " + String.join("; ", pieces) + ".";
                }
                if (home.m_128471_("Partial")) answer += " That survey had gaps; some chunks or contents were unavailable.";
            } else answer += " I didn't have a completed storage survey when this backup was made.";
            return prefix + answer;
        }
        // The word boundary after the greeting means "hi there" matches but "hint" does not;
        // "thank" matches anywhere.
        if (query.matches("^(hi|hello|hey)(\\b.*)?$") || query.contains("thank")) return prefix + (visitor.m_128471_("Offended") ? "Hi. I'm still here to help, even after what you said." : "Hey. I can help with home, storage, inventory, equipment and what you left behind. The ring carrier can also ask me to follow, survey, collect, mine, guard or fetch. Say 'help' for examples.");
        return prefix + "I only know my captured game memories and our conversations. Try 'where is home?', 'how many apples did you have?', 'what was I wearing?' or 'help' for current companion tasks.";
    }

    /** Returns the item id whose name or id path is the longest whole-word match in the query. */
    @SafeVarargs private static String match(String query, Map<String, CompoundTag>... sources) {
        // Among all sources the longest matching term wins, and a later entry replaces an earlier
        // one only when strictly longer. For "golden apples", "apple" (5) gives way to "golden
        // apple" (12).
        String best = null; int score = 0;
        for (Map<String, CompoundTag> source : sources) for (Map.Entry<String, CompoundTag> entry : source.entrySet()) {
            // The id path drops the namespace and turns underscores into spaces, so
            // "minecraft:golden_apple" is tested as "golden apple".
            String name = normalize(entry.getValue().m_128461_("Name")), path = normalize(entry.getKey().substring(entry.getKey().indexOf(':') + 1).replace('_', ' '));
            // An optional "s" or "es" lets plural query words match singular names.
            for (String term : new String[] { name, path }) if (!term.isBlank() && term.length() > score && Pattern.compile("\\b" + Pattern.quote(term) + "(?:s|es)?\\b").matcher(query).find()) { best = entry.getKey(); score = term.length(); }
        }
        return best;
    }

    /**
     * Built on the first call from every registered item, mapping id to its id and display name,
     * then reused for later queries.
     */
    private static Map<String, CompoundTag> itemNames;
    private static Map<String, CompoundTag> knownItems() {
        if (itemNames != null) return itemNames; itemNames = new LinkedHashMap<>();
        for (Item item : BuiltInRegistries.f_257033_) { CompoundTag tag = new CompoundTag(); String id = BuiltInRegistries.f_257033_.m_7981_(item).toString(); tag.m_128359_("Id", id); tag.m_128359_("Name", item.m_41466_().getString()); itemNames.put(id, tag); }
        return itemNames;
    }
    private BackupDialogue() {}
}
