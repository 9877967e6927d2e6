package dev.lanterns.space.corps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * THE LITTLE TALKERS OF THE CROSSING: four resident roles (the Keeper, the Cargo Master, the Scout
 * of the grounds, and the Stargazer). Pure and testable: each role gives a fixed greeting, curated
 * questions, referrals and facts, plus explicit alias sets per lookup key.
 */
public final class MeridianVoices {

    /**
     * All members are static, so the class is never instantiated.
     */
    private MeridianVoices() {
    }

    /** Roles that live at the Crossing. */
    public static final List<String> RESIDENTS = List.of("keeper", "cargo", "scout", "stargazer");
    /**
     * Membership is an exact, case-sensitive match against the four role names.
     */
    public static boolean resident(String role) { return RESIDENTS.contains(role); }

    /**
     * Map.ofEntries rejects duplicate keys when the class loads, but the same phrase may sit in
     * several sets. For example, "cargo" is in both ref.brakka and cargo.manifest.
     */
    private static final Map<String, List<String>> ALIASES = Map.ofEntries(
            Map.entry("ref.ysolde", List.of("who lives here", "who else", "residents", "this place", "waystation")),
            Map.entry("ref.brakka", List.of("cargo", "barrel", "barrels", "manifest", "supplies", "goods", "crates")),
            Map.entry("ref.tikka", List.of("nearby", "near here", "nearest", "landing", "pad", "time", "day", "night")),
            Map.entry("ref.oru", List.of("sky", "stars", "star", "black hole", "rift", "sun", "constellation")),
            Map.entry("keeper.residents", List.of("who lives here", "who else", "residents", "who is here", "everyone", "others", "staff", "who works here")),
            Map.entry("keeper.routes", List.of("oa", "aster vale", "home", "route", "routes", "leave", "way home", "get to", "go next", "where can i go", "atlas", "travel")),
            Map.entry("keeper.crossing", List.of("this place", "what is this", "waystation", "crossing", "meridian", "hall", "waystone", "where am i")),
            Map.entry("keeper.corps", List.of("corps", "green lantern", "lanterns", "guardians", "are you a lantern")),
            Map.entry("cargo.manifest", List.of("cargo", "manifest", "barrel", "barrels", "crates", "stock", "supplies", "what do you have", "inventory", "goods", "what is in")),
            Map.entry("cargo.taking", List.of("take", "can i have", "free", "help myself", "trade", "buy", "sell", "steal", "borrow")),
            Map.entry("cargo.strength", List.of("strong", "lift", "heavy", "muscles", "how much can you")),
            Map.entry("ref.tor_venn", List.of("requisition", "requisitions", "corps supplies", "quartermaster")),
            Map.entry("scout.nearby", List.of("nearby", "near here", "nearest", "neighbours", "neighbors", "other worlds", "planets near", "what is near", "around here", "close by")),
            Map.entry("scout.time", List.of("time", "day or night", "is it day", "is it night", "what time", "sunrise", "sunset", "dark")),
            Map.entry("scout.landing", List.of("landing", "land", "pad", "where did i land", "coordinates", "the pad")),
            Map.entry("scout.planet", List.of("this planet", "this world", "mushroom", "mushrooms", "what world", "ground")),
            Map.entry("stargazer.sky", List.of("sky", "stars", "what do you see", "how many", "worlds", "catalogue", "catalog", "galaxy", "map")),
            Map.entry("stargazer.rift", List.of("black hole", "rift", "hungry dark", "void", "quiet rift")),
            Map.entry("stargazer.sun", List.of("sun", "nearest star", "a star", "solace", "suns")),
            Map.entry("stargazer.ring", List.of("my ring", "ring", "colour", "color", "what do you see in me", "my light", "emotion"))
    );

    /** The alias phrases for a lookup key; an unknown key is an error. */
    public static List<String> aliases(String key) {
        List<String> list = ALIASES.get(key);
        // A missing key throws instead of returning an empty list, so a misspelt key fails on
        // first use rather than matching nothing.
        if (list == null) throw new IllegalArgumentException("Unknown resident alias set: " + key);
        return list;
    }

    /** The others each resident may refer the traveller to. */
    public static List<String> referrals(String role) {
        // An unknown role yields an empty list here and in facts and questions, unlike aliases,
        // which throws.
        return switch (role) {
            case "keeper" -> List.of("brakka", "tikka", "oru");
            case "cargo" -> List.of("tor_venn", "ysolde", "oru");
            case "scout" -> List.of("oru", "brakka", "ysolde");
            case "stargazer" -> List.of("ysolde", "brakka", "tikka");
            default -> List.of();
        };
    }

