// Stand-in for Minecraft's net.minecraft.world.item.trading.MerchantOffers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /** getRecipeFor: the offer at the selected index if the payments satisfy it, else the first one they satisfy. */
    public MerchantOffer m_45389_(ItemStack a, ItemStack b, int index) {
        if (index > 0 && index < size()) return get(index).m_45355_(a, b) ? get(index) : null;
        for (MerchantOffer offer : this) if (offer.m_45355_(a, b)) return offer;
        return null;
    }
}
