// Stand-in for Minecraft's net.minecraft.world.inventory.MerchantMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

/** Slots as Minecraft numbers them: 0 and 1 payment, 2 result, 3-29 the player's main inventory, 30-38 hotbar. */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int id, Inventory inventory, Merchant merchant) {
        super(id);
        trader = merchant;
        tradeContainer = new MerchantContainer(merchant);
        m_38897_(new Slot(tradeContainer, 0, 136, 37));
        m_38897_(new Slot(tradeContainer, 1, 162, 37));
        m_38897_(new MerchantResultSlot(inventory.f_35978_, merchant, tradeContainer, 2, 220, 37));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + r * 9 + 9, 108 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 108 + c * 18, 142));
    }

    /** getOffers */
    public MerchantOffers m_40075_() { return trader.m_6616_(); }

    @Override public boolean m_6875_(Player player) { return trader.m_7962_() == player; }

    /** removed: the merchant stops trading; the payments left in their slots go back to the player. */
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        trader.m_7189_(null);
        for (int slot = 0; slot < 2; slot++) {
            var stack = tradeContainer.m_8016_(slot);
            if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
        }
    }
}
