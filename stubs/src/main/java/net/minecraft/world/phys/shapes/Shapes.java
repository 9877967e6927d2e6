// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() { }

    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83064_(AABB box) { return m_83048_(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ); }
    public static VoxelShape create(AABB box) { return m_83064_(box); }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 >= x2 || y1 >= y2 || z1 >= z2) return EMPTY;
        if (x1 == 0 && y1 == 0 && z1 == 0 && x2 == 1 && y2 == 1 && z2 == 1) return BLOCK;
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) {
        if (a.m_83281_()) return b;
        if (b.m_83281_()) return a;
        // Appends the two box lists and merges no overlaps, unlike Minecraft's or, which joins
        // both shapes into one voxel grid.
        List<AABB> all = new ArrayList<>(a.m_83299_());
        all.addAll(b.m_83299_());
        return new VoxelShape(all);
    }

    /** Stand-in helper: true when the shape is exactly the full cube. */
    public static boolean isFullBlock(VoxelShape shape) {
        if (shape == BLOCK) return true;
        if (shape.m_83281_()) return false;
        AABB b = shape.m_83215_();
        return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1 && volume(shape) >= 1 - 1e-7;
    }

    /** Stand-in helper: true when the shape covers the whole given face of the block. */
    public static boolean coversFace(VoxelShape shape, Direction face) {
        if (shape == BLOCK) return true;
        for (AABB b : shape.m_83299_()) {
            boolean touches = switch (face) {
                case DOWN -> b.minY <= 0; case UP -> b.maxY >= 1;
                case NORTH -> b.minZ <= 0; case SOUTH -> b.maxZ >= 1;
                case WEST -> b.minX <= 0; case EAST -> b.maxX >= 1;
            };
            boolean spans = switch (face) {
                case DOWN, UP -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
                case NORTH, SOUTH -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
                case WEST, EAST -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1;
            };
            if (touches && spans) return true;
        }
        return false;
    }

    static double volume(VoxelShape shape) {
        double v = 0;
        for (AABB b : shape.m_83299_()) v += b.m_82362_() * b.m_82376_() * b.m_82385_();
        return v;
    }

    /** The face of box the point lies on (nearest). */
    static Direction faceOf(AABB box, Vec3 p) {
        double[] d = {Math.abs(p.f_82480_ - box.minY), Math.abs(p.f_82480_ - box.maxY), Math.abs(p.f_82481_ - box.minZ),
                Math.abs(p.f_82481_ - box.maxZ), Math.abs(p.f_82479_ - box.minX), Math.abs(p.f_82479_ - box.maxX)};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        int best = 0;
        for (int i = 1; i < 6; i++) if (d[i] < d[best]) best = i;
        return faces[best];
    }
}
