// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerProfession.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
    private static final java.util.Map<String, VillagerProfession> BY_NAME = new java.util.HashMap<>();
    /**
     * Only these nine professions exist here; Minecraft also registers butcher, fisherman,
     * leatherworker, nitwit, shepherd and toolsmith.
     */
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");
    public static final VillagerProfession f_35586_ = new VillagerProfession("armorer");
    public static final VillagerProfession f_35588_ = new VillagerProfession("cartographer");
    public static final VillagerProfession f_35589_ = new VillagerProfession("cleric");
    public static final VillagerProfession f_35590_ = new VillagerProfession("farmer");
    public static final VillagerProfession f_35592_ = new VillagerProfession("fletcher");
    public static final VillagerProfession f_35594_ = new VillagerProfession("librarian");
    public static final VillagerProfession f_35595_ = new VillagerProfession("mason");
    public static final VillagerProfession f_35599_ = new VillagerProfession("weaponsmith");

    private final String name;

    public VillagerProfession(String name) { this.name = name; BY_NAME.putIfAbsent(name, this); }

    /** The profession registered under that id ("minecraft:farmer" or "farmer"), or none. */
    public static VillagerProfession byName(String id) { return BY_NAME.getOrDefault(id.replaceFirst("^minecraft:", ""), f_35585_); }

    @Override public String toString() { return name; }
}
