/*
 * Holds the fixed set of lantern power palettes and turns a ring stack's tag into colours.
 * Registration order sets the cycle order used by next. A ring's PowerId picks its Style, falling
 * back to GREEN, and its Hue is clamped into that style's range. energy turns a hue into a colour,
 * and material builds each model slot's colour from style, hue and role. copyToLantern writes the
 * same power and hue onto a lantern item's block entity tag.
 */
package dev.lanterns.space.lantern;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** Registry of lantern palettes and their colours. */
public final class LanternPalette {
    /** One lantern power palette. */
    public record Style(String id, String name, int hueMin, int hueMax, int defaultHue,
                        int metal, int band, int modelMetal, int modelBand) {
        /**
         * BLACK and WHITE have one-value ranges, so their hue is always pinned at 359 or 360, the
         * markers that energy maps to fixed colours.
         */
        public int clamp(int hue) { return Mth.m_14045_(hue, hueMin, hueMax); }
    }

    /**
     * The seven coloured styles share the same metal and band colours and differ only in hue range
     * and default hue.
     */
    public static final Style GREEN = new Style("green", "Willpower", 105, 155, 128, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style YELLOW = new Style("yellow", "Fear", 45, 65, 55, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style RED = new Style("red", "Rage", 0, 15, 4, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style ORANGE = new Style("orange", "Greed", 20, 40, 28, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style BLUE = new Style("blue", "Hope", 195, 225, 210, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style INDIGO = new Style("indigo", "Compassion", 240, 275, 255, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style VIOLET = new Style("violet", "Love", 285, 325, 305, 0xf2cb58, 0x57595b, 0xffffbd, 0x383b3f);
    public static final Style BLACK = new Style("black", "Death", 359, 359, 359, 0x999999, 0x17151b, 0xbbbbbb, 0x17151b);
    public static final Style WHITE = new Style("white", "Life", 360, 360, 360, 0xffffff, 0x999999, 0xffffff, 0xaaaaaa);
    /**
     * Keyed by id and kept in insertion order, so styles() and next() follow the order of the
     * register calls below.
     */
    private static final Map<String, Style> STYLES = new LinkedHashMap<>(); 
    static {
        register(GREEN); register(YELLOW); register(RED); register(ORANGE); register(BLUE);
        register(INDIGO); register(VIOLET); register(BLACK); register(WHITE);
    }

    public static List<Style> styles() { return List.copyOf(STYLES.values()); }
    /**
     * Returns an index, not a Style. With nine styles, WHITE at index 8 gives (8 + 1) % 9 = 0 and
     * wraps to GREEN; a style missing from the map has indexOf -1 and also yields 0.
     */
    public static int next(Style current) { return (styles().indexOf(current) + 1) % STYLES.size(); }

    public static String label(Style style) {
        // For example, GREEN gives "Willpower / Green": the power name, then the id with its first
        // letter upper-cased.
        return style.name() + " / " + Character.toUpperCase(style.id().charAt(0)) + style.id().substring(1);
    }

    /** Base colour of each shared model material role. */
    public static int materialBase(int role) {
        return switch (role) {
            case 0 -> 0x82f6ad;
            case 1 -> 0xffffbd;
            case 2 -> 0x383b3f;
            case 3 -> 0x60aa1b;
            case 4 -> 0x4a5c26;
            default -> throw new IllegalArgumentException("Unknown model material");
        };
    }

    /**
     * Converts RGB to a hue by hand and adds the offset as a fraction of a full turn. It then
     * rebuilds the colour with the original saturation (delta / max) and value (max). Greys (delta
     * 0) and a zero shift return the input unchanged.
     */
    private static int shiftHue(int rgb, int degrees) {
        if (degrees == 0) return rgb;
        float r = ((rgb >> 16) & 255) / 255.0F;
        float g = ((rgb >> 8) & 255) / 255.0F;
        float b = (rgb & 255) / 255.0F;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        if (delta == 0) return rgb;
        float hue = max == r ? (g - b) / delta : max == g ? (b - r) / delta + 2 : (r - g) / delta + 4;
        // Java's % keeps the sign. For example, a hue of 0.02 shifted by -20 degrees gives about
        // -0.036, which the next line lifts by 1 to 0.964.
        hue = (hue / 6.0F + degrees / 360.0F) % 1.0F;
        return Mth.m_14169_(hue < 0 ? hue + 1 : hue, delta / max, max);
    }

    public static void register(Style style) {
        // The hue range must sit inside 0 to 360 and must not be inverted. A second style with an
        // existing id is refused rather than replacing the first.
        if (style.id().isBlank() || style.hueMin() < 0 || style.hueMax() > 360
                || style.hueMin() > style.hueMax()) {
            throw new IllegalArgumentException("Invalid power palette");
        }
        if (STYLES.putIfAbsent(style.id(), style) != null) {
            throw new IllegalArgumentException("Duplicate palette");
        }
    }

    /** Model variant: 0 = Green, 1 = fallback, 2-9 = per-palette art. */
    public static int modelVariant(Style style) {
        // Styles are compared by identity, so an equal Style record built elsewhere still gets
        // fallback variant 1.
        if (style == GREEN) return 0;
        if (style == YELLOW) return 2;
        if (style == RED) return 3;
        if (style == ORANGE) return 4;
        if (style == BLUE) return 5;
        if (style == INDIGO) return 6;
        if (style == VIOLET) return 7;
        if (style == BLACK) return 8;
        if (style == WHITE) return 9;
        return 1;
    }

    /** Whether this palette has its own model variant. */
    public static boolean ownModel(Style style) { return modelVariant(style) >= 2; }

    /** Selection box bounds {minX, minY, minZ, maxX, maxY, maxZ} of each palette's lantern. */
    public static double[] lanternBounds(String style) {
        // Null is treated like an unknown id. Green and any unrecognised id share the default box.
        return switch (style == null ? "" : style) {
            case "yellow" -> new double[] { 4.85D, 0, 4.43D, 11.15D, 17.95D, 11.15D };
            case "red" -> new double[] { 4.2D, 0, 4.2D, 11.8D, 16.8D, 11.8D };
            case "orange" -> new double[] { 4D, 0, 4D, 12D, 14.45D, 12D };
            case "blue" -> new double[] { 4.25D, 0, 4.25D, 11.75D, 17.9D, 11.75D };
            case "indigo" -> new double[] { 4.3D, 0, 4.6D, 11.7D, 15.35D, 11.4D };
            case "violet" -> new double[] { 4.2D, 0, 4.4D, 11.8D, 16.95D, 12.6D };
            case "black" -> new double[] { 4.2D, 0, 4.2D, 11.8D, 18.1D, 11.8D };
            case "white" -> new double[] { 4.1D, 0, 4.1D, 11.9D, 16.45D, 11.9D };
            default -> new double[] { 5.25D, 0, 5.18D, 10.75D, 16.65D, 10.9D };
        };
    }
    public static Style style(ItemStack ring) {
        // An empty stack or one without a tag counts as GREEN; unknown ids also fall back to GREEN
        // through forId.
        return ring.m_41619_() || ring.m_41783_() == null ? GREEN : forId(ring.m_41783_().m_128461_("PowerId"));
    }
    public static Style forId(String id) { return STYLES.getOrDefault(id, GREEN); }

    public static int hue(ItemStack ring) {
        var style = style(ring);
        // A stored Hue is still clamped, so a tag hue of 200 on a GREEN ring becomes 155; with no
        // Hue the style's default is used.
        return style.clamp(ring.m_41783_() != null && ring.m_41783_().m_128441_("Hue")
                ? ring.m_41783_().m_128451_("Hue") : style.defaultHue());
    }

    public static int energy(int hue) {
        // 359 and 360 skip the hue conversion and give fixed dark and pale colours. Any other hue
        // is passed as a fraction of a turn with 0.8 and 1.0 as the other two arguments.
        return hue == 359 ? 0x393441 : hue == 360 ? 0xeeffff
                : Mth.m_14169_(hue / 360.0F, 0.8F, 1.0F);
    }
    public static int energy(ItemStack ring) { return energy(hue(ring)); }

    /** Stores the ring's power and hue in the lantern item's block entity tag. */
    public static void copyToLantern(ItemStack lantern, ItemStack ring) {
        // Stacks that are not the lantern item are left untouched.
        if (!lantern.m_150930_(LanternContent.LANTERN.get())) return;
        CompoundTag tag = lantern.m_41784_().m_128469_("BlockEntityTag");
        tag.m_128359_("PowerId", style(ring).id());
        // hue(ring) is already clamped, so the lantern never receives a hue outside the ring
        // style's range.
        tag.m_128405_("Hue", hue(ring));
        lantern.m_41784_().m_128365_("BlockEntityTag", tag);
    }


    public static int mix(int a, int b, float fraction) {
        // Each 8-bit channel is interpolated on its own and truncated. For example, mixing a red
        // channel of 255 toward 0 at 0.68 gives 255 - 173.4 = 81.6, stored as 81.
        fraction = Mth.m_14036_(fraction, 0, 1);
        return ((int) Mth.m_14179_(fraction, (a >> 16) & 255, (b >> 16) & 255) << 16)
                | ((int) Mth.m_14179_(fraction, (a >> 8) & 255, (b >> 8) & 255) << 8)
                | (int) Mth.m_14179_(fraction, a & 255, b & 255);
    }

    /** Colour of a model material slot for the given palette and hue. */
    public static int material(Style style, int hue, int role) {
        // BLACK and WHITE take these roles from their fixed energy colour. Role 10 moves 15%
        // toward white, while roles 13 and 14 move 15% and 55% toward black.
        if ((style == BLACK || style == WHITE) && (role == 10 || role == 13 || role == 14)) {
            return mix(energy(hue), role == 10 ? 0xffffff : 0,
                    role == 10 ? 0.15F : role == 13 ? 0.15F : 0.55F);
        }
        return switch (role) {
            case 0 -> energy(hue);
            // GREEN shifts the base colour of role 0, 3 or 4 by the hue's distance from 128, so
            // its default hue returns that base unchanged. Other styles build the colour from the
            // hue minus 0, 3 or 8 degrees, wrapped with floorMod; for example, RED at hue 4 with
            // role 14 uses 356.
            case 10, 13, 14 -> style == GREEN
                    ? shiftHue(materialBase(role - 10), style.clamp(hue) - GREEN.defaultHue())
                    : Mth.m_14169_(Math.floorMod(style.clamp(hue)
                    - (role == 10 ? 0 : role == 13 ? 3 : 8), 360) / 360.0F,
                    role == 10 ? 0.60F : role == 13 ? 0.84F : 0.59F,
                    role == 10 ? 0.965F : role == 13 ? 0.667F : 0.361F);
            case 1 -> style.metal();
            case 11 -> style.modelMetal();
            case 2 -> style.band();
            case 12 -> style.modelBand();
            case 3 -> mix(energy(hue), 0xffffff, 0.35F);
            case 4 -> mix(energy(hue), 0, 0.68F);
            // Roles not listed fall back to white instead of throwing, unlike materialBase.
            default -> 0xffffff;
        };
    }

    private LanternPalette() {}
}
