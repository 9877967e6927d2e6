/*
 * Builds what the crossing's residents say: greetings that remember which residents a player has
 * met, answers that go either to a resident's own lines or to the shared conversation engine, and
 * per-resident knowledge read from the live world on each call. answer first asks
 * MeridianVoices.self and then hands LocalConversation a persona and a freshly built Knowledge.
 * knowledge picks facts by role and fills them from the measurement helpers below: roster,
 * manifest, landing, nearest, nearestKind, skyCounts and the ring readers. The only state kept is
 * the met list in the player's persisted compound, which opening writes.
 */
package dev.lanterns.space.corps;

import dev.lanterns.space.ExoticWorlds;
import dev.lanterns.space.PlanetRegionData;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.corps.world.CorpsWorlds;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The residents of Meridian Crossing: their openings, answers and the
 * knowledge each of them draws on, measured from the world on every call.
 */
public final class MeridianResidents {
    /** Residents this player has already met. */
    private static final String MET = "LanternsMeridianMet";

    /**
     * Holds static helpers only and is never instantiated.
     */
    private MeridianResidents() {}

    /** True for roles that live at the crossing. */
    public static boolean resident(String role) {
        return MeridianVoices.resident(role);
    }

    /**
     * Greets a traveller, recording a first meeting on the way. The met list is
     * never allowed to grow beyond the number of residents.
     */
    public static String opening(ServerPlayer player, String role) {
        // persisted creates the PlayerPersisted compound if it is missing, so the met list is
        // always read from inside that stored compound.
        ListTag met = persisted(player).m_128437_(MET, 8);
        boolean returning = false;
        // Scans the whole list without stopping early, so a duplicate entry would only set the
        // flag again.
        for (int i = 0; i < met.size(); i++) {
            if (met.m_128778_(i).equals(role)) {
                returning = true;
            }
        }
        // A role is recorded only once, and only while the list is shorter than the resident
        // count. Once it holds that many entries, any role not yet in it is never stored and gets
        // the first-meeting opening on every visit.
        if (!returning && met.size() < MeridianVoices.RESIDENTS.size()) {
            met.add(StringTag.m_129297_(role));
            // Puts the list back under MET, so a list that was not in the compound before is
            // stored from now on.
            persisted(player).m_128365_(MET, met);
        }
        return MeridianVoices.opening(role, returning);
    }

    /** The questions this resident offers. */
    public static List<String> questions(String role) {
        return MeridianVoices.questions(role);
    }

    public static String farewell(String role) {
        return MeridianVoices.farewell(role);
    }

    /**
     * One answer in one resident's voice, falling back to the resident's own
     * "unknown" line when the conversation has no reply.
     */
    public static String answer(
        ServerPlayer player,
        String role,
        String text,
        LocalConversation.State state,
        long now
    ) {
        // Lines the resident answers directly, without the shared knowledge.
        String self = MeridianVoices.self(role, LocalConversation.normalize(text));
        // A resident's own line takes priority. externalReply tells the conversation state that a
        // reply was given outside the engine before that line is returned.
        if (self != null) {
            state.externalReply();
            return self;
        }
        // Persona and knowledge are rebuilt on every call, so facts such as the roster or the
        // manifest describe the world as it is at this moment.
        LocalConversation.Reply reply = LocalConversation.defaults().answer(
            state,
            persona(role),
            knowledge(player, role),
            text,
            now
        );
        // A null reply from the engine falls back to this resident's own unknown line rather than
        // an empty answer.
        return reply == null ? MeridianVoices.unknown(role) : reply.text();
    }

    /** Who is speaking. */
    static LocalConversation.Persona persona(String role) {
        // Any role other than keeper, cargo or scout, including an unrecognised string, gets the
        // fourth persona with a warm tone, just as knowledge gives it the stargazer facts.
        return switch (role) {
            case "keeper" -> new LocalConversation.Persona("Ysolde Vane", LocalConversation.Tone.RESERVED);
            case "cargo" -> new LocalConversation.Persona("Brakka Dunmoor", LocalConversation.Tone.DIRECT);
            case "scout" -> new LocalConversation.Persona("Tikka-Ree", LocalConversation.Tone.ENTHUSIASTIC);
            default -> new LocalConversation.Persona("Oru of the Seventh Tide", LocalConversation.Tone.WARM);
        };
    }

