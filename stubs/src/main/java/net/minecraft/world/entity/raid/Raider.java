// Stand-in for Minecraft's net.minecraft.world.entity.raid.Raider.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Raider extends Monster {
    private Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public Raid m_37885_() { return raid; }
    /** setCurrentRaid */
    public void m_37851_(Raid raid) { this.raid = raid; }
}
