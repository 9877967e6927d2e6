// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raids: a level's raids by id.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.Map;

public class Raids {
    private final Map<Integer, Raid> raids = new HashMap<>();

    public Raid m_37958_(int id) { return raids.get(id); }
}
