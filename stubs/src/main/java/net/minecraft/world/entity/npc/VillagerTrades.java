// Stand-in for Minecraft's net.minecraft.world.entity.npc.VillagerTrades.
package net.minecraft.world.entity.npc;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

/** The trades a profession offers at each level. Here only a farmer's first level, two of its trades. */
public class VillagerTrades {
    public static final Map<VillagerProfession, Map<Integer, List<Supplier<MerchantOffer>>>> f_35627_ = Map.of(
            VillagerProfession.f_35590_, Map.of(1, List.of(emeraldFor(Items.f_42405_, 20, 16), itemsFor(Items.f_42406_, 1, 6, 16))));

    /** EmeraldForItems: that many of the item buys one emerald. */
    private static Supplier<MerchantOffer> emeraldFor(Item item, int cost, int maxUses) {
        return () -> new MerchantOffer(new ItemStack(item, cost), ItemStack.f_41583_, new ItemStack(Items.f_42616_), maxUses);
    }

    /** ItemsForEmeralds: emeralds buy that many of the item. */
    private static Supplier<MerchantOffer> itemsFor(Item item, int emeralds, int count, int maxUses) {
        return () -> new MerchantOffer(new ItemStack(Items.f_42616_, emeralds), ItemStack.f_41583_, new ItemStack(item, count), maxUses);
    }
}
