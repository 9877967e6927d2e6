// Stand-in for Minecraft's net.minecraft.world.item.trading.Merchant.
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

/** Something a player trades with through a merchant menu. */
public interface Merchant {
    /** setTradingPlayer, getTradingPlayer */
    void m_7189_(Player player);
    Player m_7962_();
    /** getOffers */
    MerchantOffers m_6616_();
    /** notifyTrade: an offer was taken. */
    void m_6996_(MerchantOffer offer);
}
