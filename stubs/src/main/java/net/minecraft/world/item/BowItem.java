// Stand-in for Minecraft's net.minecraft.world.item.BowItem.
package net.minecraft.world.item;

/**
 * Shoots nothing on release; the game's bow fires an arrow.
 */
public class BowItem extends Item {
    public BowItem(Properties properties) { super(properties); }

    /** getPowerForTime: draw power 0..1 after the given ticks (full at 20). */
    public static float m_40661_(int ticks) {
        float f = ticks / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }
}
