// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    protected FoodData f_36097_ = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public int f_36078_;    // experience level
    public int f_36079_;    // total experience
    public float f_36080_;  // progress to the next level, 0..1

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(null, level); // players have no registered EntityType here; Entity defaults to 0.6 x 1.8
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_).m_22100_(0.1);  // a player's walk speed, as Player.createAttributes gives it
        m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_).m_22100_(1.0);  // a bare hand's attack damage, likewise
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        f_36096_ = f_36095_;
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public GameProfile m_36316_() { return gameProfile; }
    public FoodData m_36324_() { return f_36097_; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    public abstract boolean m_5833_();
    public abstract boolean m_7500_();
    public final boolean isCreative() { return m_7500_(); }

    public boolean m_36326_() { return abilities.f_146793_; }
    /**
     * Pos, face and stack are ignored. Minecraft also allows a stack whose adventure-mode
     * CanPlaceOn tag names the block.
     */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_146793_; }
    /**
     * Always true here. Minecraft refuses it between teammates whose team turns off friendly fire.
     */
    public boolean m_7099_(Player other) { return true; }
    public boolean m_36170_(PlayerModelPart part) { return true; }
    /**
     * Always right-handed here. Minecraft reads the synced main-arm setting.
     */
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_6885_() {}  // abilities are sent to the client by ServerPlayer in Minecraft; nothing to send here
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}  // sound for this player only: not played here

    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    protected float m_6431_(Pose pose, EntityDimensions size) {
        return pose == Pose.CROUCHING ? 1.27F : pose == Pose.SWIMMING || pose == Pose.FALL_FLYING || pose == Pose.SPIN_ATTACK ? 0.4F : 1.62F;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        switch (slot) {
            case MAINHAND -> { if (Inventory.m_36045_(inventory.f_35977_)) inventory.f_35974_.set(inventory.f_35977_, stack); }
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }
    public Iterable<ItemStack> m_20158_() { return java.util.List.of(inventory.m_36056_(), inventory.f_35976_.get(0)); }

    /** openMenu: only a server player opens menus. */
    public OptionalInt m_5893_(MenuProvider provider) { return OptionalInt.empty(); }

    /** closeContainer: back to the player's own inventory menu. */
    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { return m_7197_(stack, false, includeThrowerName); }

    /** Throws the stack from the eyes forward (or scattered when dropAround) as an item entity in the level. */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        Level level = m_9236_();
        // Unlike Minecraft, includeThrowerName is ignored, no thrower is set, and the throw has no
        // small random spread.
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20188_() - 0.3, m_20189_(), stack.m_41777_());
        item.m_32010_(40);
        if (dropAround) {
            double a = m_217043_().m_188500_() * Math.PI * 2, s = m_217043_().m_188500_() * 0.5;
            item.m_20334_(-Math.sin(a) * s, 0.2, Math.cos(a) * s);
        } else {
            double yaw = Math.toRadians(m_146908_()), pitch = Math.toRadians(m_146909_());
            item.m_20334_(-Math.sin(yaw) * Math.cos(pitch) * 0.3, -Math.sin(pitch) * 0.3 + 0.1, Math.cos(yaw) * Math.cos(pitch) * 0.3);
        }
        if (!level.f_46443_) level.m_7967_(item);
        stack.m_41764_(0);
        return item;
    }

    public boolean m_6673_(DamageSource source) {
        // Minecraft also makes a player immune to drowning, fall, fire or freeze damage when the
        // matching game rule is off.
        return super.m_6673_(source) || abilities.f_35934_ && !source.bypassesInvulnerability();
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return !abilities.f_35936_ && super.m_142535_(distance, multiplier, source);
    }

    /** interactOn: Forge's EntityInteract event may cancel the right click; otherwise the entity answers it. */
    public net.minecraft.world.InteractionResult m_36157_(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return entity.m_6096_(this, hand);
    }

    /**
     * attack: a left click on the entity. Forge's AttackEntityEvent may cancel it; an entity that is
     * not attackable, or that handles the hit itself (skipAttackInteraction), takes nothing.
     * Otherwise the damage of the hand and held item, scaled by the attack strength, is dealt as a
     * player attack, and a living target hit is knocked back away from the player.
     */
    public void m_5706_(net.minecraft.world.entity.Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
        if (!target.m_6097_() || target.m_7313_(this)) return;
        // Unlike Minecraft's attack, there are no critical, sweep or enchantment bonuses.
        float strength = m_36403_(0.5F);
        float damage = (float) held(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_) * (0.2F + strength * strength * 0.8F);
        m_36334_();
        if (damage <= 0F) return;
        if (target.m_6469_(m_269291_().m_269075_(this), damage) && target instanceof LivingEntity living)
            living.m_147240_(0.4, m_20185_() - target.m_20185_(), m_20189_() - target.m_20189_());
    }

    private int attackStrengthTicker;
    /** getCurrentItemAttackStrengthDelay: ticks for a full-strength swing with what is held. */
    public float m_36333_() { return (float) (1.0 / held(net.minecraft.world.entity.ai.attributes.Attributes.f_22283_) * 20.0); }
    /** getAttackStrengthScale: how far the swing has recharged, 0 to 1. */
    public float m_36403_(float partial) { return Math.max(0F, Math.min(1F, (attackStrengthTicker + partial) / m_36333_())); }
    /** resetAttackStrengthTicker */
    public void m_36334_() { attackStrengthTicker = 0; }

    /** The attribute's value with the main-hand item's modifiers on it, as holding the item puts them on. */
    private double held(net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        var instance = m_21051_(attribute);
        java.util.List<java.util.UUID> added = new java.util.ArrayList<>();
        ItemStack stack = m_21205_();
        if (!stack.m_41619_()) for (var modifier : stack.m_41720_().getAttributeModifiers(EquipmentSlot.MAINHAND, stack).get(attribute))
            if (instance.m_22111_(modifier.m_22209_()) == null) { instance.m_22118_(modifier); added.add(modifier.m_22209_()); }
        double value = instance.m_22135_();
        added.forEach(instance::m_22120_);
        return value;
    }

    /** aiStep: the player also touches what it overlaps (picks up items lying there). */
    public void m_8107_() {
        super.m_8107_();
        if (m_21223_() > 0F && !m_5833_())
            for (var entity : m_9236_().m_45933_(this, m_20191_().m_82377_(1.0, 0.5, 1.0))) if (!entity.m_213877_()) entity.m_6123_(this);
    }

    /** A flying player moves through the air at its abilities' flying speed. */
    protected float getFlyingSpeed() { return abilities.f_35935_ && !m_20159_() ? abilities.m_35942_() : super.getFlyingSpeed(); }

    /** Flying players keep their height: the vertical motion only decays, no gravity. */
    public void m_7023_(Vec3 input) {
        if (abilities.f_35935_ && !m_20159_()) {
            double y = m_20184_().f_82480_;
            super.m_7023_(input);
            Vec3 d = m_20184_();
            m_20334_(d.f_82479_, y * 0.6, d.f_82481_);
            f_19789_ = 0.0F;
        } else super.m_7023_(input);
    }

    public int m_36323_() {
        return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
    }


    private int sleepCounter;
    /** isSleepingLongEnough: asleep for 100 ticks. */
    public boolean m_36317_() { return m_5803_() && sleepCounter >= 100; }

    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // A sleeper counts the ticks asleep and gets up when day comes.
        if (m_5803_()) {
            if (sleepCounter < 100) sleepCounter++;
            if (!m_9236_().f_46443_ && m_9236_().m_46461_()) m_5796_();
        } else sleepCounter = 0;
        attackStrengthTicker++;
        super.m_8119_();
        // Hunger never ticks here. Minecraft's player tick runs FoodData on the server.
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_ && f_36096_ != null && !f_36096_.m_6875_(this)) {
            f_36096_.m_6877_(this);
            f_36096_ = f_36095_;
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
