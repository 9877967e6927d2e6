// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raider.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class Raider extends PathfinderMob {
    private Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public Raid m_37885_() { return raid; }
}
