// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTick = new HashMap<>();
    private int tick;

    public boolean m_41519_(Item item) { return endTick.getOrDefault(item, 0) > tick; }
    public void m_41524_(Item item, int ticks) { endTick.put(item, tick + ticks); }
    public void m_41518_() { tick++; endTick.values().removeIf(end -> end <= tick); }
}
