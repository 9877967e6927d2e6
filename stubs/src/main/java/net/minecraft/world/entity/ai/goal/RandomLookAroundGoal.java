// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.RandomLookAroundGoal: now and then turns the mob to a random heading for a short while.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private float yaw;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; }

    @Override public boolean m_8036_() { return mob.m_217043_().m_188501_() < 0.02F; }
    @Override public boolean m_8045_() { return lookTime >= 0; }
    @Override public void m_8056_() { yaw = mob.m_217043_().m_188501_() * 360F - 180F; lookTime = 20 + mob.m_217043_().m_188503_(20); }
    /**
     * Turns instantly, whereas Minecraft turns through the look control.
     */
    @Override public void m_8037_() { lookTime--; mob.m_146922_(yaw); mob.m_5616_(yaw); }
}
