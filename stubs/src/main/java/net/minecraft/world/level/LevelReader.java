// Stand-in for Minecraft's net.minecraft.world.level.LevelReader.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockAndTintGetter {
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /**
     * Every position counts as loaded in this stub, unlike Minecraft, where it depends on the
     * chunk being present.
     */
    default boolean m_46805_(BlockPos pos) { return true; }
    default boolean m_46749_(BlockPos pos) { return m_46805_(pos); }
    default boolean hasChunkAt(BlockPos pos) { return m_46805_(pos); }
    default boolean m_46832_(BlockPos from, BlockPos to) { return true; }
    default boolean hasChunksAt(BlockPos from, BlockPos to) { return m_46832_(from, to); }
    /**
     * Always false here; in Minecraft each level reports its own side.
     */
    default boolean m_5776_() { return false; }
    default boolean isClientSide() { return m_5776_(); }
    /**
     * Scans the column from the top with the type's predicate, while Minecraft reads the chunk's
     * stored heightmap.
     */
    default int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--)
            if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return m_141937_();
    }
    default int m_46803_(BlockPos pos) { return m_45524_(pos, 0); }

    /** getBlockCollisions: the block shapes (placed in the world) that touch the box. */
    default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
        int x0 = Mth.m_14107_(box.minX - 1e-7) , x1 = Mth.m_14107_(box.maxX + 1e-7);
        int y0 = Mth.m_14107_(box.minY - 1e-7) , y1 = Mth.m_14107_(box.maxY + 1e-7);
        int z0 = Mth.m_14107_(box.minZ - 1e-7) , z1 = Mth.m_14107_(box.maxZ + 1e-7);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            if (m_151562_(y)) continue;
            BlockState state = m_8055_(cursor.m_122178_(x, y, z));
            if (state.m_60795_()) continue;
            BlockPos at = cursor.m_7949_();
            VoxelShape shape = state.m_60742_(this, at, context);
            if (shape.m_83281_()) continue;
            VoxelShape placed = shape.m_83216_(x, y, z);
            for (AABB part : placed.m_83299_()) if (part.m_82381_(box)) { out.add(placed); break; }
        }
        return out;
    }

    /** noCollision: no block shape touches the box (entities are not counted here). */
    default boolean m_45756_(Entity entity, AABB box) { return !m_186434_(entity, box).iterator().hasNext(); }
    default boolean noCollision(Entity entity, AABB box) { return m_45756_(entity, box); }
    default Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) { return m_186434_(entity, box); }
}
