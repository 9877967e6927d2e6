// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

/** The fluid in a block: none, or a water or lava source. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState("empty", false);
    public static final FluidState WATER_SOURCE = new FluidState("water", true);
    public static final FluidState LAVA_SOURCE = new FluidState("lava", true);

    private final String name;
    private final boolean source;

    private FluidState(String name, boolean source) { this.name = name; this.source = source; }

    public boolean m_76178_() { return this == EMPTY; }
    public boolean m_76170_() { return source; }

    @Override public String toString() { return "FluidState{" + name + "}"; }
}
