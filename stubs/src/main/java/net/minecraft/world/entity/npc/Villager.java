// Stand-in for Minecraft's net.minecraft.world.entity.npc.Villager.
package net.minecraft.world.entity.npc;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;

/** A villager: one with a profession and trades opens its merchant menu to the player who right-clicks it. */
public class Villager extends AgeableMob implements Merchant {
    private VillagerData data = new VillagerData(VillagerType.f_35821_, VillagerProfession.f_35585_, 1);
    private MerchantOffers offers;
    private Player tradingPlayer;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData m_7141_() { return data; }
    public void m_34375_(VillagerData data) { this.data = data; }

    /** readAdditionalSaveData: VillagerData {profession:"minecraft:farmer", level:1} as /summon gives it. */
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128441_("VillagerData")) return;
        CompoundTag saved = tag.m_128469_("VillagerData");
        // The villager type is not read here, unlike Minecraft, which reads it too.
        data = data.m_35565_(VillagerProfession.byName(saved.m_128461_("profession"))).m_35561_(saved.m_128441_("level") ? saved.m_128451_("level") : 1);
    }

    /** mobInteract: a grown villager with trades starts trading with the player; one without shakes its head. */
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (!m_6084_() || tradingPlayer != null || player.m_6144_()) return super.m_6071_(player, hand);
        if (m_6162_() || m_6616_().isEmpty()) return InteractionResult.m_19078_(m_9236_().f_46443_);
        if (!m_9236_().f_46443_) {
            m_7189_(player);
            player.m_5893_(new MenuProvider() {
                public Component m_5446_() { return Villager.this.m_5446_(); }
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player p) { return new MerchantMenu(id, inventory, Villager.this); }
            });
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override public void m_7189_(Player player) { tradingPlayer = player; }
    @Override public Player m_7962_() { return tradingPlayer; }

    /** getOffers: made on first asking from the trades of the profession at its level. */
    @Override public MerchantOffers m_6616_() {
        if (offers == null) {
            offers = new MerchantOffers();
            // Every listing for the level is offered. Minecraft picks two at random per level.
            for (Supplier<MerchantOffer> listing : VillagerTrades.f_35627_.getOrDefault(data.m_35571_(), java.util.Map.of()).getOrDefault(data.m_35576_(), List.of()))
                offers.add(listing.get());
        }
        return offers;
    }

    /** notifyTrade: the offer is used once more, and Forge's TradeWithVillagerEvent is posted. */
    @Override public void m_6996_(MerchantOffer offer) {
        offer.m_45374_();
        if (tradingPlayer != null) MinecraftForge.EVENT_BUS.post(new TradeWithVillagerEvent(tradingPlayer, this));
    }
}
