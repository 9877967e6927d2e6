// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    default BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    default BlockEntity getBlockEntity(BlockPos pos) { return m_7702_(pos); }
    default BlockHitResult clip(ClipContext context) { return m_45547_(context); }
    default int m_7146_(BlockPos pos) { return m_8055_(pos).m_60791_(); }

    /** clip: walks the voxels the segment crosses and returns the first shape it hits, or a MISS at the end. */
    default BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        if (from.equals(to)) return miss(from, to);
        double x0 = from.f_82479_, y0 = from.f_82480_, z0 = from.f_82481_;
        double dx = to.f_82479_ - x0, dy = to.f_82480_ - y0, dz = to.f_82481_ - z0;
        int x = Mth.m_14107_(x0), y = Mth.m_14107_(y0), z = Mth.m_14107_(z0);
        int ex = Mth.m_14107_(to.f_82479_), ey = Mth.m_14107_(to.f_82480_), ez = Mth.m_14107_(to.f_82481_);
        int sx = dx > 0 ? 1 : dx < 0 ? -1 : 0, sy = dy > 0 ? 1 : dy < 0 ? -1 : 0, sz = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdx = sx == 0 ? Double.MAX_VALUE : sx / dx, tdy = sy == 0 ? Double.MAX_VALUE : sy / dy, tdz = sz == 0 ? Double.MAX_VALUE : sz / dz;
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? 1 - (x0 - Math.floor(x0)) : x0 - Math.floor(x0));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? 1 - (y0 - Math.floor(y0)) : y0 - Math.floor(y0));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? 1 - (z0 - Math.floor(z0)) : z0 - Math.floor(z0));
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The walk stops after 4096 voxels and then gives a MISS; Minecraft's traversal has no
        // such cap.
        for (int steps = 0; steps < 4096; steps++) {
            cursor.m_122178_(x, y, z);
            if (!m_151562_(y)) {
                BlockState state = m_8055_(cursor);
                if (!state.m_60795_()) {
                    BlockPos at = cursor.m_7949_();
                    // The context's fluid mode is never read, so fluids are passed through;
                    // Minecraft's clip also tests fluid shapes and returns the nearer hit.
                    VoxelShape shape = context.m_45694_(state, this, at);
                    BlockHitResult hit = shape.m_83220_(from, to, at);
                    if (hit != null) return hit;
                }
            }
            if (x == ex && y == ey && z == ez) break;
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx < ty && tx < tz) { x += sx; tx += tdx; }
            else if (ty < tz) { y += sy; ty += tdy; }
            else { z += sz; tz += tdz; }
        }
        return miss(from, to);
    }

    private static BlockHitResult miss(Vec3 from, Vec3 to) {
        Vec3 d = from.m_82546_(to);
        return BlockHitResult.m_82426_(to, Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}
