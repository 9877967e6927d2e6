// Stand-in for Minecraft's net.minecraft.world.entity.AgeableMob.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    /** Below 0 a baby growing up; above 0 the wait before it may breed again. */
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    /** getAge */
    public int m_146764_() { return age; }
    /** setAge */
    public void m_146762_(int age) { this.age = age; }
    /** isBaby */
    public boolean m_6162_() { return age < 0; }
    /** setBaby: a baby grows up in 24000 ticks. */
    public void m_6863_(boolean baby) { m_146762_(baby ? -24000 : 0); }

    /** aiStep: a baby grows, a parent's wait runs down. */
    @Override public void m_8107_() {
        super.m_8107_();
        if (m_6084_() && !m_9236_().f_46443_) { if (age < 0) age++; else if (age > 0) age--; }
    }
}
