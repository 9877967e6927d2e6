/*
 * Follower entity whose look is driven by synced entity data: the server sets the snapshot visual,
 * appearance, head direction and work tool through the setters, and clients read them each tick.
 * On the server each tick hands control to BackupService.follow. On the client it eases position,
 * yaw, head and gait towards the latest synced values. Hits and damage trigger a rate-limited
 * glitch event, and right-clicks go to EchoNavigation and BackupNetwork. Nothing is written to or
 * read from saved data.
 */
package dev.lanterns.space.lantern.backup;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/** Follower entity that shows a player's backup snapshot. */
public final class DigitalEcho extends Entity {
    /**
     * Holds the reduced snapshot the client renders; it is an empty tag until visual(CompoundTag)
     * is called.
     */
    private static final EntityDataAccessor<CompoundTag> VISUAL =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135042_);
    public UUID ringId;
    public UUID revision;
    /**
     * glitchTicks and actionTicks are set to 10 by entity events 60 and 61 and count down by one
     * per tick, giving short animation windows.
     */
    public int glitchTicks;
    public int actionTicks;
    /**
     * Game time before which a new glitch is ignored; only the server reads or sets it.
     */
    private long glitchAt;
    private static final EntityDataAccessor<Float> HEAD =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> OPACITY =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TINT =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TOOL =
            SynchedEntityData.m_135353_(DigitalEcho.class, EntityDataSerializers.f_135028_);
    public final EchoNavigation navigation = new EchoNavigation(this);
    public final EchoTasks tasks = new EchoTasks(this);
    public float headYaw;
    public float oldHeadYaw;
    public float headPitch;
    public float oldHeadPitch;
    /** Smoothed gait intensity, taken from the distance moved each client tick. */
    public float walkSpeed;
    /**
     * Target position, target yaw and remaining steps of the current client interpolation, filled
     * by m_6453_.
     */
    private Vec3 lerpPosition;
    private float lerpYaw;
    private int lerpSteps;

    public DigitalEcho(EntityType<? extends DigitalEcho> type, Level level) {
        super(type, level);
        // No block collision and no gravity.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(VISUAL, new CompoundTag());
        this.f_19804_.m_135372_(HEAD, 0f);
        this.f_19804_.m_135372_(PITCH, 0f);
        // Defaults of 72% opacity and 25% tint use the same 0..1 scale that appearance writes.
        this.f_19804_.m_135372_(OPACITY, .72f);
        this.f_19804_.m_135372_(TINT, .25f);
        this.f_19804_.m_135372_(COLOR, 0x33FF55);
        this.f_19804_.m_135372_(TOOL, -1);
    }

    /** Sets the synced appearance; opacity and tint are clamped percentages. */
    public void appearance(int opacity, int tint, int color) {
        // Percentages are clamped before dividing, so opacity 150 stores 1.0, opacity 10 stores
        // 0.2, and tint -5 stores 0.0.
        this.f_19804_.m_135381_(OPACITY, Mth.m_14045_(opacity, 20, 100) / 100f);
        this.f_19804_.m_135381_(TINT, Mth.m_14045_(tint, 0, 100) / 100f);
        this.f_19804_.m_135381_(COLOR, color);
    }

    public float opacity() {
        return (float) this.f_19804_.m_135370_(OPACITY);
    }

    public float tint() {
        return (float) this.f_19804_.m_135370_(TINT);
    }

    public int color() {
        return (int) this.f_19804_.m_135370_(COLOR);
    }

    /** Synced id of the tool shown while working; -1 by default. */
    public int workTool() {
        return (int) this.f_19804_.m_135370_(TOOL);
    }

    public void workTool(int runtimeId) {
        this.f_19804_.m_135381_(TOOL, runtimeId);
    }

    /** Broadcasts the work swing animation to clients. */
    public void workSwing() {
        this.m_9236_().m_7605_(this, (byte)61);
    }

    public CompoundTag visual() {
        return this.f_19804_.m_135370_(VISUAL);
    }

    public void visual(CompoundTag visual) {
        this.f_19804_.m_135381_(VISUAL, visual.m_6426_());
    }

    @Override public void m_8119_() {
        Vec3 before = this.m_20182_();
        // The position is taken before super so the gait below measures only movement made during
        // this tick, including the interpolation step.
        super.m_8119_();
        if (this.glitchTicks > 0) this.glitchTicks--;
        if (this.actionTicks > 0) this.actionTicks--;
        // Server side stops here, because movement is decided by BackupService.follow and only the
        // synced values reach clients.
        if (!this.m_9236_().f_46443_) {
            BackupService.follow(this);
            return;
        }
        this.oldHeadYaw = this.headYaw;
        this.oldHeadPitch = this.headPitch;
        if (this.lerpSteps > 0) {
            // Move a share of the remaining way towards the last synced position.
            this.m_146884_(this.m_20182_().m_165921_(this.lerpPosition, 1D / this.lerpSteps));
            this.m_146922_(Mth.m_14189_(1F / this.lerpSteps, this.m_146908_(), this.lerpYaw));
            this.lerpSteps--;
        }
        // Head yaw turns at most 12 degrees per tick towards the synced value, while pitch closes
        // 30% of its gap each tick.
        this.headYaw = Mth.m_14148_(this.headYaw, this.f_19804_.m_135370_(HEAD), 12F);
        this.headPitch = Mth.m_14179_(.3F, this.headPitch, this.f_19804_.m_135370_(PITCH));
        // Gait follows the distance actually moved this tick; large jumps count as standing still.
        float horizontal = (float) this.m_20182_().m_82546_(before).m_165924_();
        // For example, 0.1 blocks gives 0.5, and 0.2 or more gives 1; the smoothing then moves
        // walkSpeed 45% of the way, so from 0 it reaches 0.225 after one tick.
        float walking = horizontal > .6 ? 0F : Math.min(1F, horizontal * 5F);
        this.walkSpeed += (walking - this.walkSpeed) * .45F;
    }

    public void look(float head, float pitch) {
        this.f_19804_.m_135381_(HEAD, head);
        // Pitch is clamped before syncing, so 50 is stored as 35 and -60 as -35.
        this.f_19804_.m_135381_(PITCH, Mth.m_14036_(pitch, -35F, 35F));
    }

    @Override public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean onGround) {
        this.lerpPosition = new Vec3(x, y, z);
        this.lerpYaw = yaw;
        // A jump beyond the 64 threshold is applied at once and resets gait, so the entity does
        // not slide across a teleport; smaller updates are eased by the tick method instead.
        if (this.m_20182_().m_82557_(this.lerpPosition) > 64) {
            this.m_146884_(this.lerpPosition);
            this.m_146922_(yaw);
            this.walkSpeed = 0F;
        }
        // Spread each update over three ticks.
        this.lerpSteps = 3;
    }

    @Override public boolean m_6087_() {
        return true;
    }

    @Override public boolean m_6094_() {
        return false;
    }

    @Override public boolean m_6090_() {
        return true;
    }

    @Override public PushReaction m_7752_() {
        return PushReaction.IGNORE;
    }

    @Override public boolean m_5829_() {
        return false;
    }

    @Override public boolean m_6072_() {
        return false;
    }

    /**
     * Attacks and damage both only trigger the glitch effect.
     */
    @Override public boolean m_7313_(Entity source) {
        this.glitch();
        return true;
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        this.glitch();
        return false;
    }

    private void glitch() {
        // Only the server broadcasts, and a hit less than 5 game ticks after the last effect is
        // ignored.
        if (!this.m_9236_().f_46443_ && this.m_9236_().m_46467_() >= this.glitchAt) {
            // Short cooldown between glitch effects.
            this.glitchAt = this.m_9236_().m_46467_() + 5;
            this.m_9236_().m_7605_(this, (byte)60);
        }
    }

    @Override public void m_7822_(byte event) {
        // Events 60 and 61 belong to this entity; any other id falls through to the default
        // handling.
        if (event == 60) this.glitchTicks = 10;
        else if (event == 61) this.actionTicks = 10;
        else super.m_7822_(event);
    }

    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Conversation and inspection start only in the server-side call, where the player is a
        // ServerPlayer; the client call just returns its result.
        if (player instanceof ServerPlayer serverPlayer) {
            this.navigation.converse(serverPlayer);
            BackupNetwork.inspect(serverPlayer, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Save and load are empty, so ringId and revision are not kept when the entity is reloaded.
     */
    @Override protected void m_7378_(CompoundTag tag) {}

    @Override protected void m_7380_(CompoundTag tag) {}

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
