/*
 * Converts between world space and the local space of a construct built from packed grid cells,
 * and finds where a world ray first hits one of those cells. Frame holds the pose, and toLocal
 * undoes toWorld step by step in reverse order. clip moves both ray ends into local space, tests
 * every cell box there, and converts the nearest hit back to world space.
 */
package dev.lanterns.space.lantern;

import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Maps player targeting rays into sparse-cell actor space and returns local surface intersections. */
public final class ActorRay {
    public static final double MAX_RADIUS = 40.0;

    /** Actor pose: quarter turns, roll and pitch about the pivot height, then yaw around the origin. */
    public record Frame(Vec3 origin, double yaw, double pitch, double roll, int turn, double pivotY) {
        /**
         * The steps are: quarter turns about y, then roll about z and pitch about x around the
         * pivot height, then yaw about y with its sign flipped, then the origin offset.
         */
        public Vec3 toWorld(Vec3 local) {
            Vec3 pose = rotateY(local, -turn * 90.0).m_82492_(0, pivotY, 0);
            pose = rotateX(rotateZ(pose, roll), pitch).m_82520_(0, pivotY, 0);
            return rotateY(pose, -yaw).m_82549_(origin);
        }
        public Vec3 toLocal(Vec3 world) {
            Vec3 pose = rotateY(world.m_82546_(origin), yaw).m_82492_(0, pivotY, 0);
            pose = rotateZ(rotateX(pose, -pitch), -roll).m_82520_(0, pivotY, 0);
            return rotateY(pose, turn * 90.0);
        }
        /**
         * Subtracting the transformed zero point cancels the translation and leaves a direction.
         */
        public Vec3 forward() { return toWorld(new Vec3(0, 0, 1)).m_82546_(toWorld(Vec3.f_82478_)); }
        public Vec3 up() { return toWorld(new Vec3(0, 1, 0)).m_82546_(toWorld(Vec3.f_82478_)); }
    }

    /**
     * These shorthand frames have no roll and put the pivot at height 0.
     */
    public static Vec3 toWorld(Vec3 local, Vec3 origin, double yaw, double pitch, int turn) {
        return new Frame(origin, yaw, pitch, 0, turn, 0).toWorld(local);
    }

    public static Vec3 toLocal(Vec3 world, Vec3 origin, double yaw, double pitch, int turn) {
        return new Frame(origin, yaw, pitch, 0, turn, 0).toLocal(world);
    }

    /**
     * With this sign convention, rotateY((0, 0, 1), 90) gives (1, 0, 0).
     */
    static Vec3 rotateY(Vec3 vector, double degrees) {
        double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        return new Vec3(vector.f_82479_ * cos + vector.f_82481_ * sin, vector.f_82480_,
            vector.f_82481_ * cos - vector.f_82479_ * sin);
    }

    static Vec3 rotateX(Vec3 vector, double degrees) {
        double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        return new Vec3(vector.f_82479_, vector.f_82480_ * cos - vector.f_82481_ * sin,
            vector.f_82480_ * sin + vector.f_82481_ * cos);
    }

    static Vec3 rotateZ(Vec3 vector, double degrees) {
        double a = Math.toRadians(degrees), cos = Math.cos(a), sin = Math.sin(a);
        return new Vec3(vector.f_82479_ * cos - vector.f_82480_ * sin,
            vector.f_82479_ * sin + vector.f_82480_ * cos, vector.f_82481_);
    }

    public static Optional<Vec3> clip(int[] pattern, int scale, int turn, double yaw, double pitch,
                                      boolean pivotAtBase, Vec3 origin, Vec3 start, Vec3 end) {
        return clip(pattern, scale, new Frame(origin, yaw, pitch, 0, turn, 0), pivotAtBase, start, end);
    }

    public static Optional<Vec3> clip(int[] pattern, int scale, Frame frame, boolean pivotAtBase,
                                      Vec3 start, Vec3 end) {
        // An empty pattern, more than 512 cells, or any cell outside 0 to 4095 gives no hit.
        if (pattern.length == 0 || pattern.length > 512) return Optional.empty();
        int minV = 16, maxV = 0;
        for (int cell : pattern) {
            if (cell < 0 || cell > 4095) return Optional.empty();
            minV = Math.min(minV, cell >> 4 & 15); maxV = Math.max(maxV, cell >> 4 & 15);
        }
        // Each cell packs its column in bits 0-3, its row in bits 4-7 and its depth in bits 8-11.
        // The pivot is the lowest row for a base pivot and the middle otherwise, so rows 2 to 5
        // give 2 or 4.
        double pivotV = pivotAtBase ? minV : (minV + maxV + 1) * 0.5;
        double block = ConstructPattern.SCALES[ConstructPattern.scaleIndex(scale)];
        Vec3 localStart = frame.toLocal(start), localEnd = frame.toLocal(end);
        Vec3 best = null; double bestDistance = Double.POSITIVE_INFINITY;
        for (int cell : pattern) {
            // Column and depth 8 start at local 0, so at a 1-block scale column 8 spans x from 0
            // to 1.
            double x = ((cell & 15) - 8) * block, y = ((cell >> 4 & 15) - pivotV) * block,
                z = ((cell >> 8 & 15) - 8) * block;
            AABB box = new AABB(x, y, z, x + block, y + block, z + block);
            // A ray starting inside a cell hits it at the start point.
            Optional<Vec3> hit = box.m_82390_(localStart) ? Optional.of(localStart) : box.m_82371_(localStart, localEnd);
            // Distances compared in local space rank hits the same as in world space, because the
            // frame only rotates and translates.
            if (hit.isPresent() && localStart.m_82557_(hit.get()) < bestDistance) {
                bestDistance = localStart.m_82557_(hit.get()); best = hit.get();
            }
        }
        return best == null ? Optional.empty() : Optional.of(frame.toWorld(best));
    }

    private ActorRay() {}
}
