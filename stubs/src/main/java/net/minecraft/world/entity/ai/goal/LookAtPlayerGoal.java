// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.LookAtPlayerGoal: turns the mob toward the nearest entity of the class within range.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected final Class<? extends LivingEntity> f_25516_;
    protected final float f_25514_;
    protected final float f_25515_;
    protected Entity f_25513_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range) { this(mob, type, range, 0.02F); }
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range, float probability) {
        f_25512_ = mob; f_25516_ = type; f_25514_ = range; f_25515_ = probability;
    }

    /**
     * Ignores the probability field, while Minecraft's check first fails unless a random float
     * falls below it.
     */
    @Override public boolean m_8036_() {
        f_25513_ = null;
        double best = f_25514_ * (double) f_25514_;
        for (Entity e : f_25512_.m_9236_().m_6249_(f_25512_, f_25512_.m_20191_().m_82377_(f_25514_, 3.0, f_25514_), f_25516_::isInstance)) {
            double d = f_25512_.m_20280_(e);
            if (d <= best && e.m_6084_()) { best = d; f_25513_ = e; }
        }
        return f_25513_ != null;
    }
    /**
     * There is no look-time limit here, while Minecraft also stops once a random look time of at
     * least 40 ticks runs out.
     */
    @Override public boolean m_8045_() { return f_25513_ != null && f_25513_.m_6084_() && f_25512_.m_20280_(f_25513_) <= f_25514_ * (double) f_25514_; }
    @Override public void m_8041_() { f_25513_ = null; }
    @Override public void m_8037_() {
        double dx = f_25513_.m_20185_() - f_25512_.m_20185_(), dz = f_25513_.m_20189_() - f_25512_.m_20189_();
        double dy = f_25513_.m_20188_() - f_25512_.m_20188_();
        f_25512_.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90F);
        f_25512_.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        f_25512_.m_5616_(f_25512_.m_146908_());
    }
}
