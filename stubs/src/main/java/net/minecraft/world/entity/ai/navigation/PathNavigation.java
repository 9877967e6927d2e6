// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: a straight-line walk toward one target.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always true here, whereas Minecraft returns false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) { target = new Vec3(x, y, z); this.speed = speed; return true; }
    public void stop() { target = null; }

    /** Steps the mob toward the target at its movement speed; done once within half a block. */
    public void m_7638_() {
        if (target == null) return;
        Vec3 to = target.m_82546_(mob.m_20182_());
        Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
        if (flat.m_82553_() < 0.5) { target = null; mob.m_20334_(0, mob.m_20184_().f_82480_, 0); return; }
        double step = Math.min(flat.m_82553_(), mob.m_21133_(Attributes.f_22279_) * speed);
        mob.m_146922_((float) Math.toDegrees(Math.atan2(to.f_82481_, to.f_82479_)) - 90F);
        Vec3 d = mob.m_20184_();
        Vec3 v = flat.m_82541_().m_82490_(step);
        mob.m_20334_(v.f_82479_, d.f_82480_, v.f_82481_);
    }
}