    /** Canonical non-referral facts each resident may answer. */
    public static List<String> facts(String role) {
        return switch (role) {
            case "keeper" -> List.of("residents", "routes", "crossing", "corps");
            case "cargo" -> List.of("manifest", "taking", "strength");
            case "scout" -> List.of("nearby", "time", "landing", "planet");
            case "stargazer" -> List.of("sky", "rift", "sun", "ring");
            default -> List.of();
        };
    }

    /**
     * The key set comes from an immutable map, so callers cannot add or remove keys through it.
     */
    public static Set<String> aliasKeys() { return ALIASES.keySet(); }

    // ---------------------------------------------------------- talk trees
    public static String opening(String role, boolean returning) {
        return switch (role) {
            case "keeper" -> returning
                    ? "Back again. The waystone remembers your light. What do you need?"
                    : "Welcome to Meridian Crossing, traveller. I keep this hall and its waystone. Ask what you need; I will tell you only what I truly know.";
            case "cargo" -> returning
                    ? "You again. Manifest's still in my head. Ask."
                    : "Brakka. Cargo master. If it passed through the crossing, it is on my manifest.";
            case "scout" -> returning
                    ? "Tk-tk! You came back! Want to know what I can see from up here?"
                    : "Tk-tk! A visitor! I'm Tikka-Ree. I watch the sky lanes and the grounds from this perch. Ask me what's out there!";
            case "stargazer" -> returning
                    ? "Your light again, small one. The sky has not moved far. Ask."
                    : "Ahh... another small light drifting in. I am Oru of the Seventh Tide. The sky over Meridian is generous. What would you know of it?";
            // Non-resident roles get generic text instead of an error, as do farewell and unknown.
            default -> "Hello.";
        };
    }

    /** Curated role-specific questions to suggest. */
    public static List<String> questions(String role) {
        return switch (role) {
            case "keeper" -> List.of("Who lives here?", "What is this place?", "How do I get to Oa?");
            case "cargo" -> List.of("What's in the cargo?", "Can I take something?", "What is a Korrun?");
            case "scout" -> List.of("What's near here?", "Is it day or night here?", "Where is the landing pad?");
            case "stargazer" -> List.of("What do you see in the sky?", "Where is the black hole?", "What colour is my ring?");
            default -> List.of();
        };
    }

    public static String farewell(String role) {
        return switch (role) {
            case "keeper" -> "Go gently. The crossing will be here.";
            case "cargo" -> "Safe hauling.";
            case "scout" -> "Tk! Fly fast, land soft!";
            case "stargazer" -> "Drift well, small light.";
            default -> "Goodbye. Travel safely.";
        };
    }

    public static String unknown(String role) {
        return switch (role) {
            case "keeper" -> "That is not something I know, and I will not pretend to. Brakka keeps the cargo, Tikka-Ree watches the grounds, and Oru reads the sky.";
            case "cargo" -> "Not my manifest. Ask Ysolde in the hall.";
            case "scout" -> "Hmm, tk... I don't know that one! I know the grounds, the time and what's nearby.";
            case "stargazer" -> "That current does not reach me. I know the sky, the worlds in it, and the light you carry.";
            default -> "I don't know about that.";
        };
    }

