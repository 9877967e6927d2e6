// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantContainer.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

/** A merchant menu's three slots: two payments and the result of the offer they satisfy. */
public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final ItemStack[] items = new ItemStack[3];
    private MerchantOffer activeOffer;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
        if (slot != 2) m_36025_();
    }
    /** removeItem: the result slot gives its whole stack; a payment taken from changes the result. */
    @Override public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = items[slot];
        ItemStack taken = stack.m_41620_(slot == 2 ? stack.m_41613_() : count);
        if (!taken.m_41619_() && slot != 2) m_36025_();
        return taken;
    }

    /** getActiveOffer */
    public MerchantOffer m_40072_() { return activeOffer; }

    /** updateSellItem: the result is the offer the payments satisfy (either way round), if it is in stock. */
    public void m_36025_() {
        activeOffer = null;
        ItemStack a = items[0].m_41619_() ? items[1] : items[0], b = items[0].m_41619_() ? ItemStack.f_41583_ : items[1];
        MerchantOffer offer = null;
        if (!a.m_41619_()) {
            // The selection hint is always -1 here; Minecraft passes the offer picked on the trade
            // screen.
            offer = merchant.m_6616_().m_45389_(a, b, -1);
            if (offer == null || offer.m_45380_()) offer = merchant.m_6616_().m_45389_(b, a, -1);
        }
        if (offer != null && !offer.m_45380_()) { activeOffer = offer; items[2] = offer.m_45370_(); }
        else items[2] = ItemStack.f_41583_;
    }
}
