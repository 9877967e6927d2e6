/*
 * Item that, when used on the server, unlocks Okaara for the user through Okaara.unlock, with a
 * one-second cooldown and a sound.
 */
package dev.lanterns.space.lantern.recruitment;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Item that reveals Okaara in the user's Atlas. */
public final class OkaaraLocator extends Item {
    public OkaaraLocator() {
        // Stacks to 1 and shows epic rarity.
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Use to reveal Okaara in your Atlas."));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer server) {
            Okaara.unlock(server);
            // A 20-tick cooldown limits repeated unlock calls, and the sound is played only to the
            // user.
            server.m_36335_().m_41524_(this, 20);
            server.m_6330_(SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6F, 0.7F);
        }
        // The stack is returned unchanged, so the item is never used up; the result kind depends
        // on whether the level is client-side.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
