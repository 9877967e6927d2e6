/*
 * A ridable vision entity with two values synced to clients: a phase number and a colour name. In
 * phase 3 it can be picked, and its owner can mount it or use it to claim a ring. Clients smooth
 * its movement over a few steps. The server removes it unless the Will or arrival flow still
 * claims it for the owner.
 */
package dev.lanterns.space.lantern.recruitment;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class WillVision extends Entity {
    private static final EntityDataAccessor<Integer> PHASE =
        SynchedEntityData.m_135353_(WillVision.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> COLOR =
        SynchedEntityData.m_135353_(WillVision.class, EntityDataSerializers.f_135030_);
    /**
     * Only the server reads `owner`. The empty save and load methods below do not persist it, so a
     * reloaded vision has no owner and is removed on its next server tick.
     */
    public UUID owner;
    private Vec3 target;
    private int lerpSteps;

    public String color() {
        return f_19804_.m_135370_(COLOR);
    }

    public void color(String value) {
        f_19804_.m_135381_(COLOR, value);
    }

    public WillVision(EntityType<? extends WillVision> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // New visions start in phase 1 and green until a flow changes them.
        f_19804_.m_135372_(PHASE, 1);
        f_19804_.m_135372_(COLOR, "green");
    }

    public int phase() {
        return f_19804_.m_135370_(PHASE);
    }

    public void phase(int value) {
        f_19804_.m_135381_(PHASE, value);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        // The vision can only be targeted in phase 3, which is the same phase in which interaction
        // claims the ring.
        return phase() == 3;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        // Only the owner can mount, and only while nobody else is riding.
        return passenger.m_20148_().equals(owner) && m_20197_().isEmpty();
    }

    @Override
    protected void m_19956_(Entity rider, MoveFunction move) {
        if (m_20363_(rider)) {
            // A rider is placed exactly at the vision's position, with no seat offset.
            move.m_20372_(rider, m_20185_(), m_20186_(), m_20189_());
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer
            && phase() == 3 && serverPlayer.m_20148_().equals(owner)) {
            WillRecruitment.claim(serverPlayer);
        }
        // Every interaction reports success for the side it runs on, whether or not a claim
        // happened.
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch,
                       int steps, boolean teleport) {
        target = new Vec3(x, y, z);
        // Interpolation is capped at 3 steps, so the client catches up within three ticks. A
        // teleport snaps to the target and cancels the interpolation.
        lerpSteps = Math.min(3, steps);
        if (teleport) {
            m_146884_(target);
            lerpSteps = 0;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ && target != null && lerpSteps > 0) {
            // Each client tick moves 1/lerpSteps of the remaining distance. With 3 steps that is
            // one third, then half of what remains, then the rest.
            m_146884_(m_20182_().m_165921_(target, 1.0 / lerpSteps));
            --lerpSteps;
        }
        // `!owns && !owns` binds tighter than `||`. The vision is discarded when it has no owner,
        // or when neither flow claims it for that owner.
        if (!m_9236_().f_46443_ && (owner == null
            || !WillRecruitment.owns(owner, this) && !SpectrumArrivals.owns(owner, this))) {
            m_146870_();
        }
    }
}
