// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlockContainer.
package net.minecraft.world.level.block;

/**
 * Empty here; Minecraft's interface declares canPlaceLiquid and placeLiquid.
 */
public interface LiquidBlockContainer {
}
