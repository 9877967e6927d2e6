/*
 * Handheld tools the ring can imitate, each pairing a display label and help text with a vanilla
 * item and a stable id.
 */
package dev.lanterns.space.lantern;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum HandheldAbility {
    SWORD("Sword", () -> Items.f_42388_, "7 attack damage / 8 energy per attack"),
    PICKAXE("Pickaxe", () -> Items.f_42390_, "Diamond-tier mining / 4 + 2 x hardness energy"),
    AXE("Axe", () -> Items.f_42391_, "Chop and strip / 8 attack / 15 strip energy"),
    SHOVEL("Shovel", () -> Items.f_42389_, "Dig and make paths / 15 path energy"),
    HOE("Hoe", () -> Items.f_42392_, "Harvest and till / 15 till energy"),
    IGNITER("Flint & steel", () -> Items.f_42409_, "Ignite valid blocks / 15 energy"),
    BOW("Energy bow", () -> Items.f_42411_, "Hold use to draw / 12-24 energy / no arrows needed");

    public final String label;
    public final String help;
    /**
     * The item is read from its supplier on each call to vanilla(), not when the enum is
     * initialised.
     */
    private final Supplier<Item> vanilla;

    HandheldAbility(String label, Supplier<Item> vanilla, String help) {
        this.label = label;
        this.vanilla = vanilla;
        this.help = help;
    }

    public Item vanilla() { return vanilla.get(); }

    /**
     * Builds an id such as "energy_igniter" from the constant's name; the root locale keeps
     * lowercasing the same on every system locale.
     */
    public String id() { return "energy_" + name().toLowerCase(Locale.ROOT); }
}
