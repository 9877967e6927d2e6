// Stand-in for Minecraft's net.minecraft.world.entity.animal.Wolf.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

/** A wolf: a wild one fed a bone is tamed by one chance in three, unless Forge's AnimalTameEvent is cancelled. */
public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) { super(type, level); }

    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // There is no anger check here, while Minecraft's wolf refuses a bone while angry.
        if (m_21824_() || !stack.m_150930_(Items.f_42500_)) return super.m_6071_(player, hand);
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        if (!m_9236_().f_46443_) {
            boolean tamed = m_217043_().m_188503_(3) == 0 && !ForgeEventFactory.onAnimalTame(this, player);
            // Only tames, while Minecraft also stops the wolf's path, clears its target and orders
            // it to sit.
            if (tamed) m_21828_(player);
            m_9236_().m_7605_(this, (byte) (tamed ? 7 : 6));
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override public Wolf m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20499_.m_20615_(level); }
}
