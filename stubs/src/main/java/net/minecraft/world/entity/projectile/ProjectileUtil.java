// Stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    /** What the entity's next step (position to position plus motion) runs into: the first entity, else the block hit or a miss. */
    public static HitResult m_278158_(Entity entity, Predicate<Entity> canHit) {
        Vec3 motion = entity.m_20184_();
        Level level = entity.m_9236_();
        Vec3 from = entity.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = m_37304_(level, entity, from, to, entity.m_20191_().m_82369_(motion).m_82400_(1.0), canHit);
        return entityHit != null ? entityHit : hit;
    }

    /** The nearest entity whose box (grown by 0.3) the segment crosses, among those in the area that pass the test. */
    public static EntityHitResult m_37304_(Level level, Entity entity, Vec3 from, Vec3 to, AABB area, Predicate<Entity> canHit) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity candidate : level.m_6249_(entity, area, canHit)) {
            AABB box = candidate.m_20191_().m_82400_(0.3);
            Optional<Vec3> at = box.m_82371_(from, to);
            if (at.isEmpty()) continue;
            double d = from.m_82557_(at.get());
            if (d < best) { best = d; result = new EntityHitResult(candidate, at.get()); }
        }
        return result;
    }
}
