// Stand-in for Minecraft's net.minecraft.world.level.BlockAndTintGetter.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    /** getBrightness: sky light is 15 where no solid block stands at or above (a crop or glass lets it through), block light spreads from light-emitting blocks nearby. */
    default int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
            for (int y = Math.max(pos.m_123342_(), m_141937_()); y < m_151558_(); y++)
                if (m_8055_(above.m_122178_(pos.m_123341_(), y, pos.m_123343_())).m_60804_(this, above)) return 0;
            return 15;
        }
        int best = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Only sources within 7 per axis count, and they shine through walls; vanilla light goes
        // farther and opaque blocks stop it.
        for (int dx = -7; dx <= 7; dx++) for (int dy = -7; dy <= 7; dy++) for (int dz = -7; dz <= 7; dz++) {
            int dist = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
            if (15 - dist <= best) continue;
            cursor.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
            int light = m_7146_(cursor) - dist;
            if (light > best) best = light;
        }
        return best;
    }

    default int m_45524_(BlockPos pos, int skyDarken) {
        return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken, m_45517_(LightLayer.BLOCK, pos));
    }

    /** canSeeSky: nothing but air above this position. */
    default boolean m_45527_(BlockPos pos) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = pos.m_123342_(); y < m_151558_(); y++) {
            if (y < m_141937_()) continue;
            if (!m_8055_(cursor.m_122178_(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        }
        return true;
    }
}
