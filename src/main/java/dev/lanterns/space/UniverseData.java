/*
 * Keeps the saved set of celestial bodies for a world, keyed by a 64-bit id and held in insertion
 * order. get loads the saved copy, or builds a fresh one from a fixed starter system plus seeded
 * survey planets and asteroids. discoverAround later adds sector planets, moons and rifts around a
 * far-out position, and registerDestination adds one validated body. load and m_7176_ move the map
 * into and out of a CompoundTag list, and load throws on a wrong schema, a duplicate id or an
 * empty list rather than generating bodies again. Named bodies get their id from
 * SpaceHash.stableId of the lower-cased name, so a parent can be referenced by name before it is
 * added.
 */
package dev.lanterns.space;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class UniverseData extends SavedData {
    public static final int SCHEMA = 1;
    /**
     * Equals the id that add gives the "Home" body, because add hashes the lower-cased name
     * "home".
     */
    public static final long HOME = SpaceHash.stableId("home");

    public enum Kind { HOME, PLANET, MOON, STAR, ASTEROID, BLACK_HOLE, STATION, GAS_GIANT, RINGED_PLANET }

    /**
     * parent is the id of the body this one orbits, or 0 when it orbits nothing.
     */
    public record Body(long id, long seed, String name, Kind kind, long parent,
                       Vec3 position, double radius, int palette) {
        public boolean landable() {
            return kind == Kind.HOME || kind == Kind.PLANET
                || kind == Kind.MOON || kind == Kind.RINGED_PLANET;
        }
        public boolean moon() { return kind == Kind.MOON; }
    }

    /**
     * The LinkedHashMap keeps insertion order, so bodies(), named() and the saved list all follow
     * the order in which bodies were added.
     */
    private final Map<Long, Body> bodies = new LinkedHashMap<>();
    /**
     * New data starts at 2, while load sets 1 when the tag has no LayoutGeneration key. In this
     * class only load and m_7176_ touch it.
     */
    private int layoutGeneration = 2;

    public Collection<Body> bodies() { return Collections.unmodifiableCollection(bodies.values()); }
    public Body body(long id) { return bodies.get(id); }
    public Body named(String name) {
        // The match ignores case and returns the first hit in insertion order, or null when no
        // name matches.
        return bodies.values().stream().filter(body -> body.name.equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }
    /**
     * Persists a celestial body. An identity that already exists may only be
     * registered again unchanged; a differing definition is rejected.
     */
    public Body registerDestination(Body body) {
        Objects.requireNonNull(body);
        Objects.requireNonNull(body.kind());
        // Rejects a blank name or one over 80 characters, a position whose m_82556_ is not finite
        // or whose m_165924_ exceeds 20,000,000, and a radius that is not finite or lies outside
        // 1..500. For example, a radius of 0.5 or 600 throws.
        if (body.name().isBlank() || body.name().length() > 80
                || !Double.isFinite(body.position().m_82556_())
                || body.position().m_165924_() > 20_000_000.0D
                || !Double.isFinite(body.radius()) || body.radius() < 1.0
                || body.radius() > 500.0) {
            throw new IllegalArgumentException("Invalid celestial definition");
        }
        Body existing = bodies.get(body.id());
        if (existing != null) {
            // Record equality compares every component, so the same id with even a different
            // palette throws. An identical body returns the stored instance and calls nothing
            // further.
            if (!existing.equals(body)) {
                throw new IllegalArgumentException(
                    "Saved celestial identity cannot be redefined");
            }
            return existing;
        }
        bodies.put(body.id(), body);
        // m_77762_ runs here only when a new entry is actually stored.
        m_77762_();
        return body;
    }
    public void discoverAround(long worldSeed, Vec3 position) {
        // Returns at once when the position's m_165924_ is under 5500.
        if (position.m_165924_() < 5500.0D) return;
        // The sector index is floor(coordinate / 256): -300 gives floor(-1.17) = -2, and 300 gives
        // 1. The loops then scan 9 by 9 = 81 sectors centred on that one.
        int sx = (int) Math.floor(position.f_82479_ / 256.0D);
        int sz = (int) Math.floor(position.f_82481_ / 256.0D);
        for (int xx = sx - 4; xx <= sx + 4; xx++) for (int zz = sz - 4; zz <= sz + 4; zz++) {
            if (!SpaceDistribution.present(worldSeed, xx, zz)) continue;
            long id = SpaceDistribution.id(worldSeed, xx, zz);
            // A known id skips the whole sector, including its moon and rift, so a repeat scan
            // neither overwrites nor re-rolls anything.
            if (bodies.containsKey(id)) continue;
            long seed = SpaceHash.mix64(id);
            double x = SpaceDistribution.x(xx, seed), z = SpaceDistribution.z(zz, seed);
            // A sector body whose own x,z lies within 5500 of the origin is dropped, even when the
            // scan centre is farther out.
            if (Math.hypot(x, z) < 5500.0D) continue;
            int palette = Math.floorMod(seed, 18);
            double y = CelestialLayout.height(seed);
            String name = "Sector " + xx + "/" + zz;
            // The kind is RINGED_PLANET when floorMod(seed >>> 24, 7) is 0, one residue in seven,
            // and PLANET otherwise. The radius is 60 plus 0..34, so 60..94, and the palette from
            // floorMod(seed, 18) is 0..17.
            bodies.put(id, new Body(id, seed, name, Math.floorMod(seed >>> 24, 7) == 0
                    ? Kind.RINGED_PLANET : Kind.PLANET, 0L, new Vec3(x, y, z),
                60 + Math.floorMod(seed >>> 12, 35), palette));
            long moon = SpaceHash.mix64(id ^ 0x53415445_4c4c4954L);
            // angle runs from 0 to 6.282, about one full turn in radians. The moon sits 180 out in
            // x and z along that angle, with its height clamped to 40..340.
            double angle = Math.floorMod(seed, 6283) / 1000.0D;
            // A moon is added unless floorMod(seed >>> 31, 4) is 0, so three residues of four give
            // one. Its radius is 23 plus 0..15.
            if (Math.floorMod(seed >>> 31, 4) != 0) bodies.put(moon,
                new Body(moon, SpaceHash.mix64(moon), name + " moon", Kind.MOON, id,
                    new Vec3(x + Math.cos(angle) * 180.0D,
                        Math.max(40.0D, Math.min(340.0D, y + Math.sin(angle * 2.0D + 1.0D) * 65.0D)),
                        z + Math.sin(angle) * 180.0D),
                    23 + Math.floorMod(seed >>> 39, 16), ExoticWorlds.discoverMoon(moon, 0, -50.0D, true)));
            if (SpaceDistribution.blackHole(worldSeed, xx, zz)) {
                long hole = SpaceHash.mix64(id ^ 0x484f4c45L);
                bodies.put(hole, new Body(hole, hole, name + " rift", Kind.BLACK_HOLE, 0L,
                    new Vec3(x + 450.0D, CelestialLayout.height(hole), z + 450.0D), 30.0D, 0));
            }
            // Called once for each sector that got past the checks, including a sector that only
            // added its planet.
            m_77762_();
        }
    }

    public static UniverseData get(ServerLevel level) {
        // Loads the entry stored under "lanternsspace_universe_v1" through load, or builds an
        // empty instance through the constructor.
        UniverseData data = level.m_7654_().m_129783_().m_8895_().m_164861_(
            UniverseData::load, UniverseData::new, "lanternsspace_universe_v1");
        // load throws on an empty list, so an empty map here can only come from the constructor.
        // It is then filled, seeded with the value m_7328_ returns.
        if (data.bodies.isEmpty()) data.initialize(level.m_7654_().m_129783_().m_7328_());
        return data;
    }

    private void add(long world, String name, Kind kind, long parent,
                     double x, double y, double z, double radius, int palette) {
        // Lower-casing makes "Verdant" land on the same id as the parent stableId("verdant") given
        // to Selene. Two names that differ only in case collide, and the later put replaces the
        // earlier entry.
        long id = SpaceHash.stableId(name.toLowerCase(Locale.ROOT));
        bodies.put(id, new Body(id, SpaceHash.mix64(world ^ id), name, kind, parent,
                new Vec3(x, y, z), radius, palette));
    }

    /**
     * Runs the same initialize with an explicit seed and needs no level.
     */
    static UniverseData create(long seed) {
        UniverseData data = new UniverseData();
        data.initialize(seed);
        return data;
    }

    private void initialize(long seed) {
        // Adds 8 fixed bodies, then 16 survey planets, the station, the rift and 12 rocks, for 38
        // bodies in all.
        add(seed, "Home", Kind.HOME, 0, 0, 160, 0, 72, 0);
        add(seed, "Solace", Kind.STAR, 0, -1800, 220, -1800, 120, 0);
        add(seed, "Verdant", Kind.PLANET, 0, 800, 160, 0, 86, 0);
        add(seed, "Selene", Kind.MOON, SpaceHash.stableId("verdant"), 1040, 205, 100, 34, 0);
        add(seed, "Cinder", Kind.PLANET, 0, 1600, 160, 900, 70, 4);
        add(seed, "Aster", Kind.GAS_GIANT, 0, -1300, 170, -300, 120, 1);
        add(seed, "Halo", Kind.RINGED_PLANET, 0, 2200, 150, -1200, 90, 2);
        add(seed, "Rime", Kind.MOON, SpaceHash.stableId("cinder"), 1800, 210, 1020, 30, 32);
        int[] palettes = { 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 };
        // Each survey position is computed against bodies.values(), which already holds the
        // earlier surveys. Changing the order or count of additions therefore moves later
        // positions. The radius is 56 plus 0..38.
        for (int i = 0; i < palettes.length; i++) {
            long layoutSeed = SpaceHash.mix64(seed ^ SpaceHash.stableId("survey-" + (i + 1)));
            double radius = 56 + Math.floorMod(layoutSeed >>> 25, 39);
            Vec3 position = CelestialLayout.survey(layoutSeed, bodies.values(), radius);
            add(seed, "Survey-" + (i + 1), Kind.PLANET, 0,
                    position.f_82479_, position.f_82480_, position.f_82481_, radius, palettes[i]);
        }
        add(seed, "Waystation", Kind.STATION, 0, 260, 160, 320, 18, 0);
        add(seed, "Quiet Rift", Kind.BLACK_HOLE, 0, -1400, 160, 650, 32, 0);
        // Seeding from the world seed yields the same rocks for the same seed. Each rock draws x
        // in 520..850, y in 70..300, z in 400..680 and a radius in 4..9, in that order.
        Random rocks = new Random(SpaceHash.mix64(seed ^ 0x524f434b53L));
        for (int i = 0; i < 12; i++) add(seed, "Rock-" + (i + 1), Kind.ASTEROID, 0,
                520 + rocks.nextDouble() * 330.0D, 70 + rocks.nextDouble() * 230.0D,
                400 + rocks.nextDouble() * 280.0D, 4 + rocks.nextDouble() * 5.0D, 0);
        m_77762_();
    }

    public static UniverseData load(CompoundTag tag) {
        // A tag whose Schema differs from SCHEMA, or that has no Schema key, throws instead of
        // being converted.
        if (tag.m_128451_("Schema") != SCHEMA) throw new IllegalStateException("Unsupported Lanterns universe schema; refusing to reroll saved bodies");
        UniverseData data = new UniverseData();
        data.layoutGeneration = tag.m_128441_("LayoutGeneration")
            ? tag.m_128451_("LayoutGeneration") : 1;
        // Only compound entries (tag type 10) are read, which is why the cast is done without a
        // check.
        for (Tag raw : tag.m_128437_("Bodies", 10)) {
            CompoundTag n = (CompoundTag) raw;
            // Kind.valueOf throws IllegalArgumentException for a kind name that no longer exists.
            Body b = new Body(n.m_128454_("Id"), n.m_128454_("Seed"), n.m_128461_("Name"), Kind.valueOf(n.m_128461_("Kind")), n.m_128454_("Parent"), new Vec3(n.m_128459_("X"), n.m_128459_("Y"), n.m_128459_("Z")), n.m_128459_("Radius"), n.m_128451_("Palette"));
            // putIfAbsent returns the earlier body for a repeated id, and that case fails the
            // whole load.
            if (data.bodies.putIfAbsent(b.id, b) != null) throw new IllegalStateException("Duplicate celestial identity");
        }
        if (data.bodies.isEmpty()) throw new IllegalStateException("Empty saved universe; refusing regeneration");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Schema", SCHEMA);
        tag.m_128405_("LayoutGeneration", layoutGeneration);
        ListTag list = new ListTag();
        for (Body b : bodies.values()) {
            CompoundTag n = new CompoundTag(); n.m_128356_("Id", b.id); n.m_128356_("Seed", b.seed); n.m_128359_("Name", b.name); n.m_128359_("Kind", b.kind.name()); n.m_128356_("Parent", b.parent); n.m_128347_("X", b.position.f_82479_); n.m_128347_("Y", b.position.f_82480_); n.m_128347_("Z", b.position.f_82481_); n.m_128347_("Radius", b.radius); n.m_128405_("Palette", b.palette); list.add(n);
        }
        tag.m_128365_("Bodies", list);
        return tag;
    }
}
