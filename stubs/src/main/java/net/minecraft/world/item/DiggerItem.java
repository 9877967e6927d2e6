// Stand-in for Minecraft's net.minecraft.world.item.DiggerItem.
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

/** A mining tool; block tags are not modelled, so its speed applies to every block. */
public class DiggerItem extends Item {
    private final float speed;
    private final boolean harvestsAll;

    /** harvestsAll: counts as the right tool for blocks that need one (the pickaxe's case). */
    public DiggerItem(float speed, boolean harvestsAll, Properties properties) {
        super(properties);
        this.speed = speed;
        this.harvestsAll = harvestsAll;
    }

    @Override public float m_8102_(ItemStack stack, BlockState state) { return speed; }
    @Override public boolean m_8096_(BlockState state) { return harvestsAll; }
}