    /** What this resident knows, assembled fresh on each call. */
    static LocalConversation.Knowledge knowledge(ServerPlayer player, String role) {
        // facts and refs are filled below, and the referral pool is assembled before the role
        // switch so branches can add to it.
        List<LocalConversation.Fact> facts = new ArrayList<>();
        List<LocalConversation.Referral> refs = new ArrayList<>();
        LocalConversation.Referral ysolde = new LocalConversation.Referral(
            "ysolde", MeridianVoices.aliases("ref.ysolde"), "Ysolde Vane",
            "the hall at the centre of the crossing", "She keeps the hall and knows who is at their post.");
        LocalConversation.Referral brakka = new LocalConversation.Referral(
            "brakka", MeridianVoices.aliases("ref.brakka"), "Brakka Dunmoor",
            "the cargo bay, west of the hall", "The manifest is his.");
        LocalConversation.Referral tikka = new LocalConversation.Referral(
            "tikka", MeridianVoices.aliases("ref.tikka"), "Tikka-Ree",
            "the scout perch, east of the hall", "Tikka-Ree watches the grounds and the lanes nearby.");
        LocalConversation.Referral oru = new LocalConversation.Referral(
            "oru", MeridianVoices.aliases("ref.oru"), "Oru of the Seventh Tide",
            "the star platform, north of the hall", "Oru reads the sky for travellers.");
        // Maps referral ids to referrals. Only the cargo branch adds tor_venn, so no other role
        // can ever refer a traveller to Tor Venn.
        Map<String, LocalConversation.Referral> all = new HashMap<>();
        all.put("ysolde", ysolde);
        all.put("brakka", brakka);
        all.put("tikka", tikka);
        all.put("oru", oru);
        switch (role) {
            case "keeper" -> {
                // roster leaves out the keeper, so she reports the other posts and never herself.
                facts.add(new LocalConversation.Fact(
                    "residents", MeridianVoices.aliases("keeper.residents"),
                    MeridianVoices.residents(roster(player)), "what I can see of the crossing's posts right now"));
                // The routes fact depends only on whether the Oa and relief worlds report ready
                // for this server.
                facts.add(new LocalConversation.Fact(
                    "routes", MeridianVoices.aliases("keeper.routes"),
                    MeridianVoices.routes(CorpsWorlds.ready(player.f_8924_, CorpsWorlds.OA_ID),
                        CorpsWorlds.ready(player.f_8924_, CorpsWorlds.RELIEF_ID)),
                    "the destinations your Atlas has published"));
                facts.add(new LocalConversation.Fact(
                    "crossing", MeridianVoices.aliases("keeper.crossing"),
                    "Meridian Crossing is a waystation, not a Corps post. The landing pad "
                        + "lies south, this hall and its waystone at the centre, Brakka's cargo "
                        + "bay to the west, Tikka-Ree's perch to the east and Oru's star platform "
                        + "to the north.", "the layout I keep"));
                // ringColour and ringEmotion return empty strings when no ring is worn, so
                // MeridianVoices.ring must handle that case.
                facts.add(new LocalConversation.Fact(
                    "corps", MeridianVoices.aliases("keeper.corps"),
                    "We are not Corps. Lanterns of every colour pass through, and we welcome "
                        + "them as travellers. The Green Corps keeps its hub on Oa. "
                        + MeridianVoices.ring(ringColour(player), ringEmotion(player)),
                    "what any traveller wears openly"));
            }
            case "cargo" -> {
                // The manifest is counted from the barrels at call time, so taking items changes
                // the next answer.
                facts.add(new LocalConversation.Fact(
                    "manifest", MeridianVoices.aliases("cargo.manifest"),
                    manifest(player), "the barrels in my bay, counted just now"));
                facts.add(new LocalConversation.Fact(
                    "taking", MeridianVoices.aliases("cargo.taking"),
                    "Waystation stores are for travellers. Take what you need, leave something "
                        + "for the next one. I don't run trades. Corps requisitions are Tor Venn's "
                        + "ledger on Oa.", "the crossing's custom"));
                facts.add(new LocalConversation.Fact(
                    "strength", MeridianVoices.aliases("cargo.strength"),
                    "Enough. Heavy world. Here, a full barrel weighs about as much as a thought.",
                    "being Korrun"));
                LocalConversation.Referral torVenn = new LocalConversation.Referral(
                    "tor_venn", MeridianVoices.aliases("ref.tor_venn"), "Tor Venn",
                    "the quartermaster's store on Oa", "Corps requisitions are his ledger, not mine.");
                all.put("tor_venn", torVenn);
            }
            case "scout" -> {
                facts.add(new LocalConversation.Fact(
                    "nearby", MeridianVoices.aliases("scout.nearby"),
                    MeridianVoices.nearby(nearest(player, 3)), "the Atlas catalogue, measured from Meridian"));
                // Uses the optional time value when it is present, and otherwise the level's own
                // time reading.
                facts.add(new LocalConversation.Fact(
                    "time", MeridianVoices.aliases("scout.time"),
                    MeridianVoices.dayPhase(player.m_284548_().m_6042_().f_63854_()
                        .orElse(player.m_284548_().m_46468_())), "the light on the perch right now"));
                facts.add(new LocalConversation.Fact(
                    "landing", MeridianVoices.aliases("scout.landing"), landing(player),
                    "the crossing's landing record"));
                // The name is lower-cased with Locale.ROOT, so the sentence reads the same under
                // any default locale.
                facts.add(new LocalConversation.Fact(
                    "planet", MeridianVoices.aliases("scout.planet"),
                    "Meridian's a " + ExoticWorlds.name(12).toLowerCase(Locale.ROOT)
                        + "! Giant glowing caps everywhere out past the grounds. The crossing keeps "
                        + "its yard clear so ships can see the pad.", "flying over it every day"));
            }
            default -> {
                // The array order is landable, moons, stars, holes, other, and it is passed to
                // MeridianVoices.sky in that order.
                int[] counts = skyCounts(player);
                facts.add(new LocalConversation.Fact(
                    "sky", MeridianVoices.aliases("stargazer.sky"),
                    MeridianVoices.sky(counts[0], counts[1], counts[2], counts[3], counts[4]),
                    "the same catalogue your Atlas carries"));
                facts.add(new LocalConversation.Fact(
                    "rift", MeridianVoices.aliases("stargazer.rift"),
                    MeridianVoices.farthest("black hole", nearestKind(player, UniverseData.Kind.BLACK_HOLE)),
                    "the catalogue's measured positions"));
                facts.add(new LocalConversation.Fact(
                    "sun", MeridianVoices.aliases("stargazer.sun"),
                    MeridianVoices.farthest("sun", nearestKind(player, UniverseData.Kind.STAR)),
                    "the catalogue's measured positions"));
                facts.add(new LocalConversation.Fact(
                    "ring", MeridianVoices.aliases("stargazer.ring"),
                    MeridianVoices.ring(ringColour(player), ringEmotion(player)),
                    "the light you carry openly; I cannot see beneath it"));
            }
        }
        // Only the referrals this resident may make.
        for (String id : MeridianVoices.referrals(role)) {
            // Ids listed by MeridianVoices.referrals but absent from the pool are skipped, for
            // example tor_venn for any role but cargo.
            if (all.containsKey(id)) {
                refs.add(all.get(id));
            }
        }
        // The first list is always empty; this class supplies only facts and referrals.
        return new LocalConversation.Knowledge(List.of(), facts, refs);
    }

