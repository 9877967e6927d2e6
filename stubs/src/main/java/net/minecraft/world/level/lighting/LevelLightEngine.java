// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

/** Light is computed on demand by the level here; the engine only accepts the calls. */
public class LevelLightEngine {
    public void m_6191_(SectionPos pos, boolean empty) { }
}
