/*
 * Maps a ring's saved `RingPlacement` index to a display orientation, falling back to ORIGINAL
 * when the tag is missing or the index is out of range.
 */
package dev.lanterns.space.lantern;

import net.minecraft.world.item.ItemStack;

/** Finger orientation of the ring. */
public enum RingPlacement {
    ORIGINAL("Inner side"),
    BACK("Back of hand"),
    FRONT("Front / knuckles"),
    OUTER("Outer side");

    public final String label;

    RingPlacement(String label) { this.label = label; }

    public static RingPlacement of(ItemStack ring) {
        int index = ring.m_41782_() ? ring.m_41783_().m_128451_("RingPlacement") : 0;
        return values()[index >= 0 && index < values().length ? index : 0];
    }
}
