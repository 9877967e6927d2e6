// Stand-in for Minecraft's net.minecraft.world.entity.Mob.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    protected final PathNavigation f_21344_ = new PathNavigation(this);
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        // Runs on every level in this stub, while Minecraft calls this only when the level is not
        // client side.
        m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
            .m_22266_(Attributes.f_22284_).m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() { }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_6785_(double distanceToPlayer) { return true; }
    protected boolean m_8028_() { return false; }
    public boolean m_6573_(Player player) { return true; }
    public void m_21557_(boolean v) { noAi = v; }
    public void setNoAi(boolean v) { m_21557_(v); }
    @Override public boolean m_21525_() { return noAi; }
    public boolean isNoAi() { return m_21525_(); }
    public PathNavigation m_21573_() { return f_21344_; }
    /** interact: a player's right click goes to the mob's own reply (mobInteract). */
    @Override public net.minecraft.world.InteractionResult m_6096_(Player player, net.minecraft.world.InteractionHand hand) { return m_6071_(player, hand); }
    /** mobInteract */
    protected net.minecraft.world.InteractionResult m_6071_(Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }
    public PathNavigation getNavigation() { return m_21573_(); }

    /**
     * Ticks only the two selectors and the navigation, while Minecraft's server AI step also runs
     * sensing and move, look and jump control.
     */
    @Override
    protected void m_6140_() {
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
    }
}
