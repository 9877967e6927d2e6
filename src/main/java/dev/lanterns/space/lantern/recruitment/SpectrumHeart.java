/*
 * An edible item that, when a player with a Black bond eats it, stamps a FedUntil time 600 ticks
 * ahead in their bond record, saves the ledger and removes one status effect.
 */
package dev.lanterns.space.lantern.recruitment;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class SpectrumHeart extends Item {
    public SpectrumHeart() {
        super(new Properties().m_41489_(new FoodProperties.Builder()
            .m_38760_(2).m_38758_(0.1f).m_38765_().m_38767_()));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // The normal food handling runs first, so the stack returned to the caller already
        // reflects the item being eaten.
        var result = super.m_5922_(stack, level, entity);
        if (entity instanceof ServerPlayer player && SpectrumBonds.color(player).equals("black")) {
            var record = SpectrumBonds.record(player);
            // FedUntil is the current game time plus 600 ticks. For example, eating at tick 12000
            // gives 12600, which is 30 seconds at 20 ticks per second.
            record.m_128356_("FedUntil", player.f_8924_.m_129783_().m_46467_() + 600L);
            SpectrumData.get(player.f_8924_).m_77762_();
            player.m_21195_(MobEffects.f_19612_);
        }
        return result;
    }
}
