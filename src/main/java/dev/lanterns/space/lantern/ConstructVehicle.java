/*
 * A rideable construct entity built from a stored design: it splits the design's 16x16x16 cell
 * pattern into hull-part hitboxes, seats riders on seat cells, and moves under one of four drive
 * models (car, plane, helicopter, anchored) picked from the design's behavior. summon checks the
 * ring's design, the space and the charge, spawns the vehicle and records it in a static
 * per-player map, so each player has at most one. On the server each tick checks owner, ring,
 * charge and expiry, runs the drive model from the latest pilot input, and publishes roll and
 * engine as synced data. Clients ease toward server positions through the lerp fields and re-place
 * the parts every tick.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ConstructVehicle extends ConstructActor {
    /**
     * Hitbox child of the vehicle holding an offset and size set by shape; zero width turns it off
     * for both width checks, it returns false for every damage source, interaction goes to the
     * parent, and it counts as matching both itself and the parent vehicle.
     */
    public static final class HullPart extends net.minecraftforge.entity.PartEntity<ConstructVehicle> {
        /**
         * Offset of the box centre in the vehicle's own frame; placeParts turns it into world
         * coordinates through the vehicle's frame.
         */
        private Vec3 local = Vec3.f_82478_;
        private float width;
        private float height;

        HullPart(ConstructVehicle parent) {
            super(parent);
        }

        void shape(Vec3 local, float width, float height) {
            this.local = local;
            this.width = width;
            this.height = height;
            m_6210_();
        }

        @Override
        protected void m_8097_() {
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            return EntityDimensions.m_20395_(width, height);
        }

        @Override
        public boolean m_6087_() {
            return width > 0.0F;
        }

        @Override
        public boolean m_5829_() {
            return width > 0.0F && !getParent().m_213877_();
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            return false;
        }

        @Override
        public InteractionResult m_6096_(Player p, InteractionHand hand) {
            return getParent().m_6096_(p, hand);
        }

        @Override
        public boolean m_7306_(Entity e) {
            return this == e || getParent() == e;
        }
    }

    /**
     * One part per 4x4x4 block of the 16-cube pattern, so 4*4*4 = 64 covers every possible block.
     */
    private static final int PARTS = 64;

    private final HullPart[] parts = new HullPart[PARTS];
    private int lerpSteps;
    private double lerpX;
    private double lerpY;
    private double lerpZ;
    private double lerpYRot;
    private double lerpXRot;

    public ConstructVehicle(EntityType<? extends ConstructVehicle> type, Level level) {
        super(type, level);
        f_19794_ = false;
        for (int i = 0; i < PARTS; i++) {
            parts[i] = new HullPart(this);
        }
        // reserve consecutive ids for the hull parts right after this entity's own id
        m_20234_(f_19843_.getAndAdd(PARTS + 1) + 1);
    }

    /**
     * Part ids are always the id plus 1 to 64, matching the block reserved in the constructor; for
     * id 100 the parts get 101 to 164.
     */
    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        for (int i = 0; i < PARTS; i++) {
            parts[i].m_20234_(id + i + 1);
        }
    }

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public net.minecraftforge.entity.PartEntity<?>[] getParts() {
        return parts;
    }

    /**
     * Recomputes every part box from the design, measuring x and z from the pattern centre (cell
     * 8) and y from the lowest occupied row, then scaling by the cell size u. For a block whose
     * cells span x 4..7, cx = (4+7+1)*0.5-8 = -2 cells. An empty pattern leaves no blocks, so
     * every part is zeroed.
     */
    private void layout() {
        CompoundTag d = design();
        int[] cells = d == null ? new int[0] : d.m_128465_("Pattern");
        double u = ConstructPattern.SCALES[ConstructPattern.scale(d)];
        int low = 16;
        for (int c : cells) {
            low = Math.min(low, (c >> 4) & 15);
        }
        // group cells into 4x4x4 blocks; each block becomes one hull part
        HashMap<Integer, int[]> min = new HashMap<>();
        HashMap<Integer, int[]> max = new HashMap<>();
        for (int c : cells) {
            int x = c & 15;
            int y = (c >> 4) & 15;
            int z = (c >> 8) & 15;
            // Packs block coordinates into six bits (x in bits 0-1, y in 2-3, z in 4-5), so keys
            // run 0..63 and i can never pass PARTS. Cell (5,9,14) gives 1 | 2<<2 | 3<<4 = 57.
            int key = (x >> 2) | ((y >> 2) << 2) | ((z >> 2) << 4);
            // Starting at 16 and -1 lets the first cell of a block set both bounds.
            int[] lo = min.computeIfAbsent(key, unused -> new int[] { 16, 16, 16 });
            int[] hi = max.computeIfAbsent(key, unused -> new int[] { -1, -1, -1 });
            lo[0] = Math.min(lo[0], x);
            lo[1] = Math.min(lo[1], y);
            lo[2] = Math.min(lo[2], z);
            hi[0] = Math.max(hi[0], x);
            hi[1] = Math.max(hi[1], y);
            hi[2] = Math.max(hi[2], z);
        }
        int i = 0;
        // HashMap iteration order fixes which part gets which block, so a part index is not tied
        // to any particular block.
        for (Integer key : min.keySet()) {
            int[] lo = min.get(key);
            int[] hi = max.get(key);
            double cx = (lo[0] + hi[0] + 1) * 0.5 - 8.0;
            double cy = (lo[1] + hi[1] + 1) * 0.5 - low;
            double cz = (lo[2] + hi[2] + 1) * 0.5 - 8.0;
            // The footprint is square, using the wider of the x and z spans; x 4..7 with z 0..1
            // gives max(3,1)+1 = 4 cells.
            float w = (float) (Math.max(hi[0] - lo[0], hi[2] - lo[2]) + 1) * (float) u;
            float h = (float) (hi[1] - lo[1] + 1) * (float) u;
            parts[i++].shape(new Vec3(cx * u, cy * u, cz * u), w, h);
        }
        // Leftover parts get zero width so placeParts skips them and both width checks return
        // false.
        for (; i < PARTS; i++) {
            parts[i].shape(Vec3.f_82478_, 0.0F, 0.0F);
        }
        placeParts();
    }

    /**
     * Moves every active part to its frame-transformed offset, saving the current coordinates
     * first so each part keeps its previous position next to the new one.
     */
    private void placeParts() {
        ActorRay.Frame frame = frame();
        for (HullPart part : parts) {
            if (part.width <= 0.0F) {
                continue;
            }
            Vec3 at = frame.toWorld(part.local);
            part.f_19854_ = part.m_20185_();
            part.f_19855_ = part.m_20186_();
            part.f_19856_ = part.m_20189_();
            part.f_19790_ = part.f_19854_;
            part.f_19791_ = part.f_19855_;
            part.f_19792_ = part.f_19856_;
            // The offset is the box centre, so half the height is subtracted to get the base the
            // part is positioned by.
            part.m_6034_(at.f_82479_, at.f_82480_ - part.height * 0.5, at.f_82481_);
        }
    }

    @Override
    protected void m_20101_() {
    }

    @Override
    protected boolean m_20073_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    protected Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    /**
     * The server's step count is ignored: every update is spread over exactly 3 client ticks by
     * tickLerp.
     */
    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        lerpX = x;
        lerpY = y;
        lerpZ = z;
        lerpYRot = yaw;
        lerpXRot = pitch;
        lerpSteps = 3;
    }

    /**
     * Each call covers 1/lerpSteps of the remaining gap, so the last step lands exactly; moving x
     * from 0 to 9 goes 0+9/3=3, then 3+6/2=6, then 6+3/1=9.
     */
    private void tickLerp() {
        if (lerpSteps <= 0) {
            return;
        }
        double x = m_20185_() + (lerpX - m_20185_()) / lerpSteps;
        double y = m_20186_() + (lerpY - m_20186_()) / lerpSteps;
        double z = m_20189_() + (lerpZ - m_20189_()) / lerpSteps;
        double dYaw = Mth.m_14175_(lerpYRot - m_146908_());
        m_146922_(m_146908_() + (float) dYaw / lerpSteps);
        m_146926_(m_146909_() + (float) (lerpXRot - m_146909_()) / lerpSteps);
        lerpSteps--;
        m_6034_(x, y, z);
    }

    /**
     * Three synced values: roll and engine are written by the server every tick, and drive is
     * written once at summon.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> ROLL = net.minecraft.network.syncher.SynchedEntityData
            .<Float>m_135353_(ConstructVehicle.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135029_);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> ENGINE = net.minecraft.network.syncher.SynchedEntityData
            .<Float>m_135353_(ConstructVehicle.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135029_);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DRIVE = net.minecraft.network.syncher.SynchedEntityData
            .<Integer>m_135353_(ConstructVehicle.class,
                    net.minecraft.network.syncher.EntityDataSerializers.f_135028_);

    /**
     * Drive codes also index DRIVES, so the anchored drive is named "seat" in messages.
     */
    public static final int CAR = 0;
    public static final int PLANE = 1;
    public static final int HELICOPTER = 2;
    public static final int ANCHORED = 3;
    private static final String[] DRIVES = { "car", "plane", "helicopter", "seat" };
    public static final double GRAVITY = 0.08;
    public static final double TAKEOFF = 0.6;

    /**
     * Drive defaults to CAR until summon writes the value mapped from the design.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ROLL, 0.0F);
        f_19804_.m_135372_(ENGINE, 0.0F);
        f_19804_.m_135372_(DRIVE, CAR);
    }

    public int drive() {
        return f_19804_.m_135370_(DRIVE);
    }

    /**
     * Maps a library behavior code to a drive: plane and helicopter match their library codes, 0
     * becomes ANCHORED and every other value falls back to CAR.
     */
    public static int drive(int behavior) {
        return behavior == ConstructLibrary.PLANE ? PLANE
                : behavior == ConstructLibrary.HELICOPTER ? HELICOPTER
                        : behavior == 0 ? ANCHORED : CAR;
    }

    public float engine() {
        return f_19804_.m_135370_(ENGINE);
    }

    @Override
    public double roll() {
        return f_19804_.m_135370_(ROLL);
    }

    public float rollO() {
        return rollO;
    }

    @Override
    public double pivotY() {
        // Half of the height computed by extent.
        return extent()[1] * 0.5;
    }

    /**
     * Shared by every instance and keyed by player UUID; summon and dismiss keep it at one vehicle
     * per player.
     */
    private static final Map<UUID, ConstructVehicle> ACTIVE = new HashMap<>();

    /**
     * Drops the player's entry and, if a vehicle was stored there, calls two methods on it; with
     * no entry nothing happens.
     */
    public static void dismiss(ServerPlayer p) {
        ConstructVehicle old = ACTIVE.remove(p.m_20148_());
        if (old != null) {
            old.m_20153_();
            old.m_146870_();
        }
    }

    /**
     * The owner's UUID here is server-side state, while the design tag separately stores the
     * owner's numeric id under Owner for owner(e).
     */
    private UUID owner;
    private UUID ringId;
    /**
     * Game time after which the tick removes the vehicle, set at summon to 12000 ticks ahead.
     */
    private long expires;
    /**
     * Game time of the last accepted input; after 10 ticks without input all controls reset to
     * zero.
     */
    private long inputAt;
    private long nextFire;
    private float throttle;
    private float steer;
    private boolean boost;
    private boolean climb;
    private boolean descend;
    private double engine;
    private float roll;
    private float rollO;
    /**
     * The design tag last laid out, compared by reference so layout runs only when a different tag
     * object arrives.
     */
    private CompoundTag laidOut;

    public boolean ownedBy(ServerPlayer player) {
        // A vehicle that has been replaced in the map reports false even for its own owner.
        return player.m_20148_().equals(owner) && ACTIVE.get(owner) == this;
    }

    public static ConstructVehicle active(ServerPlayer p) {
        return ACTIVE.get(p.m_20148_());
    }

    /**
     * Runs its checks in order: ring present and player not riding, design valid and with a seat,
     * then three space checks, then charge. Only after all pass are the owner fields set and the
     * vehicle added; if adding fails the 60 charge is put back. The earlier vehicle is dismissed
     * only after the new one is in the world, so any failed summon leaves it in place.
     */
    public static boolean summon(ServerPlayer p, BlockPos origin, int turn) {
        ItemStack ring = GreenLantern.ring(p);
        if (ring.m_41619_() || p.m_20159_()) {
            return false;
        }
        CompoundTag n = ConstructLibrary.definition(ring.m_41784_());
        try {
            ConstructLibrary.validate(n);
            if (!ConstructLibrary.rideable(n)) {
                throw new IllegalArgumentException("Mark a Seat cell first.");
            }
        } catch (IllegalArgumentException ex) {
            SpaceTravel.message(p, ex.getMessage());
            return false;
        }
        ConstructVehicle v = LanternContent.VEHICLE.get().m_20615_(p.m_9236_());
        // Colour and owner id are written into the design tag, so they travel with the synced
        // design.
        n.m_128405_("Color", GreenLantern.color(ring));
        n.m_128405_("Owner", p.m_19879_());
        v.f_19804_.m_135381_(DRIVE, drive(n.m_128451_("Behavior")));
        v.design(n);
        // Centres the vehicle on the block and turns it in quarter turns; turn 1 gives yaw 90.
        v.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_(), origin.m_123343_() + 0.5, turn * 90, 0.0F);
        v.m_6210_();
        // All three space checks fail with the same message, naming the drive through DRIVES.
        if (!(p.m_36326_()
                && p.m_9236_().m_46832_(net.minecraft.core.BlockPos.m_274561_(
                        v.m_20191_().f_82288_, v.m_20191_().f_82289_,
                        v.m_20191_().f_82290_),
                        net.minecraft.core.BlockPos.m_274561_(
                                v.m_20191_().f_82291_, v.m_20191_().f_82292_,
                                v.m_20191_().f_82293_)))) {
            SpaceTravel.message(p, "The " + DRIVES[v.drive()]
                    + " needs a clear space for its whole hull.");
            return false;
        }
        if (!p.m_9236_().m_6857_().m_61935_(v.m_20191_())
                || !p.m_9236_().m_45756_(v, v.m_20191_())) {
            SpaceTravel.message(p, "The " + DRIVES[v.drive()]
                    + " needs a clear space for its whole hull.");
            return false;
        }
        if (!p.m_9236_().m_7966_(p, origin)) {
            SpaceTravel.message(p, "The " + DRIVES[v.drive()]
                    + " needs a clear space for its whole hull.");
            return false;
        }
        if (!GreenLantern.spend(ring, 60)) {
            SpaceTravel.message(p, "The ring needs charging; summoning a ridden construct needs 60 energy.");
            return false;
        }
        v.owner = p.m_20148_();
        v.ringId = ring.m_41784_().m_128342_("RingId");
        v.expires = p.m_9236_().m_46467_() + 12000L;
        if (!p.m_284548_().m_7967_(v)) {
            // Refunds exactly the 60 spent just above.
            ring.m_41784_().m_128405_("Charge", GreenLantern.charge(ring) + 60);
            return false;
        }
        // Dismiss comes after the spawn succeeds and before the map entry is replaced.
        dismiss(p);
        ACTIVE.put(p.m_20148_(), v);
        LanternFlight.markUsed(p, 30);
        return true;
    }

    public static double[] extent(CompoundTag design) {
        int[] cells = design.m_128465_("Pattern");
        double u = ConstructPattern.SCALES[ConstructPattern.scale(design)];
        int minY = 16;
        int maxY = 0;
        double radius = 0.5;
        for (int c : cells) {
            minY = Math.min(minY, (c >> 4) & 15);
            maxY = Math.max(maxY, ((c >> 4) & 15) + 1);
            radius = Math.max(radius, Math.max(
                    Math.abs((c & 15) - 7.5),
                    Math.abs(((c >> 8) & 15) - 7.5)) * u + u * 0.5);
        }
        if (cells.length == 0) {
            return new double[] { 0.0, 1.0, 1.0 };
        }
        return new double[] { minY * u, Math.max(0.25, (maxY - minY) * u), radius * 2.0 };
    }

    public double[] extent() {
        return extent(design());
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Falls back to a 1x1 box while synced data is not yet present.
        if (f_19804_ == null) {
            return EntityDimensions.m_20395_(1.0F, 1.0F);
        }
        double[] ex = extent();
        // Width comes from the horizontal radius and height from the vertical span.
        return EntityDimensions.m_20395_((float) ex[2], (float) ex[1]);
    }

    /**
     * Relays the synced-data change, then re-lays out parts once per new design tag; the parts[0]
     * check skips calls arriving before the constructor has filled the array.
     */
    @Override
    public void m_7350_(net.minecraft.network.syncher.EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (design() == null || parts[0] == null || design() == laidOut) {
            return;
        }
        laidOut = design();
        m_6210_();
        layout();
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_7337_(Entity e) {
        // The vehicle's own parts are excluded; other entities defer to the parent class.
        if (e instanceof HullPart part && part.getParent() == this) {
            return false;
        }
        return super.m_7337_(e);
    }

    public List<Integer> seats() {
        return ConstructRoles.seats(design());
    }

    /**
     * Only players may board. The owner boards only when there is no pilot yet and the design has
     * a seat; others must fit into the seats beyond seat 0, so with 3 seats two non-owners are
     * allowed (counts 0 and 1 are below 2).
     */
    @Override
    protected boolean m_7310_(Entity e) {
        if (!(e instanceof Player)) {
            return false;
        }
        List<Integer> seats = seats();
        if (owner(e)) {
            return m_6688_() == null && !seats.isEmpty();
        }
        long others = m_20197_().stream().filter(o -> !owner(o)).count();
        return others < seats.size() - 1;
    }

    @Override
    public InteractionResult m_6096_(Player p, InteractionHand hand) {
        // The client reports success at once; seating is decided only on the server.
        if (m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (p.m_20159_()) {
            return InteractionResult.PASS;
        }
        if (m_7310_(p) && p.m_20329_(this)) {
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private boolean owner(Entity e) {
        return e.m_19879_() == design().m_128451_("Owner");
    }

    /**
     * The pilot is the first rider matching the Owner id that is a living entity; without the
     * owner aboard there is no pilot and input is ignored.
     */
    @Override
    public net.minecraft.world.entity.LivingEntity m_6688_() {
        for (Entity e : m_20197_()) {
            if (owner(e) && e instanceof net.minecraft.world.entity.LivingEntity l) {
                return l;
            }
        }
        return null;
    }

    // the owner always takes seat 0; other riders follow in passenger order
    public int seatIndex(Entity e) {
        // Returns -1 for an entity that is not a rider.
        if (owner(e)) {
            return 0;
        }
        int index = 1;
        for (Entity o : m_20197_()) {
            if (owner(o)) {
                continue;
            }
            if (o == e) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public boolean m_6109_() {
        return false;
    }

    /**
     * Places each rider on a seat cell, with extra riders clamped to the last seat; the offset
     * -u/2 + min(u/2, 0.25) gives -0.25 for u=1 and 0 for u=0.25.
     */
    @Override
    protected void m_19956_(Entity e, Entity.MoveFunction move) {
        int index = seatIndex(e);
        List<Integer> seats = seats();
        if (index < 0 || seats.isEmpty()) {
            return;
        }
        double u = ConstructPattern.SCALES[ConstructPattern.scale(design())];
        Vec3 seat = cellPoint(seats.get(Math.min(index, seats.size() - 1)))
                .m_82520_(0, -u * 0.5 + Math.min(u * 0.5, 0.25), 0);
        move.m_20372_(e, seat.f_82479_, seat.f_82480_, seat.f_82481_);
    }

    /**
     * Searches four layers (dy 0 to 3) of a 3x3 grid spaced half the width plus one block out from
     * the vehicle, including the centre column, and returns the first spot passing all three
     * checks; otherwise the rider goes 0.2 above the vehicle's top.
     */
    @Override
    public Vec3 m_7688_(net.minecraft.world.entity.LivingEntity e) {
        for (int dy = 0; dy <= 3; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Vec3 at = m_20182_().m_82520_(dx * (m_20205_() * 0.5 + 1.0), dy,
                            dz * (m_20205_() * 0.5 + 1.0));
                    if (m_9236_().m_46805_(net.minecraft.core.BlockPos.m_274446_(at))
                            && m_9236_().m_45756_(e,
                                    e.m_6972_(Pose.STANDING).m_20393_(at))
                            && m_9236_().m_6857_()
                                    .m_61937_(net.minecraft.core.BlockPos.m_274446_(at))) {
                        return at;
                    }
                }
            }
        }
        return m_20182_().m_82520_(0.0, m_20206_() + 0.2, 0.0);
    }

    /**
     * Only the current pilot's input counts; bit 0 of keys is climb and bit 1 is descend, and the
     * timestamp lets the tick drop stale input.
     */
    public void input(ServerPlayer p, float forward, float side, boolean fast, int keys) {
        if (p != m_6688_()) {
            return;
        }
        throttle = Mth.m_14036_(forward, -1.0F, 1.0F);
        steer = Mth.m_14036_(side, -1.0F, 1.0F);
        boost = fast;
        climb = (keys & 1) != 0;
        descend = (keys & 2) != 0;
        inputAt = m_9236_().m_46467_();
    }

    public void leave(ServerPlayer p) {
        if (m_20363_(p)) {
            p.m_8127_();
        }
    }

    /**
     * Muzzles are the design's role-2 cells; shots are at least 8 ticks apart and rotate through
     * the muzzles by tick count, so with 3 muzzles tick 40 uses (40/8)%3 = 2.
     */
    public void fire(ServerPlayer p) {
        List<Integer> muzzles = ConstructRoles.cells(design(), 2);
        if (p != m_6688_() || muzzles.isEmpty() || m_9236_().m_46467_() < nextFire) {
            return;
        }
        nextFire = m_9236_().m_46467_() + 8;
        EnergyBolt.fire(p, cellPoint(muzzles.get((f_19797_ / 8) % muzzles.size())), ringId);
    }

    @Override
    public void m_8119_() {
        // The old roll is saved before any update so both sides keep the previous value next to
        // the new one.
        rollO = roll;
        super.m_8119_();
        // Clients only ease toward server positions, copy the synced roll and re-place parts; all
        // physics runs on the server.
        if (m_9236_().f_46443_) {
            tickLerp();
            roll = f_19804_.m_135370_(ROLL);
            placeParts();
            return;
        }
        ServerPlayer p = owner == null
                ? null
                : ((ServerLevel) m_9236_()).m_7654_().m_6846_().m_11259_(owner);
        ItemStack ring = p == null
                ? ItemStack.f_41583_
                : BackupService.heldRingFor(p, ringId);
        // The vehicle is removed when the owner is gone, dead or in another level, the ring with
        // this RingId is not held or is empty, the time is past expiry, or SpaceTravel reports the
        // owner active.
        if (p == null || !p.m_6084_() || p.m_9236_() != m_9236_() || ring.m_41619_()
                || GreenLantern.charge(ring) == 0
                || m_9236_().m_46467_() > expires
                || SpaceTravel.active(p)) {
            if (p != null) {
                dismiss(p);
            } else {
                m_20153_();
                m_146870_();
                // The two-argument remove clears the entry only if it still maps to this vehicle,
                // so a newer vehicle stays registered.
                ACTIVE.remove(owner, this);
            }
            return;
        }
        for (Entity e : m_20197_()) {
            if (e instanceof Player rider) {
                rider.m_20260_(false);
            }
        }
        net.minecraft.world.entity.LivingEntity pilot = m_6688_();
        // Input older than 10 ticks, or no pilot, zeroes every control so the vehicle coasts
        // instead of repeating the last command.
        if (m_9236_().m_46467_() - inputAt > 10L || pilot == null) {
            throttle = 0.0F;
            steer = 0.0F;
            descend = false;
            climb = false;
            boost = false;
        }
        int drive = drive();
        switch (drive) {
            case PLANE -> plane(pilot != null);
            case HELICOPTER -> helicopter(pilot != null);
            case ANCHORED -> anchored();
            default -> car();
        }
        f_19804_.m_135381_(ROLL, roll);
        f_19804_.m_135381_(ENGINE, (float) engine);
        placeParts();
        // Cars draw charge while throttle is nonzero, planes and helicopters while engine is above
        // 0.05, and anchored never; the cost is 4 or 6 charge once every 20 ticks.
        boolean working = drive == CAR ? (throttle != 0.0F) : drive != ANCHORED && engine > 0.05;
        if (working && f_19797_ % 20 == 0) {
            GreenLantern.spend(ring, drive == CAR ? 4 : 6);
        }
        f_19789_ = 0.0F;
    }

    private Vec3 flatForward() {
        return Vec3.m_82498_(0.0F, m_146908_());
    }

    /**
     * If the moved box would reach an unloaded area or leave the world border, horizontal motion
     * is dropped and only vertical movement is kept. After moving, the first collision flag zeroes
     * stored horizontal velocity and the second zeroes vertical velocity, so speed does not build
     * up against obstacles.
     */
    private void travel(Vec3 velocity) {
        AABB next = m_20191_().m_82383_(velocity);
        if (!m_9236_().m_46832_(net.minecraft.core.BlockPos.m_274561_(next.f_82288_, next.f_82289_, next.f_82290_),
                net.minecraft.core.BlockPos.m_274561_(next.f_82291_, next.f_82292_, next.f_82293_))
                || !m_9236_().m_6857_().m_61935_(next)) {
            velocity = new Vec3(0.0, velocity.f_82480_, 0.0);
        }
        m_6478_(net.minecraft.world.entity.MoverType.SELF, velocity);
        Vec3 after = velocity;
        if (f_19862_) {
            after = new Vec3(0.0, after.f_82480_, 0.0);
        }
        if (f_19863_) {
            after = new Vec3(after.f_82479_, 0.0, after.f_82481_);
        }
        m_20256_(after);
    }

    /**
     * Holds the vehicle still and level with the engine off.
     */
    private void anchored() {
        engine = 0;
        roll = 0;
        m_146926_(0);
        m_20256_(Vec3.f_82478_);
    }

    /**
     * On the ground the velocity is split into forward speed along the yaw and sideways slip, of
     * which 55% is kept each tick. Steering scales with along/0.18 clamped to ±1, so a stopped car
     * does not turn and reversing steers the other way. Forward speed moves 7% per tick toward
     * throttle times 0.55 (0.85 boosted), or 4% when coasting; from rest at full throttle the
     * first tick adds 0.55*0.07 = 0.0385. Gravity of 0.08 applies every tick.
     */
    private void car() {
        m_274367_(1.05F);
        engine = Mth.m_14139_(0.1, engine, m_6688_() == null ? 0.0 : 1.0);
        Vec3 v = m_20184_();
        Vec3 f = flatForward();
        double along = v.f_82479_ * f.f_82479_ + v.f_82481_ * f.f_82481_;
        double speed = Math.abs(along);
        if (m_20096_()) {
            m_146922_(m_146908_() - steer * 4.2F * (float) Mth.m_14008_(along / 0.18, -1.0, 1.0));
            f = flatForward();
            double target = throttle * (boost ? 0.85 : 0.55);
            along += (target - along) * (throttle == 0.0F ? 0.04 : 0.07);
            // Descend acts as a brake, keeping 78% of forward speed per tick.
            if (descend) {
                along *= 0.78;
            }
            Vec3 lateral = v.m_82546_(f.m_82490_(v.f_82479_ * f.f_82479_ + v.f_82481_ * f.f_82481_))
                    .m_82542_(1, 0, 1)
                    .m_82490_(0.55);
            v = f.m_82490_(along).m_82549_(lateral).m_82520_(0, -0.08, 0);
        } else {
            v = v.m_82542_(0.995, 1, 0.995).m_82520_(0, -0.08, 0);
        }
        // Lean reaches full steer*3 degrees once speed is 0.4 or more.
        roll = Mth.m_14179_(0.2F, roll, (float) (steer * 3.0F * Mth.m_14008_(speed / 0.4, 0.0, 1.0)));
        m_146926_(Mth.m_14179_(0.2F, m_146909_(), 0));
        travel(v);
    }

    /**
     * Engine rises 0.02 per tick per unit of throttle and decays 0.02 per tick with no pilot. Lift
     * factor is airspeed squared over 0.36, so full lift comes at airspeed 0.6 and 0.3 gives 0.25,
     * capped at 1.25. Below full lift on the ground it taxis; otherwise it flies with pitch, bank
     * and drag.
     */
    private void plane(boolean piloted) {
        m_274367_(0.6F);
        engine = Mth.m_14008_(engine + throttle * 0.02, 0.0, 1.0);
        if (!piloted) {
            engine = Math.max(0.0, engine - 0.02);
        }
        ActorRay.Frame frame = frame();
        Vec3 v = m_20184_();
        double speed = v.m_82553_();
        Vec3 nose = frame.forward();
        Vec3 up = frame.up();
        double thrust = engine * (boost ? 0.062 : 0.042);
        double drag = speed * speed * 0.022 + speed * 0.004;
        double airspeed = Math.max(0.0, v.m_82526_(nose));
        double liftFactor = Mth.m_14008_(airspeed * airspeed / 0.36, 0.0, 1.25);
        boolean grounded = m_20096_() && liftFactor < 1.0;
        if (grounded) {
            m_146926_(Mth.m_14179_(0.25F, m_146909_(), 0));
            roll = Mth.m_14179_(0.25F, roll, 0);
            double along = v.f_82479_ * nose.f_82479_ + v.f_82481_ * nose.f_82481_;
            m_146922_(m_146908_() - steer * 3.0F * (float) Mth.m_14008_(along / 0.15, -1.0, 1.0));
            Vec3 f = flatForward();
            // Ground friction opposes the direction of travel and grows with speed squared;
            // descend brakes with 0.02 instead of 0.004, and tiny speeds snap to zero so it comes
            // to a stop.
            along += thrust - Math.signum(along) * (speed * speed * 0.03 + (descend ? 0.02 : 0.004));
            if (Math.abs(along) < 0.002) {
                along = 0.0;
            }
            v = f.m_82490_(along).m_82520_(0, -0.08, 0);
        } else {
            // Positive pitch is nose down here: descend adds pitch, and below airspeed 0.3 the
            // nose eases toward 55 until speed returns.
            float pitchRate = (float) (1.9 * Mth.m_14008_(airspeed / 0.6, 0.25, 1.1));
            float pitch = m_146909_();
            if (climb && !descend) {
                pitch -= pitchRate;
            } else if (descend) {
                pitch += pitchRate;
            } else {
                pitch = Mth.m_14179_(0.03F, pitch, 0);
            }
            if (airspeed < 0.3) {
                pitch = Mth.m_14179_(0.06F, pitch, 55);
            }
            m_146926_(Mth.m_14036_(pitch, -62.0F, 62.0F));
            float turn = (float) (steer * (1.4 + 1.8 * Mth.m_14008_(airspeed / 0.6, 0.0, 1.0)));
            m_146922_(m_146908_() - turn);
            roll = Mth.m_14179_(0.12F, roll, -steer * 38.0F);
            // The frame is rebuilt after yaw and pitch change so thrust and lift use the new nose
            // and up vectors.
            frame = frame();
            nose = frame.forward();
            up = frame.up();
            // Banking reduces lift by the cosine of roll; at the full 38 degrees about 79%
            // remains.
            double lift = 0.08 * liftFactor * Math.cos(Math.toRadians(roll));
            v = v.m_82549_(nose.m_82490_(thrust))
                    .m_82549_(up.m_82490_(lift))
                    .m_82520_(0, -0.08, 0);
            if (speed > 0.0001) {
                // Subtracting drag/speed of the velocity shortens it by drag while keeping its
                // direction.
                v = v.m_82546_(v.m_82490_(drag / speed));
            }
            double after = v.m_82553_();
            // While moving fast enough, 18% of the speed is turned onto the nose each tick so the
            // flight path follows where the plane points.
            if (after > 0.05 && airspeed > 0.24) {
                v = v.m_82490_(1 - 0.18).m_82549_(nose.m_82490_(after * 0.18));
            }
        }
        travel(v);
        // Hitting something sideways in the air pulls the pitch halfway back to level.
        if (f_19862_ && !m_20096_()) {
            m_146926_(Mth.m_14179_(0.5F, m_146909_(), 0.0F));
        }
    }

    /**
     * Engine spins up or down 0.012 per tick, about 84 ticks from 0 to 1. Lift is 0.08 times
     * engine squared, exactly cancelling gravity at full power. Climb, descend and hover damping
     * apply only once power exceeds 0.9, and vertical speed is then clamped to -0.55..0.45.
     */
    private void helicopter(boolean piloted) {
        m_274367_(0.6F);
        engine = Mth.m_14008_(engine + (piloted ? 0.012 : -0.012), 0.0, 1.0);
        Vec3 v = m_20184_();
        Vec3 f = flatForward();
        double power = engine * engine;
        double lift = 0.08 * power;
        double vertical = v.f_82480_ - 0.08 + lift;
        if (power > 0.9) {
            if (climb && !descend) {
                vertical += 0.03;
            } else if (descend) {
                vertical -= 0.024;
            } else {
                vertical *= 0.8;
            }
            vertical = Mth.m_14008_(vertical, -0.55, 0.45);
        }
        m_146922_(m_146908_() - steer * 2.8F * (float) power);
        f = flatForward();
        // Horizontal speed keeps 93% per tick and gains throttle*0.026*power forward, plus 0.012
        // more per unit when boosting.
        Vec3 horizontal = new Vec3(v.f_82479_, 0, v.f_82481_)
                .m_82490_(0.93)
                .m_82549_(f.m_82490_(throttle * 0.026 * power));
        if (boost) {
            horizontal = horizontal.m_82549_(f.m_82490_(throttle * 0.012 * power));
        }
        float along = (float) (horizontal.f_82479_ * f.f_82479_ + horizontal.f_82481_ * f.f_82481_);
        // Forward speed tilts the nose by up to 16 degrees and steering banks by up to 9, both
        // only when airborne.
        m_146926_(Mth.m_14179_(0.1F, m_146909_(),
                m_20096_() ? 0.0F : Mth.m_14036_(along * 30.0F, -16.0F, 16.0F)));
        roll = Mth.m_14179_(0.1F, roll, m_20096_() ? 0.0F : -steer * 9.0F * (float) power);
        v = new Vec3(horizontal.f_82479_, vertical, horizontal.f_82481_);
        // Resting on the ground cuts horizontal drift by 40% per tick.
        if (m_20096_() && vertical <= 0.0) {
            v = new Vec3(v.f_82479_ * 0.6, vertical, v.f_82481_ * 0.6);
        }
        travel(v);
    }

    /**
     * One-line status for display, using the synced engine and roll so it reads the same on both
     * sides; Locale.ROOT keeps the decimal point fixed.
     */
    public String describe() {
        return DRIVES[drive()] + " engine " + Math.round(engine() * 100)
                + "% speed " + String.format(Locale.ROOT, "%.2f", m_20184_().m_82553_())
                + " pitch " + Math.round(m_146909_())
                + " roll " + Math.round(roll())
                + (m_20096_() ? " ground" : " air");
    }
}