    // ---------------------------------------------------------------- measurements

    /** Name, where they stand, and whether they are at their post just now. */
    private static List<String[]> roster(ServerPlayer player) {
        List<String[]> out = new ArrayList<>();
        for (CorpsWorlds.Role role : CorpsWorlds.roles()) {
            // Skips non-resident roles and the keeper, who is the one reading out this roster.
            if (!role.resident() || role.id().equals("keeper")) {
                continue;
            }
            // The post and entity lookups can fail independently, and either failure marks the
            // resident as absent rather than raising an error.
            BlockPos post = CorpsWorlds.rolePosition(player.f_8924_, role.id());
            Entity entity = player.m_284548_().m_8791_(role.uuid());
            // Present only when the post is known, the entity is found by its uuid, the first
            // entity check passes, its role still matches, and the position comparison with the
            // post centre is below 9.0.
            boolean present = post != null && entity != null && entity.m_6084_()
                && CorpsWorlds.role(entity).equals(role.id())
                && entity.m_20182_().m_82557_(Vec3.m_82539_(post)) < 9.0;
            String place = switch (role.id()) {
                case "cargo" -> "keeps the cargo bay to the west";
                case "scout" -> "watches from the perch to the east";
                // Any resident role other than cargo and scout gets the star platform description.
                default -> "drifts over the star platform to the north";
            };
            // Each entry is name, place, and presence written as the string true or false.
            out.add(new String[] {role.name(), place, Boolean.toString(present)});
        }
        return out;
    }

