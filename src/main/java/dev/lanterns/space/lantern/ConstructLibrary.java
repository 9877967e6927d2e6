/*
 * Keeps nine construct definitions on a ring item's tag in a ConstructSlots list, plus a working
 * copy of the selected slot's keys at the top level of the same tag. ensure builds the list once,
 * moving an older single top-level design into slot 0. store validates a definition, saves it into
 * a slot and then selects it, and select copies that slot's keys back over the top level. validate
 * gathers the pattern, material, role and vehicle rules that a stored definition must pass.
 */
package dev.lanterns.space.lantern;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Nine rebindable function slots inside each Lantern ring. */
public final class ConstructLibrary {
    public static final String[] MODES = {"Structure", "Pickaxe", "Grab hand", "Circuit",
            "Blaster", "Car", "Plane", "Helicopter"};
    public static final int CAR = 5;
    public static final int PLANE = 6;
    public static final int HELICOPTER = 7;
    /**
     * The only keys copied between slots and the top-level tag; select clears each one first, so
     * keys absent from the new slot do not linger.
     */
    private static final String[] KEYS = {"Pattern", "Scale", "Behavior", "Component", "Emitter",
            "Seat", "Roles", "DesignName", "BlueprintSchema", "CellMaterials"};

    public static boolean vehicle(int behavior) {
        return behavior >= CAR && behavior <= HELICOPTER;
    }

    public static boolean rideable(CompoundTag data) {
        int behavior = data.m_128451_("Behavior");
        // Vehicle behaviors are always rideable. Behavior 0 is rideable only with a Roles int
        // array, no active block materials and at least one seat.
        return vehicle(behavior) || behavior == 0 && data.m_128425_("Roles", 11)
                && !ConstructBlueprint.active(data)
                && !ConstructRoles.seats(data).isEmpty();
    }

    public static int selected(ItemStack ring) {
        return Math.max(0, Math.min(8,
                ring.m_41784_().m_128451_("SelectedConstruct")));
    }

    /**
     * Once ConstructSlots exists as a list tag (type 9), this only adds a missing RingId. A legacy
     * design is kept when it has a Pattern or Behavior 3, which empty also treats as filled
     * without a pattern.
     */
    public static void ensure(ItemStack ring) {
        CompoundTag tag = ring.m_41784_();
        if (!tag.m_128403_("RingId")) {
            tag.m_128362_("RingId", UUID.randomUUID());
        }
        if (tag.m_128425_("ConstructSlots", 9)) {
            return;
        }
        ListTag slots = new ListTag();
        for (int i = 0; i < 9; i++) {
            slots.add(new CompoundTag());
        }
        if (tag.m_128465_("Pattern").length > 0 || tag.m_128451_("Behavior") == 3) {
            slots.set(0, definition(tag));
        }
        tag.m_128365_("ConstructSlots", slots);
        tag.m_128405_("SelectedConstruct", 0);
        tag.m_128405_("Schema", 4);
    }

    /**
     * Copies KEYS from any tag into a fresh definition, defaults Emitter and Seat to -1 (none),
     * and always writes the scale as ConstructPattern.scale resolves it.
     */
    public static CompoundTag definition(CompoundTag tag) {
        var data = new CompoundTag();
        for (String key : KEYS) {
            if (tag.m_128441_(key)) {
                data.m_128365_(key, tag.m_128423_(key).m_6426_());
            }
        }
        if (!data.m_128441_("Emitter")) {
            data.m_128405_("Emitter", -1);
        }
        if (!data.m_128441_("Seat")) {
            data.m_128405_("Seat", -1);
        }
        data.m_128405_("Scale", ConstructPattern.scale(tag));
        return data;
    }

    /**
     * Returns a copy, so edits to the result do not reach the ring. Out-of-range indexes and
     * missing entries give an empty tag, and before ensure has run, slot 0 is read from the
     * top-level keys.
     */
    public static CompoundTag slot(ItemStack ring, int index) {
        if (index < 0 || index > 8) {
            return new CompoundTag();
        }
        CompoundTag tag = ring.m_41784_();
        if (!tag.m_128425_("ConstructSlots", 9)) {
            return index == 0 ? definition(tag) : new CompoundTag();
        }
        var list = tag.m_128437_("ConstructSlots", 10);
        return index < list.size() ? list.m_128728_(index).m_6426_() : new CompoundTag();
    }

