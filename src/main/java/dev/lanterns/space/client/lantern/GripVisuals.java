/*
 * Receives grip updates and keeps them by target entity id along with the game time each arrived,
 * treating a grip as live for 30 ticks after its last update. Render hooks use the live grips to
 * tilt gripped mobs and items, and beams() turns each grip into a beam starting from a recently
 * captured hand tip or, failing that, a point estimated from the owner's eye. tick() and the
 * camera handler rotate the held body: while grab is held the view is locked and each tick's mouse
 * movement is sent as a ROTATE request. A level change or logout drops all of this state.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Client side of the grip synchronization: tracks the grips the server sends,
 * draws their beams, orients gripped bodies and rotates the held body.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace",
        value = Dist.CLIENT)
public final class GripVisuals {
    private GripVisuals() {}

    /** Renders gripped item entities in the grip's orientation. */
    public static final class ItemRenderer extends ItemEntityRenderer {
        public ItemRenderer(EntityRendererProvider.Context c) { super(c); }

        @Override
        public void m_7392_(ItemEntity e, float yaw, float partial,
                PoseStack pose, MultiBufferSource buffers, int light) {
            ConstructNetwork.Grip g = state(e.m_19879_());
            if (g == null) {
                super.m_7392_(e, yaw, partial, pose, buffers, light);
                return;
            }
            // The push and pop bracket the parent render so the grip's yaw and pitch, and the
            // third rotation from e.m_32008_(partial), affect only this item.
            pose.m_85836_();
            pose.m_252781_(Axis.f_252436_.m_252977_(-g.yaw()));
            pose.m_252781_(Axis.f_252529_.m_252977_(g.pitch()));
            pose.m_252781_(Axis.f_252436_.m_252961_(-e.m_32008_(partial)));
            super.m_7392_(e, yaw, partial, pose, buffers, light);
            pose.m_85849_();
        }
    }

    private static final class State {
        final ConstructNetwork.Grip grip;
        /**
         * Game time at which the grip was last received, checked against the 30-tick limit.
         */
        final long at;
        State(ConstructNetwork.Grip grip, long at) { this.grip = grip; this.at = at; }
    }
    private static final Map<Integer, State> states = new HashMap<>();
    /**
     * Entity ids whose pose was pushed in before(), so after() pops exactly those and the pose
     * stack stays balanced.
     */
    private static final Set<Integer> tilted = new HashSet<>();
    private static ClientLevel stateLevel;
    /**
     * The first-person hand tip in view space, its capture time in nanoseconds and the
     * projection's m00 and m11 at capture; beams() uses them only within 250 ms of capture.
     */
    private static Vector3f handTip;
    private static long handAt;
    private static float handProjectionX = 1F;
    private static float handProjectionY = 1F;
    /** A body's view-space hand tip and when it was captured. */
    private record Anchor(Vector4f view, long at) {}
    /** Every body's view-space hand tip, by player entity id. */
    private static final Map<Integer, Anchor> bodyTips = new HashMap<>();
    private static boolean rotating;

    /**
     * Captures a player's view-space hand tip so the grip beam can start at that
     * player's arm. Skipped while glow is being captured or a screen is open.
     */
    public static void captureBody(Player player, PoseStack pose) {
        if (EnergyGlow.capturing()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;
        // The point 0.179 units along -Z in the current pose is stored in view space with its
        // capture time; beams() drops entries older than a second and uses them only within 250
        // ms.
        bodyTips.put(player.m_19879_(), new Anchor(
                new Vector4f(0F, 0F, -0.179F, 1F).mul(pose.m_85850_().m_252922_()),
                System.nanoTime()));
    }

    /** Whether the held body is being rotated while the camera stays locked. */
    public static boolean rotating() { return rotating; }

    /**
     * Entity id of the body held as of the last tick, -1 for none; lockYaw and lockPitch are the
     * view angles frozen when rotation began.
     */
    private static int heldId = -1;
    private static float lockYaw, lockPitch;

    /** Forgets grips that do not belong to the level now being rendered. */
    private static void checkLevel() {
        ClientLevel current =
                Minecraft.m_91087_().f_91073_;
        // Compared by identity, so only a switch to a different level object, or to none, clears
        // the state.
        if (current == stateLevel) return;
        states.clear();
        tilted.clear();
        bodyTips.clear();
        handTip = null;
        rotating = false;
        stateLevel = current;
    }

    /**
     * Captures the first-person hand tip in view space together with the
     * projection scale it was rendered with.
     */
    public static void capture(PoseStack pose) {
        Vector4f tip = new Vector4f(0F, 0F, -0.179F, 1F)
                .mul(pose.m_85850_().m_252922_());
        handTip = new Vector3f(tip.x, tip.y, tip.z);
        handAt = System.nanoTime();
        Matrix4f projection =
                RenderSystem.getProjectionMatrix();
        // m00 and m11 scale x and y in a perspective projection; beams() divides by the current
        // frame's values to carry the tip into that frame's projection.
        handProjectionX = projection.m00();
        handProjectionY = projection.m11();
    }

    public static void accept(ConstructNetwork.Grip p) {
        checkLevel();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A remove update drops the grip; otherwise it replaces any earlier one for the target,
        // and the new timestamp restarts the 30-tick window.
        if (p.remove()) states.remove(p.target());
        else states.put(p.target(), new State(p, mc.f_91073_.m_46467_()));
    }

    public static ConstructNetwork.Grip state(int entity) {
        checkLevel();
        Minecraft mc = Minecraft.m_91087_();
        State s = states.get(entity);
        // Stale grips read as absent: one received at tick 100 is still returned at tick 130 and
        // is null from 131 until refreshed.
        return s == null || mc.f_91073_ == null ||
                mc.f_91073_.m_46467_() - s.at > 30L ? null : s.grip;
    }

    /** The body the local player is carrying, if any. */
    public static Entity held() {
        checkLevel();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;
        // Frozen grips never count as held; with several candidates the first in HashMap iteration
        // order wins, and that order is unspecified.
        for (State s : states.values()) if (!s.grip.frozen() &&
                s.grip.owner() == mc.f_91074_.m_19879_() &&
                state(s.grip.target()) != null)
            return mc.f_91073_.m_6815_(s.grip.target());
        return null;
    }

    /** Whether the local player owns any live grip. */
    public static boolean hasOwned() {
        checkLevel();
        Minecraft mc = Minecraft.m_91087_();
        // Unlike held(), this also counts frozen grips.
        return mc.f_91074_ != null && states.values().stream().anyMatch(s ->
                s.grip.owner() == mc.f_91074_.m_19879_() &&
                        state(s.grip.target()) != null);
    }

    /**
     * Whether a body is held, or a live grip owned by the local player lies on
     * the look ray before the first block within 18 blocks.
     */
    public static boolean canSuspend() {
        if (held() != null) return true;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        Vec3 eye = mc.f_91074_.m_146892_();
        // The ray runs 18 blocks along the look direction and stops at the first block collider,
        // ignoring fluids; a grip qualifies if its target's box, grown by 0.3, meets the segment
        // from the eye to the hit location.
        BlockHitResult hit = mc.f_91073_.m_45547_(
                new ClipContext(eye,
                        eye.m_82549_(mc.f_91074_.m_20154_().m_82490_(18D)),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        mc.f_91074_));
        return states.values().stream().anyMatch(s -> {
            Entity e = mc.f_91073_.m_6815_(s.grip.target());
            return s.grip.owner() == mc.f_91074_.m_19879_() &&
                    state(s.grip.target()) != null && e != null &&
                    e.m_20191_().m_82400_(0.3D).m_82371_(eye, hit.m_82450_())
                    .isPresent();
        });
    }

    /** Set once the grab key has been released since the held body changed. */
    private static boolean rotationArmed;

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        Entity held = held();
        int id = held == null ? -1 : held.m_19879_();
        if (heldId != id) {
            // A newly held body needs a fresh grab press before it rotates.
            rotationArmed = false;
            heldId = id;
            rotating = false;
        }
        // Arming happens on any tick the grab key is up, so a grab press held from before the body
        // changed cannot start rotation.
        if (!LanternClient.GRAB.m_90857_()) rotationArmed = true;
        boolean wants = held != null && !LanternInput.blocked() && rotationArmed &&
                LanternClient.GRAB.m_90857_() &&
                !mc.f_91066_.f_92090_.m_90857_();
        if (wants) {
            // The first rotating tick only records the lock angles; later ticks compare against
            // them.
            if (!rotating) {
                lockYaw = mc.f_91074_.m_146908_();
                lockPitch = mc.f_91074_.m_146909_();
            } else {
                // The sent turn is the wrapped yaw difference and the pitch difference from the
                // lock, so a lock yaw of 10 and a current yaw of 25 send 15; totals up to 0.01 are
                // not sent.
                float yaw = Mth.m_14177_(
                        mc.f_91074_.m_146908_() - lockYaw);
                float pitch = mc.f_91074_.m_146909_() - lockPitch;
                if (Math.abs(yaw) + Math.abs(pitch) > 0.01)
                    ConstructBar.send(ConstructNetwork.ROTATE, yaw, pitch, false);
                // Setting both the current angles and f_19859_/f_19860_ back to the lock snaps the
                // view back, so the next tick's difference covers only new mouse movement.
                mc.f_91074_.m_146922_(lockYaw);
                mc.f_91074_.f_19859_ = lockYaw;
                mc.f_91074_.m_146926_(lockPitch);
                mc.f_91074_.f_19860_ = lockPitch;
            }
        }
        // FreeFlight checks this flag through rotating() and stops steering while it is set.
        rotating = wants;
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        // Holds the rendered view on the lock angles between ticks, mirrored in the front
        // third-person view.
        if (!rotating || !LanternClient.GRAB.m_90857_() || LanternInput.blocked()) return;
        Minecraft mc = Minecraft.m_91087_();
        boolean reverse = mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT;
        e.setYaw(lockYaw + (reverse ? 180F : 0F));
        e.setPitch(reverse ? -lockPitch : lockPitch);
    }

    public static List<LanternNetwork.Beam> beams(float partial) {
        // Without matrices the local hand tip uses the rotation fallback and captured body tips
        // are not used.
        return beams(partial, null, null);
    }

    public static List<LanternNetwork.Beam> beams(float partial,
            Matrix4f worldView, Matrix4f projection) {
        checkLevel();
        Minecraft mc = Minecraft.m_91087_();
        List<LanternNetwork.Beam> result = new ArrayList<>();
        if (mc.f_91073_ == null) return result;
        // Drop body anchors older than a second.
        bodyTips.entrySet().removeIf(entry ->
                System.nanoTime() - entry.getValue().at > 1_000_000_000L);
        // Drop grips not refreshed for 30 ticks.
        states.entrySet().removeIf(e -> mc.f_91073_.m_46467_() - e.getValue().at > 30L);
        // Each remaining non-frozen grip whose target exists and whose owner is a player yields
        // one beam.
        for (State s : states.values()) {
            ConstructNetwork.Grip g = s.grip;
            // Frozen bodies get no beam.
            if (g.frozen()) continue;
            Entity target = mc.f_91073_.m_6815_(g.target());
            Entity e = mc.f_91073_.m_6815_(g.owner());
            if (target == null || !(e instanceof Player p)) continue;
            Camera camera = mc.f_91063_.m_109153_();
            Vec3 start;
            // The captured first-person tip is used only for the local player, when the camera
            // type's m_90612_ check passes and the capture is under 250 ms old.
            if (p == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_() &&
                    handTip != null &&
                    System.nanoTime() - handAt < 250_000_000L) {
                if (worldView != null && projection != null) {
                    // x and y are rescaled by the ratio of the capture projection to this one, so
                    // a tip captured with m00 1.2 and drawn with m00 1.0 has x scaled by 1.2; the
                    // inverse world-view then gives an offset added to the camera position.
                    Vector4f unproject = new Vector4f(
                                    handTip.x * handProjectionX / projection.m00(),
                                    handTip.y * handProjectionY / projection.m11(),
                                    handTip.z, 1F)
                            .mul(new Matrix4f(worldView).invert());
                    start = camera.m_90583_().m_82520_(unproject.x, unproject.y,
                            unproject.z);
                } else {
                    // Fallback for callers without matrices.
                    Vector3f tip = new Vector3f(
                            -handTip.x, handTip.y, -handTip.z)
                            .rotate(camera.m_253121_());
                    start = camera.m_90583_().m_82520_(tip.x, tip.y, tip.z);
                }
            } else if (worldView != null && bodyTips.containsKey(p.m_19879_()) &&
                    System.nanoTime() - bodyTips.get(p.m_19879_()).at < 250_000_000L) {
                // Unproject the captured body hand tip with this frame's world-view inverse.
                Vector4f unproject = new Vector4f(
                        bodyTips.get(p.m_19879_()).view)
                        .mul(new Matrix4f(worldView).invert());
                start = camera.m_90583_().m_82520_(unproject.x, unproject.y, unproject.z);
            } else {
                // Last resort: the eye position moved 0.45 ahead along the look, 0.32 to the side
                // and 0.45 down; right is the horizontal perpendicular of look, so looking along
                // +Z it is (-1,0,0).
                Vec3 look = p.m_20252_(partial);
                Vec3 right = new Vec3(-look.f_82481_, 0D, look.f_82479_).m_82541_();
                // Start from the arm holding the ring.
                boolean left = (p.m_21206_().m_150930_(
                                (Item) LanternContent.RING.get()) ?
                        p.m_5737_().m_20828_() : p.m_5737_())
                        == HumanoidArm.LEFT;
                // If the off hand holds the ring the side is opposite the main arm, so a
                // right-handed player with the ring in the off hand starts on the left, at -0.32
                // along right.
                start = p.m_20299_(partial)
                        .m_82549_(look.m_82490_(0.45D))
                        .m_82549_(right.m_82490_(left ? -0.32D : 0.32D))
                        .m_82520_(0D, -0.45D, 0D);
            }
            // The beam ends at the target's interpolated position raised by half its height, and
            // its color comes from the owner's ring.
            Vec3 end = target.m_20318_(partial).m_82520_(0D, target.m_20206_() * 0.5D, 0D);
            result.add(new LanternNetwork.Beam(start, end,
                    GreenLantern.color(GreenLantern.ring(p)), 0.55F, true));
        }
        return result;
    }

    /** Rotates a gripped non-player model about its vertical center by the grip's yaw and pitch. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(RenderLivingEvent.Pre<?, ?> e) {
        ConstructNetwork.Grip g = state(e.getEntity().m_19879_());
        // Players are skipped, as are events already canceled; LOWEST priority makes this one of
        // the last handlers to see the event.
        if (g == null || e.isCanceled() || e.getEntity() instanceof Player) return;
        PoseStack p = e.getPoseStack();
        p.m_85836_();
        // Moving up half the height, rotating by -yaw, pitch and +yaw, then moving back tilts the
        // model by pitch about a horizontal axis set by the grip's yaw through the body's middle,
        // leaving its heading unchanged.
        p.m_85837_(0D, e.getEntity().m_20206_() * 0.5D, 0D);
        p.m_252781_(Axis.f_252436_.m_252977_(-g.yaw()));
        p.m_252781_(Axis.f_252529_.m_252977_(g.pitch()));
        p.m_252781_(Axis.f_252436_.m_252977_(g.yaw()));
        p.m_85837_(0D, -e.getEntity().m_20206_() * 0.5D, 0D);
        // The id is recorded only after the push, so after() pops only matching pushes.
        tilted.add(e.getEntity().m_19879_());
    }

    /** Pops the pose pushed by the pre-hook. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void after(RenderLivingEvent.Post<?, ?> e) {
        if (tilted.remove(e.getEntity().m_19879_())) e.getPoseStack().m_85849_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Same reset as checkLevel, with stateLevel set to null so that the next level counts as
        // new.
        states.clear();
        tilted.clear();
        bodyTips.clear();
        handTip = null;
        rotating = false;
        stateLevel = null;
    }
}