    /** A census of the bay, read from the barrels actually standing there. */
    private static String manifest(ServerPlayer player) {
        PlanetRegionData.Region region = PlanetRegionData.get(player.m_284548_()).get(CorpsWorlds.MERIDIAN_ID);
        // Without a Meridian region there is nothing to offset from, so the answer is an empty
        // manifest with all counts zero.
        if (region == null) {
            return MeridianVoices.manifest(List.of(), 0, 0, 0);
        }
        // A LinkedHashMap keeps goods in the order they are first seen across barrels, so the
        // manifest lists them in a stable order.
        Map<String, Integer> totals = new LinkedHashMap<>();
        int barrels = 0;
        int empty = 0;
        int unreadable = 0;
        for (BlockPos pos : CorpsWorlds.meridianCargo()) {
            // Cargo positions are offsets on x and z from the region's origin; y is used as
            // stored.
            BlockPos at = pos.m_7918_(region.x(), 0, region.z());
            // Every position is counted before it is checked, so barrels equals empty plus
            // unreadable plus those holding items. With five positions, one unreadable and one
            // empty, the manifest reports 5, 1 and 1.
            barrels++;
            // The block entity is read only when the first level check passes and a barrel
            // actually stands there. A missing or replaced barrel counts as unreadable.
            if (player.m_284548_().m_46749_(at)
                && player.m_284548_().m_7702_(at) instanceof BarrelBlockEntity barrel) {
                boolean any = false;
                for (int i = 0; i < barrel.m_6643_(); i++) {
                    ItemStack stack = barrel.m_8020_(i);
                    if (!stack.m_41619_()) {
                        any = true;
                        // Stacks are summed by display name across all barrels. A stack of 32 and
                        // a stack of 16 with the same name become one entry of 48.
                        totals.merge(stack.m_41786_().getString(), stack.m_41613_(), Integer::sum);
                    }
                }
                // A readable barrel whose slots are all empty counts as empty, not as unreadable.
                if (!any) {
                    empty++;
                }
            } else {
                unreadable++;
            }
        }
        List<MeridianVoices.Count> goods = new ArrayList<>();
        totals.forEach((k, v) -> goods.add(new MeridianVoices.Count(k, v)));
        return MeridianVoices.manifest(goods, barrels, empty, unreadable);
    }

    private static String landing(ServerPlayer player) {
        Vec3 at = CorpsWorlds.landing(player.f_8924_, CorpsWorlds.MERIDIAN_ID);
        // x and z are floored while y is only cast. For x of -3.5 the floor gives -4, where a
        // plain cast would give -3.
        return at == null
            ? "Tk... the landing record's missing. Look for the copper ring south of the hall!"
            : MeridianVoices.landing((int) Math.floor(at.f_82479_), (int) at.f_82480_, (int) Math.floor(at.f_82481_));
    }

    /** Where the crossing is on the Atlas, for measuring everything else from. */
    private static Vec3 here(ServerPlayer player) {
        // Returns null when the catalogue has no Meridian body, and every distance helper checks
        // for that first.
        UniverseData.Body body = UniverseData.get(player.f_8924_.m_129783_()).body(CorpsWorlds.MERIDIAN_ID);
        return body == null ? null : body.position();
    }

