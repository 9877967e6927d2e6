// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffer.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: up to two payment stacks for a result, offered until it has been used maxUses times. */
public class MerchantOffer {
    private final ItemStack costA, costB, result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses) {
        this.costA = costA; this.costB = costB; this.result = result; this.maxUses = maxUses;
    }

    /** getCostA, getCostB, getResult */
    public ItemStack m_45352_() { return costA; }
    public ItemStack m_45368_() { return result; }
    /** assemble: a new stack of the result. */
    public ItemStack m_45370_() { return result.m_41777_(); }
    /** increaseUses */
    public void m_45374_() { uses++; }
    /** isOutOfStock */
    public boolean m_45380_() { return uses >= maxUses; }

    /** satisfiedBy: the two payment stacks hold at least the costs, of the same items. */
    public boolean m_45355_(ItemStack a, ItemStack b) {
        // Costs are compared as stored; vanilla applies demand and special-price changes to cost A
        // first.
        return pays(a, costA) && (costB.m_41619_() ? b.m_41619_() : pays(b, costB));
    }

    private static boolean pays(ItemStack offered, ItemStack cost) {
        return !offered.m_41619_() && ItemStack.m_41656_(offered, cost) && offered.m_41613_() >= cost.m_41613_();
    }

    /** take: when satisfied, the costs are taken from the payment stacks. */
    public boolean m_45361_(ItemStack a, ItemStack b) {
        if (!m_45355_(a, b)) return false;
        a.m_41774_(costA.m_41613_());
        if (!costB.m_41619_()) b.m_41774_(costB.m_41613_());
        return true;
    }
}
