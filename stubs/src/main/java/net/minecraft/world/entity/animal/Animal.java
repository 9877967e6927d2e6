// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;

/** An animal that breeds: fed its food it is in love for 600 ticks; two in love make a baby (see BreedGoal). */
public abstract class Animal extends AgeableMob {
    private int inLove;
    private UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    /** isFood */
    public boolean m_6898_(ItemStack stack) { return false; }
    /** getBreedOffspring */
    public abstract AgeableMob m_142606_(ServerLevel level, AgeableMob partner);

    /** mobInteract: a grown animal fed its food falls in love, using up one of the stack. */
    @Override protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Unlike Minecraft, a baby fed its food does not grow faster here.
        if (m_6898_(stack) && !m_9236_().f_46443_ && m_146764_() == 0 && inLove <= 0) {
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            m_27595_(player);
            return InteractionResult.SUCCESS;
        }
        return super.m_6071_(player, hand);
    }

    /** setInLove */
    public void m_27595_(Player player) {
        inLove = 600;
        if (player != null) loveCause = player.m_20148_();
        m_9236_().m_7605_(this, (byte) 18);
    }
    /** isInLove */
    public boolean m_27593_() { return inLove > 0; }
    /** resetLove */
    public void m_27594_() { inLove = 0; }
    /** getLoveCause */
    public ServerPlayer m_27592_() {
        return loveCause != null && m_9236_().m_46003_(loveCause) instanceof ServerPlayer player ? player : null;
    }
    /** canMate: another animal of the same kind, both in love. */
    public boolean m_7848_(Animal other) { return other != this && other.getClass() == getClass() && m_27593_() && other.m_27593_(); }

    /**
     * spawnChildFromBreeding: Forge's BabyEntitySpawnEvent may cancel the birth or change the child;
     * either way both parents wait 6000 ticks and are out of love. The baby joins the level here.
     */
    public void m_27564_(ServerLevel level, Animal partner) {
        AgeableMob child = m_142606_(level, partner);
        ServerPlayer cause = m_27592_() != null ? m_27592_() : partner.m_27592_();
        BabyEntitySpawnEvent event = new BabyEntitySpawnEvent(this, partner, cause, child);
        boolean cancelled = MinecraftForge.EVENT_BUS.post(event);
        m_146762_(6000); partner.m_146762_(6000);
        m_27594_(); partner.m_27594_();
        if (cancelled || !(event.getChild() instanceof AgeableMob baby)) return;
        baby.m_6863_(true);
        baby.m_7678_(m_20185_(), m_20186_(), m_20189_(), 0F, 0F);
        level.m_7967_(baby);
        // Unlike Minecraft, no experience orbs drop and no breeding statistic is awarded.
        level.m_7605_(this, (byte) 18);
    }

    /** aiStep: love runs out, and only lasts while grown and not waiting. */
    @Override public void m_8107_() {
        super.m_8107_();
        if (m_146764_() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }
}
