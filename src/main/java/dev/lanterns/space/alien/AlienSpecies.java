package dev.lanterns.space.alien;

import java.util.Locale;

/**
 * Lists the four alien species, each with its hitbox size, eye height, render scale, hovering
 * flag, variant count and two lore strings. id() is the lower-cased constant name, and it is the
 * value AlienActor syncs and saves.
 */
public enum AlienSpecies {
    /**
     * Arguments run: display name, width, height, eye height, render scale, hovers, variant count,
     * homeworld, description.
     */
    VELARI("Velari", 0.75F, 2.55F, 2.25F, 0.90F, false, 3,
        "a tidal world of glass reefs and long, slow tides",
        "Tall, careful speakers. Their crests brighten when they are moved or amused."),
    KORRUN("Korrun", 1.30F, 1.85F, 1.45F, 1.00F, false, 3,
        "a heavy-gravity world of basalt shelves and warm fissures",
        "Broad haulers with stone-plated hides. They speak plainly and lift more than they say."),
    IXI("Ixi", 0.70F, 1.50F, 1.15F, 1.00F, false, 3,
        "a windy moon of hanging forests where everyone flies before they walk",
        "Quick four-armed scouts. Their antennae read the air; their wings are mostly for show."),
    LUMENID("Lumenid", 0.90F, 1.95F, 1.35F, 1.00F, true, 3,
        "the deep ocean of a world with no fixed sky",
        "Drifting, softly glowing beings who navigate by starlight and speak in slow images.");

    private final String displayName;
    public final float width, height, eyeHeight, renderScale;
    public final boolean hovers;
    public final int variants;
    public final String homeworld;
    public final String description;

    AlienSpecies(String displayName, float width, float height, float eyeHeight,
                 float renderScale, boolean hovers, int variants,
                 String homeworld, String description) {
        this.displayName = displayName;
        this.width = width; this.height = height; this.eyeHeight = eyeHeight;
        this.renderScale = renderScale; this.hovers = hovers;
        this.variants = variants; this.homeworld = homeworld;
        this.description = description;
    }
    public String id() { return name().toLowerCase(Locale.ROOT); }
    public String displayName() { return displayName; }
    /**
     * floorMod wraps in both directions: with 3 variants, 4 gives 1 and -1 gives 2. A count of 0
     * would throw ArithmeticException, so every constant needs at least one variant.
     */
    public int clampVariant(int requested) { return Math.floorMod(requested, variants); }
    public static AlienSpecies byId(String id) {
        // Matching ignores case, and a null or unmatched id returns VELARI, so callers never get
        // null.
        if (id != null) for (AlienSpecies species : values())
            if (species.id().equals(id.toLowerCase(Locale.ROOT))) return species;
        return VELARI;
    }
    public static boolean known(String id) {
        if (id == null) return false;
        // Compares without lower-casing, so "IXI" is not known even though byId resolves it to
        // IXI.
        for (AlienSpecies species : values()) if (species.id().equals(id)) return true;
        return false;
    }
}
