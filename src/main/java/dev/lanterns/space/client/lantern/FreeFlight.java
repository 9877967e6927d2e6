/*
 * Keeps a quaternion attitude for lantern free flight on the client and turns it into the player's
 * yaw and pitch and the camera's angles. enabled() decides whether flight is active and reseeds
 * the quaternion from the player's angles when the player, level or ring changes, when flight
 * restarts, or on every call while acrobatic steering is off; turn() and the camera handler both
 * call it first. turn() rotates the quaternion by mouse deltas, and the camera handler reads it
 * back each frame, smoothing yaw when a level camera or reduced motion is set.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side roll-compensated free-flight attitude. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class FreeFlight {
    private FreeFlight() {}

    private static final Quaternionf orientation = new Quaternionf();
    private static LocalPlayer traveler;
    private static Object level;
    private static UUID ring;
    private static boolean active;
    private static float cameraYaw;
    /**
     * Negative means no camera frame has been timed since the last reseed, so the next one uses a
     * one-tick step.
     */
    private static double cameraTime = -1D;

    public static boolean enabled() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        boolean flying = p != null && !p.m_20159_()
                && LanternFlight.mode(p) == 2
                && !SpaceClient.state.routing()
                && !SpaceClient.transitioning();
        UUID id = p == null ? null
                : BackupService.ringId(GreenLantern.ring(p));
        // Any change of player, level or ring id clears active, which forces a reseed below on the
        // next flying call.
        if (p != traveler || mc.f_91073_ != level || !Objects.equals(id, ring)) active = false;
        traveler = p;
        level = mc.f_91073_;
        ring = id;
        // Without acrobatic steering the quaternion is rebuilt on every call and just mirrors the
        // player's yaw and pitch; with it, only the first flying call after a reset reseeds.
        if (flying && (!active || !FlightTuning.ACROBATIC_STEERING.get())) {
            cameraYaw = p.m_146908_();
            cameraTime = -1D;
            orientation.identity()
                    .rotateY((float) Math.toRadians(-p.m_146908_()))
                    .rotateX((float) Math.toRadians(p.m_146909_()));
        }
        active = flying;
        return flying;
    }

    /** Rotates by local mouse input and keeps the equivalent vanilla view in sync. */
    public static boolean turn(LocalPlayer p, double yaw, double pitch) {
        if (!enabled() || LanternInput.blocked() || GripVisuals.rotating()) return false;
        if (!Double.isFinite(yaw) || !Double.isFinite(pitch)) return true;
        if (!FlightTuning.ACROBATIC_STEERING.get()) {
            // Classic steering lets the player turn normally, then enabled() rebuilds the
            // quaternion from the new angles.
            p.m_19884_(yaw, pitch);
            enabled();
            return true;
        }
        // Deltas are clamped to ±1000 and scaled by 0.15 degrees each, so 100 units of mouse
        // motion turn 15 degrees; JOML's rotateY and rotateX post-multiply, turning about the
        // body's own axes, and normalize stops drift over many frames.
        orientation
                .rotateY((float) Math.toRadians(-Mth.m_14008_(yaw, -1000D, 1000D) * 0.15D))
                .rotateX((float) Math.toRadians(Mth.m_14008_(pitch, -1000D, 1000D) * 0.15D))
                .normalize();
        Vec3 f = look();
        // Yaw and pitch are recovered from the forward vector: (0,0,1) gives yaw 0 and pitch 0,
        // and y is clamped before asin so rounding cannot produce NaN.
        p.m_146922_((float) Math.toDegrees(Math.atan2(-f.f_82479_, f.f_82481_)));
        p.m_146926_((float) -Math.toDegrees(Math.asin(Mth.m_14008_(f.f_82480_, -1D, 1D))));
        return true;
    }

    private static Vec3 axis(float x, float y, float z) {
        Vector3f v = new Vector3f(x, y, z).rotate(orientation);
        return new Vec3(v.x, v.y, v.z);
    }

    public static Vec3 look() { return axis(0F, 0F, 1F); }
    public static Vec3 left() { return axis(1F, 0F, 0F); }
    public static Vec3 up() { return axis(0F, 1F, 0F); }

    /**
     * Roll is the angle of the left vector against a roll-free frame for the same heading:
     * horizonLeft lies flat, perpendicular to the forward's heading, and horizonUp is built from
     * forward and horizonLeft, so a left vector equal to horizonLeft gives 0.
     */
    public static float roll(Vec3 forward, Vec3 left) {
        double yaw = Math.atan2(-forward.f_82479_, forward.f_82481_);
        Vec3 horizonLeft = new Vec3(Math.cos(yaw), 0D, Math.sin(yaw));
        Vec3 horizonUp = forward.m_82537_(horizonLeft).m_82541_();
        return (float) Math.toDegrees(Math.atan2(left.m_82526_(horizonUp), left.m_82526_(horizonLeft)));
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles e) {
        if (!enabled() || LanternInput.blocked() || GripVisuals.rotating()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (!FlightTuning.ACROBATIC_STEERING.get()) {
            // The front third-person view faces the player, so roll is mirrored there, as are yaw
            // and pitch further down.
            e.setRoll(FlightBodyPresentation.cameraRoll((float) e.getPartialTick())
                    * (mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT ? -1F : 1F));
            return;
        }
        boolean reverse = mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_FRONT;
        Vec3 f = look();
        float yaw = (float) Math.toDegrees(Math.atan2(-f.f_82479_, f.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.asin(Mth.m_14008_(f.f_82480_, -1D, 1D)));
        if (FlightTuning.LEVEL_CAMERA.get() || FlightTuning.REDUCED_MOTION.get()) {
            double now = mc.f_91073_.m_46467_() + e.getPartialTick();
            // dt is the elapsed ticks since the last frame, clamped to 0..2 and taken as 1 on the
            // first frame after a reseed.
            double dt = cameraTime < 0D ? 1D : Mth.m_14008_(now - cameraTime, 0D, 2D);
            cameraTime = now;
            // Preserve the aerial heading through vertical stops without creating
            // an unbounded coordinate singularity near the zenith or nadir.
            if (Math.abs(f.f_82480_) < 0.985D)
                cameraYaw += Mth.m_14036_(Mth.m_14177_(yaw - cameraYaw),
                        (float) (-24D * dt), (float) (24D * dt));
            // cameraYaw has just moved toward the look yaw by at most 24·dt degrees, so a 60
            // degree gap at dt 0.5 closes by 12; roll in this mode comes from the body
            // presentation, not the quaternion.
            e.setYaw(cameraYaw + (reverse ? 180F : 0F));
            e.setPitch(reverse ? -pitch : pitch);
            e.setRoll(FlightBodyPresentation.cameraRoll((float) e.getPartialTick())
                    * (reverse ? -1F : 1F));
        } else {
            e.setYaw(yaw + (reverse ? 180F : 0F));
            e.setPitch(reverse ? -pitch : pitch);
            // The free camera applies the quaternion's full attitude, including its roll.
            e.setRoll((reverse ? -1F : 1F) * roll(look(), left()));
        }
    }
}
