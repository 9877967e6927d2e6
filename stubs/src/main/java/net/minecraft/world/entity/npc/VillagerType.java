// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerType.
package net.minecraft.world.entity.npc;

public class VillagerType {
    /**
     * Only plains exists here; Minecraft has seven types.
     */
    public static final VillagerType f_35821_ = new VillagerType("plains");

    private final String name;

    public VillagerType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
