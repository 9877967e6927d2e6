// Stand-in for Minecraft's net.minecraft.world.entity.ExperienceOrb.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { }
    /**
     * Stores nothing; Minecraft saves the orb's value.
     */
    @Override protected void m_7380_(net.minecraft.nbt.CompoundTag tag) { }
    @Override protected void m_7378_(net.minecraft.nbt.CompoundTag tag) { }
}