    /**
     * A Behavior 3 design counts as filled even without a drawn pattern.
     */
    public static boolean empty(CompoundTag data) {
        return data.m_128465_("Pattern").length == 0 && data.m_128451_("Behavior") != 3;
    }

    public static String name(CompoundTag data) {
        if (empty(data)) {
            return "Empty";
        }
        // Without a design name, the mode name is used, with the behavior clamped into MODES.
        return data.m_128461_("DesignName").isBlank() ? MODES[Math.max(0,
                Math.min(MODES.length - 1, data.m_128451_("Behavior")))] : data.m_128461_("DesignName");
    }

    /**
     * Throws IllegalArgumentException on the first broken rule. Block materials are also fully
     * planned at the zero origin, so overlaps and the 1024-block cap are caught when storing
     * rather than when placing.
     */
    public static void validate(CompoundTag data) {
        int[] cells = ConstructPattern.validate(data.m_128465_("Pattern"));
        ConstructPattern.bake(cells, ConstructPattern.scale(data), 0);
        ConstructBlueprint.validate(data);
        if (ConstructBlueprint.active(data)) {
            ConstructBlueprint.plan(data, BlockPos.f_121853_, 0);
        }
        int mode = data.m_128451_("Behavior");
        if (mode < 0 || mode >= MODES.length) {
            throw new IllegalArgumentException("Unknown construct function");
        }
        ConstructRoles.validate(data, cells);
        for (String key : new String[] {"Emitter", "Seat"}) {
            // A missing key counts as -1, meaning unset.
            int cell = data.m_128441_(key) ? data.m_128451_(key) : -1;
            if (cell != -1 && Arrays.stream(cells).noneMatch(valid -> valid == cell)) {
                throw new IllegalArgumentException(key + " must be on a drawn cell");
            }
        }
        // Mode 4, Blaster, needs at least one cell with role 2.
        if (mode == 4 && ConstructRoles.cells(data, 2).isEmpty()) {
            throw new IllegalArgumentException("Mark an Emitter cell in Draw first.");
        }
        if (vehicle(mode)) {
            if (ConstructRoles.seats(data).isEmpty()) {
                throw new IllegalArgumentException("Mark a Seat cell in Draw first.");
            }
            if (ConstructBlueprint.active(data)) {
                throw new IllegalArgumentException("Vehicles are energy only; clear the block materials.");
            }
            // The bounds at turn 0 must stay within 32 m on each axis.
            AABB bounds = ConstructPlacement.bounds(data, 0);
            if (bounds.m_82362_() > 32.0
                    || bounds.m_82376_() > 32.0
                    || bounds.m_82385_() > 32.0) {
                throw new IllegalArgumentException(
                        "Vehicle hull limit: 32 m each way. Reduce cell size.");
            }
        }
    }

    /**
     * Validation runs on the caller's tag. The saved copy has its Pattern replaced by the
     * validated form, and the slot is then selected, so its keys also appear at the top level.
     */
    public static void store(ItemStack ring, int index, CompoundTag definition) {
        if (index < 0 || index > 8) {
            throw new IllegalArgumentException("Construct slot must be 1 through 9");
        }
        validate(definition);
        definition = definition.m_6426_();
        definition.m_128385_("Pattern", ConstructPattern.validate(definition.m_128465_("Pattern")));
        ensure(ring);
        CompoundTag tag = ring.m_41784_();
        var list = tag.m_128437_("ConstructSlots", 10);
        while (list.size() < 9) {
            list.add(new CompoundTag());
        }
        list.set(Math.max(0, Math.min(8, index)), definition.m_6426_());
        tag.m_128365_("ConstructSlots", list);
        select(ring, index);
    }

    /**
     * Returns whether the chosen slot holds a design; an empty slot is still selected and clears
     * the top-level keys.
     */
    public static boolean select(ItemStack ring, int index) {
        if (index < 0 || index > 8) {
            return false;
        }
        ensure(ring);
        CompoundTag tag = ring.m_41784_();
        CompoundTag data = slot(ring, index);
        for (String key : KEYS) {
            tag.m_128473_(key);
            if (data.m_128441_(key)) {
                tag.m_128365_(key, data.m_128423_(key).m_6426_());
            }
        }
        tag.m_128405_("SelectedConstruct", index);
        return !empty(data);
    }
}
