// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelHeightAccessor {
    /**
     * Fixed here; Minecraft levels take height and lowest Y from the dimension type.
     */
    default int m_141928_() { return 384; }
    default int m_141937_() { return -64; }
    default int m_151558_() { return m_141937_() + m_141928_(); }
    default int getMinBuildHeight() { return m_141937_(); }
    default int getMaxBuildHeight() { return m_151558_(); }
    default int m_151559_() { return m_141928_() >> 4; }
    default int m_151560_() { return m_141937_() >> 4; }
    default boolean m_151562_(int y) { return y < m_141937_() || y >= m_151558_(); }
    default boolean m_151570_(BlockPos pos) { return m_151562_(pos.m_123342_()); }
    default int m_151564_(int y) { return (y >> 4) - m_151560_(); }
    default int m_151568_(int index) { return index + m_151560_(); }
}
