// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A square border around a center; the vanilla default size is nearly 60 million blocks. */
public class WorldBorder {
    /**
     * Center and size stay fixed here, while Minecraft's border can be moved and resized.
     */
    private double centerX, centerZ, size = 5.9999968E7;

    public double m_61955_() { return centerX - size / 2; }
    public double m_61956_() { return centerZ - size / 2; }
    public double m_61957_() { return centerX + size / 2; }
    public double m_61958_() { return centerZ + size / 2; }

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > m_61955_() && pos.m_123341_() < m_61957_() && pos.m_123343_() + 1 > m_61956_() && pos.m_123343_() < m_61958_();
    }
    public boolean m_61935_(AABB box) {
        return box.maxX > m_61955_() && box.minX < m_61957_() && box.maxZ > m_61956_() && box.minZ < m_61958_();
    }
    public boolean isWithinBounds(AABB box) { return m_61935_(box); }
    public boolean isWithinBounds(BlockPos pos) { return m_61937_(pos); }
}