    private static String kindName(UniverseData.Kind kind) {
        return switch (kind) {
            case HOME -> "home world";
            case PLANET -> "planet";
            case MOON -> "moon";
            case STAR -> "sun";
            case BLACK_HOLE -> "black hole";
            case STATION -> "station";
            case GAS_GIANT -> "gas giant";
            case RINGED_PLANET -> "ringed planet";
            case ASTEROID -> "asteroid";
        };
    }

    /** The catalogued bodies nearest the crossing, asteroids left out. */
    static List<MeridianVoices.Place> nearest(ServerPlayer player, int limit) {
        Vec3 origin = here(player);
        if (origin == null) {
            return List.of();
        }
        List<MeridianVoices.Place> all = new ArrayList<>();
        for (UniverseData.Body body : UniverseData.get(player.f_8924_.m_129783_()).bodies()) {
            // Leaves out Meridian itself, since its distance would be zero, and every asteroid.
            if (body.id() == CorpsWorlds.MERIDIAN_ID || body.kind() == UniverseData.Kind.ASTEROID) {
                continue;
            }
            all.add(new MeridianVoices.Place(
                body.name(), kindName(body.kind()), body.position().m_82554_(origin)));
        }
        // Sorts by ascending distance from the crossing before cutting the list down.
        all.sort(Comparator.comparingDouble(MeridianVoices.Place::distance));
        // The cut is capped at the list size. A limit of 3 with only two candidates returns both,
        // as an unmodifiable copy.
        return List.copyOf(all.subList(0, Math.min(limit, all.size())));
    }

    private static MeridianVoices.Place nearestKind(ServerPlayer player, UniverseData.Kind kind) {
        Vec3 origin = here(player);
        if (origin == null) {
            return null;
        }
        MeridianVoices.Place best = null;
        for (UniverseData.Body body : UniverseData.get(player.f_8924_.m_129783_()).bodies()) {
            if (body.kind() != kind) {
                continue;
            }
            double distance = body.position().m_82554_(origin);
            // The strict comparison keeps the first body met when two lie at exactly the same
            // distance.
            if (best == null || distance < best.distance()) {
                best = new MeridianVoices.Place(body.name(), kindName(kind), distance);
            }
        }
        return best;
    }

    private static int[] skyCounts(ServerPlayer player) {
        int landable = 0;
        int moons = 0;
        int stars = 0;
        int holes = 0;
        int other = 0;
        for (UniverseData.Body body : UniverseData.get(player.f_8924_.m_129783_()).bodies()) {
            // Kinds are tested before landability, so a landable moon counts only as a moon.
            // Unlike nearest, this loop includes Meridian and asteroids, so the five counts add up
            // to every catalogued body.
            if (body.kind() == UniverseData.Kind.MOON) {
                moons++;
            } else if (body.kind() == UniverseData.Kind.STAR) {
                stars++;
            } else if (body.kind() == UniverseData.Kind.BLACK_HOLE) {
                holes++;
            } else if (body.landable()) {
                landable++;
            } else {
                other++;
            }
        }
        return new int[] {landable, moons, stars, holes, other};
    }

    /** The colour id of the worn ring, or empty when none is worn. */
    private static String ringColour(ServerPlayer player) {
        ItemStack ring = GreenLantern.ring(player);
        // An empty ring stack yields an empty string instead of asking LanternPalette for a style.
        return ring.m_41619_() ? "" : LanternPalette.style(ring).id();
    }

    /** The emotion name of the worn ring, or empty when none is worn. */
    private static String ringEmotion(ServerPlayer player) {
        ItemStack ring = GreenLantern.ring(player);
        return ring.m_41619_() ? "" : LanternPalette.style(ring).name();
    }

    // -------------------------------------------------------------------- plumbing

    private static CompoundTag persisted(Player player) {
        CompoundTag data = player.getPersistentData();
        // Creates the PlayerPersisted compound when it is absent, so callers can always read and
        // write inside it.
        if (!data.m_128425_("PlayerPersisted", 10)) {
            data.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return data.m_128469_("PlayerPersisted");
    }
}
