// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final ItemStack[] hands = { ItemStack.f_41583_, ItemStack.f_41583_ };
    private final ItemStack[] armor = { ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_ };
    private float health;
    private float lastHurt;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private Collection<ItemEntity> capturedDrops;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    /** Body and head yaw under their mapped names, kept equal to f_20883_ / f_20885_ each tick. */
    public float yBodyRot, yHeadRot;
    public boolean f_20899_;
    public float f_20900_, f_20901_, f_20902_;
    public int f_20916_, f_20917_;
    public int f_20919_;
    public boolean f_20911_, swinging;
    public float f_20920_, f_20921_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;
    private int noJumpDelay;
    private int swingTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type), () -> { });
        this.health = m_21233_();
        this.f_20883_ = this.f_20885_ = m_146908_();
    }

    @Override protected void m_8097_() { }
    /**
     * Writes only Health; Minecraft also saves attributes, active effects, hurt and death timers,
     * and more.
     */
    @Override public void m_7380_(net.minecraft.nbt.CompoundTag tag) { tag.m_128350_("Health", m_21223_()); }
    @Override public void m_7378_(net.minecraft.nbt.CompoundTag tag) { if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health")); }

    // ---- attributes ----
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public float m_6113_() { return (float) m_21133_(Attributes.f_22279_); }

    // ---- health ----
    public float m_21223_() { return health; }
    public void m_21153_(float v) { health = Math.max(0F, Math.min(m_21233_(), v)); }
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * Forge's heal first posts LivingHealEvent, which may change or cancel the amount; this stub
     * posts none.
     */
    public void m_5634_(float amount) { float h = m_21223_(); if (h > 0F) m_21153_(h + amount); }
    public boolean m_21224_() { return m_21223_() <= 0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0F; }
    /**
     * Always 0 here, while Minecraft returns the absorption hearts the entity holds.
     */
    public float m_6103_() { return 0F; }
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; }
    public void m_21335_(Entity target) { lastHurtMob = target instanceof LivingEntity l ? l : null; }
    public LivingEntity m_21232_() { return lastHurtByMob; }
    /**
     * Always false here; Minecraft reads the fall-flying flag set while gliding with elytra.
     */
    public boolean m_21255_() { return false; }
    public boolean isFallFlying() { return m_21255_(); }
    private net.minecraft.core.BlockPos sleepingPos;
    /** isSleeping */
    public boolean m_5803_() { return m_21257_().isPresent(); }
    /** getSleepingPos */
    public java.util.Optional<net.minecraft.core.BlockPos> m_21257_() { return java.util.Optional.ofNullable(sleepingPos); }
    /** startSleeping: lies down on the bed at pos. */
    public void m_5802_(net.minecraft.core.BlockPos pos) {
        sleepingPos = pos.m_7949_();
        m_20124_(Pose.SLEEPING);
        m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20256_(Vec3.f_82478_);
    }
    /** stopSleeping: gets up on top of the bed. */
    public void m_5796_() {
        // Minecraft first looks for a free spot beside the bed and marks the bed unoccupied; this
        // stub always stands the entity on top.
        if (sleepingPos != null) m_6034_(sleepingPos.m_123341_() + 0.5, sleepingPos.m_123342_() + 0.5625, sleepingPos.m_123343_() + 0.5);
        sleepingPos = null;
        m_20124_(Pose.STANDING);
    }
    /** True when no collider block lies between the two entities' eyes (and they share a level). */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_()), to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }
    /**
     * Always false here; Minecraft checks for ladders, vines and similar blocks at the entity's
     * feet.
     */
    public boolean m_6147_() { return false; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft's hurt, this applies no shield blocking, knockback or hurt sound.
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) { m_6703_(attacker); attacker.m_21335_(this); }
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20917_ = 10;
            f_20916_ = 10;
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /**
     * Takes the event's amount straight off health; Minecraft first applies armor, resistance and
     * absorption and posts LivingHurtEvent.
     */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingDamageEvent event = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        if (amount > 0F) m_21153_(m_21223_() - amount);
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        if (!m_9236_().f_46443_) m_6668_(source);
        m_20124_(Pose.DYING);
    }

    /**
     * Rolls no loot table and drops no experience, both of which Minecraft does here.
     */
    protected void m_6668_(DamageSource source) {
        capturedDrops = new ArrayList<>();
        m_7472_(source, 0, true);
        m_5907_();
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)))
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }

    /** Drops what the entity wears and holds. */
    protected void m_5907_() {
        // Minecraft's LivingEntity drops nothing in this method, leaving it to subclasses; this
        // stub drops every non-empty slot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) { m_19983_(stack); m_8061_(slot, ItemStack.f_41583_); }
        }
    }

    /** Spawns the stack as an item entity at this entity, or adds it to the drops being collected. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || m_9236_() == null || m_9236_().f_46443_) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32060_();
        if (capturedDrops != null) capturedDrops.add(item);
        else m_9236_().m_7967_(item);
        return item;
    }

    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19864_ = true;
        Vec3 d = m_20184_();
        Vec3 push = new Vec3(x, 0, z).m_82541_().m_82490_(strength);
        m_20334_(d.f_82479_ / 2 - push.f_82479_, m_20096_() ? Math.min(0.4, d.f_82480_ / 2 + strength) : d.f_82480_, d.f_82481_ / 2 - push.f_82481_);
    }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        if (!m_7301_(effect)) return false;
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old == null) { effects.put(effect.m_19544_(), effect); return true; }
        return old.m_19558_(effect);
    }
    /**
     * Accepts every effect; Minecraft refuses regeneration and poison for undead mobs and lets
     * Forge veto it.
     */
    public boolean m_7301_(MobEffectInstance effect) { return true; }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    /** Stand-in: the active effects, as the server sends a player's own to its client. */
    public Collection<MobEffectInstance> activeEffects() { return List.copyOf(effects.values()); }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public boolean m_21219_() { boolean any = !effects.isEmpty(); effects.clear(); return any; }
    protected void m_21217_() {
        effects.values().removeIf(e -> !e.m_19552_(this, () -> { }));
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? hands[slot.m_20749_()] : armor[slot.m_20749_()];
    }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) hands[slot.m_20749_()] = stack; else armor[slot.m_20749_()] = stack;
    }
    public Iterable<ItemStack> m_6168_() { return List.of(armor); }
    public Iterable<ItemStack> m_20158_() { return List.of(hands); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void swing(InteractionHand hand) { m_6674_(hand); }
    /**
     * Lacks Minecraft's add-1 when the value drops, so the tick a swing ends eases from 5/6 back
     * to 0, not on to 1.
     */
    public float m_21324_(float partial) { return f_20920_ + (f_20921_ - f_20920_) * partial; }
    /**
     * Leaves f_267362_ untouched; Minecraft advances the walk animation from how far the entity
     * moved.
     */
    public void m_267651_(boolean flying) { }
    public void m_21011_(InteractionHand hand, boolean updateSelf) { if (!f_20911_) swingTime = -1; f_20911_ = swinging = true; f_20912_ = hand; }
    // ---- using an item over time (eating, drawing a bow, holding Use) ----
    /** isUsingItem */
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public boolean isUsingItem() { return m_6117_(); }
    /** getTicksUsingItem */
    public int m_21252_() { return m_6117_() ? useItem.m_41779_() - useItemRemaining : 0; }
    /** getUseItemRemainingTicks */
    public int m_21212_() { return useItemRemaining; }
    /** getUseItem */
    public ItemStack m_21211_() { return useItem; }
    /** stopUsingItem */
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }
    public void stopUsingItem() { m_5810_(); }
    /** startUsingItem: the hand's stack is used for its use duration, unless something is in use already. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_() || stack.m_41779_() <= 0) return;
        useItem = stack;
        useItemRemaining = stack.m_41779_();
        usedHand = hand;
    }
    /** getUsedItemHand */
    public InteractionHand m_7655_() { return usedHand; }
    /** releaseUsingItem: the item is told how many ticks were left (a bow shoots, a ring blasts), then use stops. */
    public void m_21253_() {
        if (!useItem.m_41619_()) useItem.m_41674_(m_9236_(), this, m_21212_());
        m_5810_();
    }
    /** updatingUsingItem: use goes on while the hand keeps the same item; when the time runs out the item finishes. */
    protected void m_21329_() {
        if (!m_6117_()) return;
        ItemStack held = m_21120_(usedHand);
        if (!held.m_150930_(useItem.m_41720_())) { m_5810_(); return; }
        useItem = held;
        if (useItemRemaining > 0) useItem.m_41731_(m_9236_(), this, useItemRemaining);
        if (--useItemRemaining == 0 && !m_9236_().f_46443_) {
            ItemStack result = useItem.m_41671_(m_9236_(), this);
            if (result != useItem) m_21008_(usedHand, result);
            m_5810_();
        }
    }
    public void m_7938_(Entity taken, int count) { }

    // ---- rotation ----
    @Override public void m_5616_(float v) { f_20885_ = v; }
    public void m_5618_(float v) { f_20883_ = v; }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        super.m_8119_();
        m_21329_();
        f_20920_ = f_20921_;
        if (f_20911_ && ++swingTime >= 6) { swingTime = 0; f_20911_ = swinging = false; }
        f_20921_ = swingTime / 6F;
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (!m_9236_().f_46443_) m_21217_();
        if (m_21224_()) { m_6153_(); return; }
        m_8107_();
        // Snaps body and head yaw to the facing; Minecraft turns the body gradually toward
        // movement and head.
        f_20883_ = f_20885_ = yBodyRot = yHeadRot = m_146908_();
    }

    @Override protected void m_6088_() { m_6469_(m_269291_().m_269341_(), 4F); }

    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    public void m_8107_() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (m_21525_()) { f_20900_ = 0; f_20902_ = 0; }
        else m_6140_();
        if (f_20899_ && m_20096_() && noJumpDelay == 0) { m_6135_(); noJumpDelay = 10; }
        Vec3 d = m_20184_();
        double dx = Math.abs(d.f_82479_) < 0.003 ? 0 : d.f_82479_, dy = Math.abs(d.f_82480_) < 0.003 ? 0 : d.f_82480_, dz = Math.abs(d.f_82481_) < 0.003 ? 0 : d.f_82481_;
        m_20334_(dx, dy, dz);
        m_7023_(new Vec3(f_20900_ * 0.98, f_20901_, f_20902_ * 0.98));
    }

    protected void m_6140_() { }
    public boolean m_21525_() { return false; }

    protected void m_6135_() {
        Vec3 d = m_20184_();
        m_20334_(d.f_82479_, 0.42, d.f_82481_);
        f_19812_ = hasImpulse = true;
    }

    /** Gravity, the mover's input turned by its facing, movement, then drag (less on the ground). */
    public void m_7023_(Vec3 input) {
        if (!m_6109_()) return;
        Vec3 d = m_20184_();
        double gravity = m_20068_() ? 0 : d.f_82480_ <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
        // Ground friction is fixed at 0.546 (0.6 × 0.91); Minecraft uses the block underfoot, so
        // ice keeps more speed.
        float friction = m_20096_() ? 0.546F : 0.91F;
        float speed = m_20096_() ? m_6113_() * (0.21600002F / (friction * friction * friction)) : getFlyingSpeed();
        m_19920_(speed, input);
        m_6478_(MoverType.SELF, m_20184_());
        d = m_20184_();
        m_20334_(d.f_82479_ * friction, (d.f_82480_ - gravity) * 0.98, d.f_82481_ * friction);
    }

    /** getFlyingSpeed: how much of the input the mover takes in the air. */
    protected float getFlyingSpeed() { return 0.02F; }

    public void m_19920_(float speed, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1 ? input.m_82541_() : input).m_82490_(speed);
        double s = Math.sin(Math.toRadians(m_146908_())), c = Math.cos(Math.toRadians(m_146908_()));
        m_20256_(m_20184_().m_82520_(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82481_ * c + v.f_82479_ * s));
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Subtracts no jump boost from the distance and posts no LivingFallEvent, unlike Forge's
        // fall damage.
        int damage = (int) Math.ceil((distance - 3F) * multiplier);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_() && !m_6147_(); }
    protected void m_7324_(Entity other) { other.m_7334_(this); }

    // ---- Forge drop capture ----
    public Collection<ItemEntity> captureDrops() { return capturedDrops; }
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) { Collection<ItemEntity> old = capturedDrops; capturedDrops = value; return old; }
}
