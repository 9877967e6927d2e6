// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity {
    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }
    public enum MovementEmission { NONE, SOUNDS, EVENTS, ALL }
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    public static final AtomicInteger f_19843_ = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    protected final SynchedEntityData f_19804_;
    private int id = f_19843_.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround;
    /** Collision flags of the last move; the mapped names are kept equal to the intermediate ones. */
    public boolean f_19862_, f_19863_, horizontalCollision, verticalCollision;
    /** hurtMarked / hasImpulse: "resend motion to clients" flags; nothing reads them here. */
    public boolean f_19864_, f_19812_, hurtMarked, hasImpulse;
    public boolean f_19794_;
    /** Fall distance under both names; a lowered value written to either one is taken over at the next move. */
    public float f_19789_, fallDistance;
    /** Ticks lived, under both names. */
    public int f_19797_, tickCount;
    public int f_19802_;
    private boolean noGravity, invulnerable, silent, glowing, customNameVisible;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private CompoundTag persistentData;
    private Component customName;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private float maxUpStep = 0.6F;
    private boolean shiftKeyDown;
    private final RandomSource random = RandomSource.m_216327_();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
        // Minecraft under Forge ends this constructor by posting EntityEvent.EntityConstructing
        // and gathering capabilities; this stub does neither.
        this.eyeHeight = m_6431_(Pose.STANDING, dimensions);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    /** load: here only the entity's own saved data (readAdditionalSaveData), as /summon's data tag gives it. */
    public void m_20258_(CompoundTag tag) { m_7378_(tag); }
    /**
     * Empty here, so a pose change arriving through synced data does not refresh the size;
     * Minecraft's onSyncedDataUpdated refreshes dimensions for the pose key.
     */
    public void m_7350_(EntityDataAccessor<?> accessor) { }

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    /** createCommandSourceStack: commands run as this entity, where it stands, at its permission level. */
    public CommandSourceStack m_20203_() {
        // Minecraft passes the entity itself as the command source, so output reaches it; here
        // CommandSource.f_80164_ takes that place.
        return new CommandSourceStack(CommandSource.f_80164_, m_20182_(), level instanceof ServerLevel server ? server : null, m_8088_(), level.m_7654_(), this);
    }
    /** getPermissionLevel */
    protected int m_8088_() { return 0; }
    public Level level() { return level; }
    /** Moves the entity to another level (used when it is added to one). */
    public void m_284535_(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }
    public MinecraftServer getServer() { return m_20194_(); }
    public RandomSource m_217043_() { return random; }

    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData m_20088_() { return f_19804_; }

    // ---- position / rotation ----
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getY() { return y; }
    public double m_20188_() { return y + eyeHeight; }
    public double m_20227_(double fraction) { return y + bb.m_82376_() * fraction; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146907_() { return (int) Math.floor(z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 getEyePosition() { return m_146892_(); }
    public Vec3 m_20299_(float partial) { return m_20318_(partial).m_82520_(0, eyeHeight, 0); }
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial, f_19856_ + (z - f_19856_) * partial);
    }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return m_146909_(); }
    public void m_146922_(float v) { if (Float.isFinite(v)) yRot = v; }
    /**
     * The pitch is reduced modulo 360 on every set here; Minecraft's setXRot keeps any finite
     * value as given.
     */
    public void m_146926_(float v) { if (Float.isFinite(v)) xRot = v % 360F; }
    public void setYRot(float v) { m_146922_(v); }
    public void setXRot(float v) { m_146926_(v); }
    public void m_5616_(float v) { }
    public float m_5675_(float partial) { return partial == 1F ? yRot : f_19859_ + (yRot - f_19859_) * partial; }
    public float m_5686_(float partial) { return partial == 1F ? xRot : f_19860_ + (xRot - f_19860_) * partial; }
    public Vec3 m_20154_() { return m_20252_(1F); }
    public Vec3 getLookAngle() { return m_20154_(); }
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(m_5686_(partial), m_5675_(partial)); }
    /** Turns by mouse-style deltas (scaled by 0.15 degrees), pitch kept within +-90. */
    public void m_19884_(double yaw, double pitch) {
        float dx = (float) pitch * 0.15F, dy = (float) yaw * 0.15F;
        m_146926_(Math.max(-90F, Math.min(90F, xRot + dx)));
        m_146922_(yRot + dy);
        f_19860_ = Math.max(-90F, Math.min(90F, f_19860_ + dx));
        f_19859_ += dy;
    }

    public void m_20343_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); bb = dimensions.m_20384_(x, y, z); }
    public void m_146867_() { m_6034_(x, y, z); }
    public void m_146884_(Vec3 v) { m_6034_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_20219_(Vec3 v) { m_7678_(v.f_82479_, v.f_82480_, v.f_82481_, yRot, xRot); }
    public void moveTo(Vec3 v) { m_20219_(v); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(Vec3 v) { m_20256_(v); }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = hasImpulse = true; }
    /** Two entities overlapping push each other apart a little. */
    public void m_7334_(Entity other) {
        if (m_20365_(other) || other.f_19794_ || f_19794_) return;
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d); dx /= d; dz /= d;
        double s = Math.min(1.0, 1.0 / d) * 0.05;
        if (!m_20160_() && m_6094_()) m_5997_(-dx * s, 0, -dz * s);
        if (!other.m_20160_() && other.m_6094_()) other.m_5997_(dx * s, 0, dz * s);
    }

    /** Moves by the motion as far as block collision boxes allow; sets the collision and ground flags and the fall distance. */
    public void m_6478_(MoverType type, Vec3 motion) {
        if (fallDistance != f_19789_) f_19789_ = fallDistance = Math.min(fallDistance, f_19789_);
        if (f_19794_) { m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_); return; }
        // Only block shapes stop the move here; Minecraft's move also collides with the world
        // border and other entities' boxes, steps up by maxUpStep and uses the MoverType, none of
        // which this does.
        Vec3 allowed = level == null ? motion : collideBoundingBox(this, motion, bb, level, List.of());
        m_6034_(x + allowed.f_82479_, y + allowed.f_82480_, z + allowed.f_82481_);
        boolean bx = Math.abs(motion.f_82479_ - allowed.f_82479_) > 1.0E-7, bz = Math.abs(motion.f_82481_ - allowed.f_82481_) > 1.0E-7;
        f_19862_ = horizontalCollision = bx || bz;
        f_19863_ = verticalCollision = motion.f_82480_ != allowed.f_82480_;
        onGround = verticalCollision && motion.f_82480_ < 0;
        if (onGround) {
            if (f_19789_ > 0) m_142535_(f_19789_, 1F, m_269291_().fall());
            f_19789_ = fallDistance = 0;
        } else if (allowed.f_82480_ < 0) f_19789_ = fallDistance = (float) (f_19789_ - allowed.f_82480_);
        if (bx || bz || verticalCollision)
            deltaMovement = new Vec3(bx ? 0 : deltaMovement.f_82479_, verticalCollision ? 0 : deltaMovement.f_82480_, bz ? 0 : deltaMovement.f_82481_);
        m_20101_();
    }
    public void move(MoverType type, Vec3 motion) { m_6478_(type, motion); }

    /** How much of the motion the box can make before running into block collision shapes or the extra shapes (y first, then x and z). */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 motion, AABB box, Level level, List<VoxelShape> extra) {
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape s : extra) boxes.addAll(s.m_83299_());
        AABB area = box.m_82369_(motion).m_82400_(1.0E-7);
        // A swept area over 64 blocks on any axis skips collision here and returns the motion
        // whole; Minecraft's collideBoundingBox has no such cutoff.
        if (area.m_82362_() > 64 || area.m_82376_() > 64 || area.m_82385_() > 64) return motion;
        int x0 = (int) Math.floor(area.f_82288_), y0 = (int) Math.floor(area.f_82289_) - 1, z0 = (int) Math.floor(area.f_82290_);
        int x1 = (int) Math.floor(area.f_82291_), y1 = (int) Math.floor(area.f_82292_), z1 = (int) Math.floor(area.f_82293_);
        for (int bx = x0; bx <= x1; bx++) for (int by = y0; by <= y1; by++) for (int bz = z0; bz <= z1; bz++) {
            BlockPos pos = new BlockPos(bx, by, bz);
            if (!level.m_46749_(pos)) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            for (AABB b : state.m_60812_(level, pos).m_83299_())
                boxes.add(new AABB(b.f_82288_ + bx, b.f_82289_ + by, b.f_82290_ + bz, b.f_82291_ + bx, b.f_82292_ + by, b.f_82293_ + bz));
        }
        double dx = motion.f_82479_, dy = motion.f_82480_, dz = motion.f_82481_;
        AABB b = box;
        if (dy != 0) { dy = clip(boxes, b, 1, dy); b = b.m_82386_(0, dy, 0); }
        if (Math.abs(dx) >= Math.abs(dz)) {
            if (dx != 0) { dx = clip(boxes, b, 0, dx); b = b.m_82386_(dx, 0, 0); }
            if (dz != 0) dz = clip(boxes, b, 2, dz);
        } else {
            if (dz != 0) { dz = clip(boxes, b, 2, dz); b = b.m_82386_(0, 0, dz); }
            if (dx != 0) dx = clip(boxes, b, 0, dx);
        }
        return new Vec3(dx, dy, dz);
    }
    private static double clip(List<AABB> boxes, AABB box, int axis, double d) {
        final double eps = 1.0E-7;
        double[] mn = { box.f_82288_, box.f_82289_, box.f_82290_ }, mx = { box.f_82291_, box.f_82292_, box.f_82293_ };
        for (AABB o : boxes) {
            double[] omn = { o.f_82288_, o.f_82289_, o.f_82290_ }, omx = { o.f_82291_, o.f_82292_, o.f_82293_ };
            boolean overlap = true;
            for (int a = 0; a < 3; a++) if (a != axis && (omx[a] <= mn[a] + eps || omn[a] >= mx[a] - eps)) overlap = false;
            if (!overlap) continue;
            if (d > 0 && omn[axis] >= mx[axis] - eps) d = Math.min(d, omn[axis] - mx[axis]);
            else if (d < 0 && omx[axis] <= mn[axis] + eps) d = Math.max(d, omx[axis] - mn[axis]);
        }
        return Math.abs(d) < eps ? 0 : d;
    }

    /**
     * Always false here; Minecraft's causeFallDamage also hands the fall on to each passenger.
     */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public boolean m_20096_() { return onGround; }
    public boolean onGround() { return m_20096_(); }
    /** Stand-in: the ground flag as a player's move packet reports it. */
    public void setOnGround(boolean v) { onGround = v; }
    public boolean m_20068_() { return noGravity; }
    public boolean isNoGravity() { return m_20068_(); }
    public void m_20242_(boolean v) { noGravity = v; }
    public void setNoGravity(boolean v) { m_20242_(v); }
    public void m_274367_(float v) { maxUpStep = v; }
    protected void m_20101_() { }
    protected boolean m_20073_() { return false; }
    protected MovementEmission m_142319_() { return MovementEmission.ALL; }
    /**
     * Always false, as nothing here tracks fluids; Minecraft reports contact with water or a
     * bubble column.
     */
    public boolean m_20071_() { return false; }
    public boolean isInWaterOrBubble() { return m_20071_(); }

    // ---- size ----
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public AABB m_6921_() { return bb.m_82400_(0.5); }
    /**
     * Always true here; Minecraft compares the squared distance to the camera with the entity's
     * render range.
     */
    public boolean m_6000_(double camX, double camY, double camZ) { return true; }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    protected float m_6431_(Pose pose, EntityDimensions size) { return size.f_20378_ * 0.85F; }
    public void m_6210_() {
        EntityDimensions d = m_6972_(pose);
        dimensions = d;
        eyeHeight = m_6431_(pose, d);
        bb = d.m_20384_(x, y, z);
    }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float getBbWidth() { return m_20205_(); }
    public float getBbHeight() { return m_20206_(); }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose p) { pose = p; m_6210_(); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean v) { shiftKeyDown = v; }
    public boolean m_6069_() { return false; }
    public boolean m_20177_(Player player) { return m_20145_(); }
    public boolean m_20145_() { return false; }
    public void m_146915_(boolean v) { glowing = v; }
    public void m_20225_(boolean v) { silent = v; }

    // ---- distances ----
    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double distanceToSqr(Entity e) { return m_20280_(e); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public float distanceTo(Entity e) { return m_20270_(e); }

    // ---- life ----
    public void m_8119_() { m_6075_(); }
    public void m_6075_() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z;
        f_19859_ = yRot; f_19860_ = xRot;
        // Fire only counts down here; Minecraft's baseTick on the server also deals fire damage
        // every 20 ticks.
        if (remainingFireTicks > 0) remainingFireTicks--;
        tickCount = ++f_19797_;
        if (level != null && y < level.m_141937_() - 64) m_6088_();
    }
    protected void m_6088_() { m_146870_(); }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    /** Marks the entity removed, lets go of riders and vehicle, and leaves its level. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        m_20153_();
        // This leaves the vehicle for any reason; Minecraft stops riding only for KILLED and
        // DISCARDED, so unloading or changing dimension keeps the link.
        if (vehicle != null) m_8127_();
        if (level != null) level.removeEntityStandIn(this);
    }
    public void m_146912_() { removalReason = null; }
    public boolean m_213877_() { return removalReason != null; }
    public boolean isRemoved() { return m_213877_(); }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }
    /**
     * Reports true for any source the entity is not invulnerable to; Minecraft's base Entity.hurt
     * marks the entity hurt and returns false.
     */
    public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    /**
     * Minecraft also lets a creative-mode player's damage past invulnerability; this check does
     * not.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable && !source.bypassesInvulnerability(); }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { invulnerable = v; }
    public DamageSources m_269291_() { return DamageSources.INSTANCE; }
    public DamageSources damageSources() { return m_269291_(); }
    public void m_7822_(byte event) { }
    public boolean m_7313_(Entity attacker) { return false; }
    /** isAttackable: a player's left click may hit it. */
    public boolean m_6097_() { return true; }
    /** playerTouch: a player overlapping it touches it (an item is picked up). */
    public void m_6123_(Player player) { }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_20310_(int level) { return false; }
    public boolean m_6087_() { return false; }
    public boolean isPickable() { return m_6087_(); }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_7337_(Entity other) { return other.m_5829_() && !m_20365_(other); }
    public boolean m_6090_() { return true; }
    public boolean m_6072_() { return false; }
    public boolean m_6063_() { return true; }
    public boolean m_142391_() { return true; }
    public PushReaction m_7752_() { return PushReaction.NORMAL; }
    public boolean m_7306_(Entity e) { return this == e; }
    public boolean m_7307_(Entity other) { return false; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * Empty here; Minecraft plays the sound at the entity's position unless the entity is silent.
     */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { }
    /**
     * Null here; Minecraft builds the packet that spawns the entity on clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    // ---- names ----
    public Component m_7755_() { return customName != null ? customName : Component.m_237113_(type == null ? getClass().getSimpleName() : type.toString()); }
    /**
     * m_7755_ above falls back to a literal of the type's toString or class name; Minecraft uses
     * the type's translatable description.
     */
    public Component getName() { return m_7755_(); }
    public Component m_5446_() { return m_7755_(); }
    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean v) { customNameVisible = v; }
    public void m_213846_(Component message) { }
    @Override public String toString() { return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]"; }

    // ---- riding ----
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }
    /** Rides the vehicle when it accepts this passenger and Forge's EntityMountEvent is not cancelled. */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        // Minecraft's startRiding also refuses an unforced ride during the rider's boarding
        // cooldown or while it sneaks, and resets its pose to standing; this one does neither.
        if (!force && !vehicle.m_7310_(this)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) return false;
        if (this.vehicle != null) m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        Entity v = vehicle;
        if (v == null) return;
        if (!m_213877_() && MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, level, false))) return;
        vehicle = null;
        v.passengers.remove(this);
    }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean isVehicle() { return m_20160_(); }
    public boolean m_20159_() { return vehicle != null; }
    public boolean isPassenger() { return m_20159_(); }
    public Entity m_20202_() { return vehicle; }
    public LivingEntity m_6688_() { return null; }
    public boolean m_6109_() { return true; }
    public boolean m_20365_(Entity e) { return m_20201_() == e.m_20201_(); }
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public void m_7332_(Entity passenger) { m_19956_(passenger, Entity::m_6034_); }
    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (m_20363_(passenger)) move.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z);
    }
    public double m_6048_() { return dimensions.f_20378_ * 0.75; }
    public double m_6049_() { return 0; }
    public Vec3 m_7688_(LivingEntity passenger) { return new Vec3(x, bb.f_82292_, z); }
    public boolean shouldRiderSit() { return true; }

    // ---- Forge multipart ----
    public boolean isMultipartEntity() { return false; }
    public PartEntity<?>[] getParts() { return null; }

    // ---- data ----
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
}