    // ---------------------------------------------------------- self-stories (one each, kept brief)
    /** A resident's own story by role, or {@code null} when the question is not about them. */
    public static String self(String role, String q) {
        // String.matches must cover the whole input, so the leading and trailing ".*" let the
        // phrase sit anywhere in the question. The patterns are lowercase and matching is
        // case-sensitive, so q has to arrive lowercased. A null q throws.
        boolean who = q.matches(".*\\b(?:who are you|what are you|your name|tell me about yourself|introduce yourself)\\b.*");
        boolean from = q.matches(".*\\b(?:where are you from|your home|homeworld|home world)\\b.*");
        boolean job = q.matches(".*\\b(?:what do you do|your job|your work|why are you here)\\b.*");
        // Unlike the other checks, this pattern has no ".*", so only the exact question counts.
        // "how are you" matches, but "how are you?" or "how are you today" does not.
        boolean how = q.matches("(?:how are you|how are you doing|how is it going|you okay|are you okay)");
        String species = switch (role) {
            case "keeper" -> "velari";
            case "cargo" -> "korrun";
            case "scout" -> "ixi";
            case "stargazer" -> "lumenid";
            default -> "";
        };
        // The empty species of an unknown role skips the regex entirely. The optional "s?" accepts
        // the plural, so "what is a korrun" and "korruns" both match for the cargo role.
        boolean kind = !species.isEmpty() && q.matches(".*\\b(?:what is a|what are|what is an|tell me about the)? ?" + species + "s?\\b.*");
        // Within each role the first true flag wins, in the order who, kind, from, job, how. A
        // question matching none gives null so the caller can try other answers.
        return switch (role) {
            // The keeper gives the same answer to "who" and to its species, while the other roles
            // answer them separately.
            case "keeper" -> who || kind ? "Ysolde Vane, of the Velari. We come from a tidal world of glass reefs; our crests brighten when we are moved, which is why I keep mine very still."
                    : from ? "A tidal world of glass reefs and long, slow tides. I left to keep a place where travellers could rest between them."
                    : job ? "I keep the hall, tend the waystone and make sure every traveller knows where they can go next."
                    : how ? "Calm. The crossing is quiet, and quiet is good." : null;
            case "cargo" -> who ? "Brakka Dunmoor. Korrun. I haul, I count, I remember."
                    : kind ? "Korrun. Heavy world, stone hide, strong backs. We speak plainly. Saves time."
                    : from ? "Basalt shelves and warm fissures. Heavy gravity. Here, everything feels light."
                    : job ? "Cargo master. Barrels in, barrels out. The bay's west of the hall."
                    : how ? "Fine. Busy. Good." : null;
            case "scout" -> who ? "Tikka-Ree! Ixi, scout, best eyes on this rock. Four arms, two wings, zero patience. Tk!"
                    : kind ? "Ixi! We're from a windy moon of hanging forests. Everyone flies before they walk - these wings are mostly for show now, but don't tell anyone."
                    : from ? "A windy moon of hanging forests! You'd love it. Probably. If you like falling."
                    : job ? "I watch! Sky lanes, the grounds, the light. If something lands, I see it first."
                    : how ? "Tk-tk! Great! Always great up here!" : null;
            case "stargazer" -> who ? "Oru of the Seventh Tide. Lumenid. I drift where the light is clearest and listen to it."
                    : kind ? "Lumenids are born in a deep ocean with no fixed sky. We learn the stars as your people learn roads."
                    : from ? "A deep, dark ocean. We rose toward any light we could find. Some of us kept rising."
                    : job ? "I read the sky for travellers: which lights are worlds, which are suns, which are hungry."
                    : how ? "Bright, and slow. As always." : null;
            default -> null;
        };
    }

    // ---------------------------------------------------------- rendered knowledge

    /** The goods held in the bay's barrels, counted by kind and named largest first. */
    public static String manifest(List<Count> goods, int barrels, int empty, int unreadable) {
        // The barrel count is checked before the goods, so an unseen bay reports that even when
        // goods were passed in.
        if (barrels == 0) return "I can't see into the bay from here right now. Come stand by the barrels.";
        if (goods.isEmpty()) return "Every barrel's empty. Somebody's been busy. Bring cargo, I'll log it.";
        List<Count> sorted = new ArrayList<>(goods);
        // reversed() applies only to the count comparator. Kinds go from largest count down, and
        // equal counts fall back to ascending name, so the order is stable.
        sorted.sort(Comparator.comparingInt(Count::count).reversed().thenComparing(Count::name));
        List<String> parts = new ArrayList<>();
        // At most six kinds are named. With eight kinds the text lists six and adds ", and 2 more
        // kinds".
        for (int i = 0; i < Math.min(6, sorted.size()); i++) {
            parts.add(sorted.get(i).count() + " " + sorted.get(i).name());
        }
        String more = sorted.size() > 6 ? ", and " + (sorted.size() - 6) + " more kinds" : "";
        // With barrels 5, empty 1 and unreadable 0 this reads "4 of 5 barrels hold goods; 1 is
        // empty."
        String barrelsLine = (barrels - empty) + " of " + barrels + " barrels hold goods"
                + (empty > 0 ? "; " + empty + (empty == 1 ? " is" : " are") + " empty" : "")
                + (unreadable > 0 ? "; " + unreadable + " I can't check right now" : "") + ".";
        return "Manifest: " + String.join(", ", parts) + more + ". " + barrelsLine;
    }

    /** "Who lives here?" — each roster entry, plus how many are away from their posts. */
    public static String residents(List<String[]> roster) {
        List<String> lines = new ArrayList<>();
        int away = 0;
        // Each entry needs at least three elements, or indexing throws. Only the exact string
        // "true" counts as present, so null or any other value counts as away.
        for (String[] r : roster) { // [name, description, present]
            lines.add(r[0] + " " + r[1]);
            if (!"true".equals(r[2])) away++;
        }
        String presence = away == 0 ? "All of them are at their posts right now."
                : away == 1 ? "One of them is not at their post right now."
                : away + " of them are not at their posts right now.";
        return "Four of us keep the crossing. " + String.join("; ", lines) + ". I keep this hall. " + presence;
    }

