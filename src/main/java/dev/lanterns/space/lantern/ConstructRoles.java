package dev.lanterns.space.lantern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-cell role layer over the pattern. Each entry packs cell (bits 0-11) and
 * role (bits 12-14) into one int.
 */
public final class ConstructRoles {
    /**
     * A role is stored in 3 bits, so the values must stay within 0..7.
     */
    public static final int NONE = 0, SEAT = 1, EMITTER = 2, ROTOR = 3, WHEEL = 4;
    /**
     * Indexed by role value, so the order must match the constants.
     */
    public static final String[] NAMES = {"Energy", "Seat", "Emitter", "Rotor", "Wheel"};
    public static final int MAX_SEATS = 8;

    /**
     * Bits that do not fit are masked away: a cell over 4095 or a role over 7 wraps.
     */
    public static int pack(int cell, int role) { return cell & 0xfff | (role & 7) << 12; }
    public static int cell(int entry) { return entry & 0xfff; }
    public static int role(int entry) { return entry >> 12 & 7; }

    /**
     * Effective roles. A definition with no Roles list falls back to the
     * Emitter and Seat values; the seat only counts when Behavior is not 0.
     */
    public static SortedMap<Integer, Integer> of(CompoundTag def) {
        TreeMap<Integer, Integer> roles = new TreeMap<>();
        // Tag type 11 is an int array.
        if (def.m_128425_("Roles", 11)) {
            for (int entry : def.m_128465_("Roles")) {
                // NONE and undefined role values are skipped; a later entry for the same cell
                // overrides an earlier one.
                if (role(entry) == NONE || role(entry) > WHEEL) continue;
                roles.put(cell(entry), role(entry));
            }
        } else {
            if (def.m_128441_("Emitter") && def.m_128451_("Emitter") >= 0) roles.put(def.m_128451_("Emitter"), EMITTER);
            if (def.m_128441_("Seat") && def.m_128451_("Seat") >= 0 && def.m_128451_("Behavior") != 0)
                roles.put(def.m_128451_("Seat"), SEAT);
        }
        return roles;
    }

    public static int[] pack(Map<Integer, Integer> roles) {
        // NONE entries are left out so they are not stored.
        return roles.entrySet().stream().filter(entry -> entry.getValue() != NONE)
                .mapToInt(entry -> pack(entry.getKey(), entry.getValue())).toArray();
    }

    /** Seat cells: the cell named by Seat leads, then the rest in cell order. */
    public static List<Integer> seats(CompoundTag def) {
        SortedMap<Integer, Integer> roles = of(def);
        ArrayList<Integer> out = new ArrayList<>();
        int preferred = def.m_128441_("Seat") ? def.m_128451_("Seat") : -1;
        // The preferred seat leads only if it still holds the SEAT role.
        if (preferred >= 0 && roles.getOrDefault(preferred, NONE) == SEAT) out.add(preferred);
        for (var entry : roles.entrySet())
            if (entry.getValue() == SEAT && entry.getKey() != preferred) out.add(entry.getKey());
        return out;
    }

    public static List<Integer> cells(CompoundTag def, int role) {
        ArrayList<Integer> out = new ArrayList<>();
        for (var entry : of(def).entrySet()) if (entry.getValue() == role) out.add(entry.getKey());
        return out;
    }

    public static int roleOf(CompoundTag def, int cell) { return of(def).getOrDefault(cell, NONE); }

    /**
     * Writes Roles plus the derived Seat (the preferred seat if it holds the
     * role, otherwise the first seat) and Emitter (the first emitter).
     */
    public static void write(CompoundTag def, Map<Integer, Integer> roles, int preferredSeat) {
        def.m_128385_("Roles", pack(roles));
        int seat = -1, emitter = -1;
        for (var entry : roles.entrySet()) {
            // Iteration is by ascending cell, so the lowest seat is chosen unless the preferred
            // one is a seat.
            if (entry.getValue() == SEAT && (seat < 0 || entry.getKey() == preferredSeat)) seat = entry.getKey();
            if (entry.getValue() == EMITTER && emitter < 0) emitter = entry.getKey();
        }
        // -1 marks no seat or no emitter, which of() skips when reading the fallback.
        def.m_128405_("Seat", seat);
        def.m_128405_("Emitter", emitter);
    }

    /** Checks that every role sits on a drawn cell and that there are at most MAX_SEATS seats. */
    public static void validate(CompoundTag def, int[] pattern) {
        int seats = 0;
        for (var entry : of(def).entrySet()) {
            int cell = entry.getKey();
            // This is a linear scan per role, fine within the 512-cell limit.
            if (Arrays.stream(pattern).noneMatch(value -> value == cell))
                throw new IllegalArgumentException(NAMES[entry.getValue()] + " must be on a drawn cell");
            if (entry.getValue() == SEAT && ++seats > MAX_SEATS) throw new IllegalArgumentException("At most " + MAX_SEATS + " seats.");
        }
    }

    private ConstructRoles() {}
}
