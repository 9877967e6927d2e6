// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raids: a level's raids by id.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

public class Raids {
    private final Map<Integer, Raid> raids = new HashMap<>();
    private int nextId = 1;

    public Raid m_37958_(int id) { return raids.get(id); }

    /** tick: each raid ticks; stopped ones are dropped. */
    public void m_37957_() {
        for (Raid raid : raids.values().toArray(new Raid[0])) raid.m_37811_();
        raids.values().removeIf(Raid::m_37762_);
    }

    /** createOrExtendRaid: a player with Bad Omen in a village gives it up to a raid there, a new one unless one runs within 96 blocks. */
    public Raid m_37963_(ServerPlayer player) {
        // Unlike Minecraft, this stub ignores the disableRaids game rule and the dimension.
        if (player.m_5833_()) return null;
        ServerLevel level = player.m_284548_();
        Raid raid = null;
        for (Raid r : raids.values()) if (r.m_37780_().m_123331_(player.m_20183_()) < 96 * 96) raid = r;
        if (raid == null) {
            raid = new Raid(nextId++, level, player.m_20183_());
            raids.put(raid.m_37781_(), raid);
        }
        player.m_21195_(MobEffects.f_19594_);
        return raid;
    }
}