    /** The routes the Atlas offers, and how to use it. */
    public static String routes(boolean oa, boolean asterVale) {
        List<String> ready = new ArrayList<>();
        ready.add("Home");
        if (oa) ready.add("Oa, the Green Corps hub");
        if (asterVale) ready.add("Aster Vale, a garden world");
        // Home is always added first, so the list is never empty. With both flags it reads "Home;
        // Oa, the Green Corps hub; and Aster Vale, a garden world". With neither it is just
        // "Home".
        String list = ready.size() == 1 ? ready.get(0)
                : String.join("; ", ready.subList(0, ready.size() - 1)) + "; and " + ready.get(ready.size() - 1);
        return "Your Atlas can take you to " + list
                + ". Press K to rise from the surface, open the Atlas with G, select a destination and choose Auto-flight."
                + (oa ? "" : " Oa's landing is still being prepared, so it is not listed yet.");
    }

    /** The given nearby places with distances rounded to the nearest ten. */
    public static String nearby(List<Place> places) {
        if (places.isEmpty()) return "Tk... nothing's close enough to call nearby. Lonely lane!";
        List<String> parts = new ArrayList<>();
        for (Place p : places) {
            // Rounding is half-up to the nearest ten: 344 gives 340, and both 345 and 347 give
            // 350. Math.round returns a long, so no decimals are printed.
            parts.add(p.name() + " (" + p.kind() + ", about " + Math.round(p.distance() / 10.0) * 10 + ")");
        }
        return "Closest lights from my perch: " + String.join("; ", parts) + ". Distances in Atlas units, give or take a wingbeat!";
    }

    /** Day or night, from the world clock, with the hint that night is Oru's favourite. */
    public static String dayPhase(long dayTime) {
        // floorMod folds any clock value, including negatives, into 0..23999. For example, -1000
        // becomes 23000, which falls in "dawn".
        long t = Math.floorMod(dayTime, 24000L);
        // The bands are sunrise 0-999, morning 1000-5999, midday 6000-8999, afternoon 9000-11999,
        // dusk 12000-13799, night 13800-22499 and dawn 22500-23999.
        String phase = t < 1000 ? "sunrise" : t < 6000 ? "morning" : t < 9000 ? "midday"
                : t < 12000 ? "afternoon" : t < 13800 ? "dusk" : t < 22500 ? "night" : "dawn";
        return "Tk! Right now it's " + phase + " on Meridian."
                + (phase.equals("night") ? " Best time for Oru's star platform!" : "");
    }

    /** Where arrivals land, in words and the pad's centre coordinates. */
    public static String landing(int x, int y, int z) {
        return "The pad's south of the hall - the copper ring with four lights. Centre's at "
                + x + ", " + y + ", " + z + ". Land there and walk north.";
    }

    /** The sky's contents by class, as Oru would summarise its own catalogue. */
    public static String sky(int landable, int moons, int stars, int holes, int other) {
        return "I count " + landable + " worlds you could stand on, " + moons + (moons == 1 ? " moon" : " moons")
                + ", " + stars + (stars == 1 ? " sun" : " suns")
                + (holes > 0 ? ", " + holes + (holes == 1 ? " hungry dark" : " hungry darks") : "")
                + " and " + other + " smaller lights. Your Atlas shows the same sky; I simply listen to it longer.";
    }

    /** The farthest catalogued object of a class and its rounded distance. */
    public static String farthest(String kind, Place place) {
        // A null place means nothing of that kind is catalogued. The kind text is inserted as
        // given, and the warning compares it exactly with "black hole".
        if (place == null) return "I do not see any " + kind + " in your Atlas sky.";
        return place.name() + " - the " + kind + " - lies about "
                + Math.round(place.distance() / 10.0) * 10 + " units from Meridian."
                + (kind.equals("black hole") ? " Do not drift too near. It does not give light back." : "");
    }

    /** What the held ring's colour says about its wearer, or the absence of one. */
    public static String ring(String colour, String emotion) {
        // A null or blank colour means no ring is held, and the emotion is ignored. Otherwise the
        // emotion is concatenated unchecked.
        if (colour == null || colour.isBlank()) return "I see no ring on your hands, small light. Only you.";
        return "You carry a " + colour + " ring. " + emotion
                + " shines in it. I see only the colour, not your heart; that stays yours.";
    }

    /** A kind of goods and how many of it are held. */
    public record Count(String name, int count) {
    }

    /** A catalogued place near Meridian, for the Scout's sky log. */
    public record Place(String name, String kind, double distance) {
    }
}
