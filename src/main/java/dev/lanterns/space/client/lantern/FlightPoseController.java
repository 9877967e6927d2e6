/*
 * Turns per-tick velocity and aim samples into a smoothed body pose for flight rendering. tick
 * runs on a fixed 0.05 s step. It derives acceleration and turn rate only when the sample's
 * motionTick changes, blends the weight, flight and charge shares, and feeds pitch, bank and limb
 * targets through separate FlightPoseSpring instances. It then slerps the root orientation toward
 * the result. previous and current hold the last two ticks for render to interpolate, and after
 * reset the next tick re-seeds heading and orientation from the body yaw.
 */
package dev.lanterns.space.client.lantern;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Velocity samples are converted into fixed-step spring motion; frame rate never scales acceleration. */
public final class FlightPoseController {
  public record Settings(double bankDegrees, double hoverDegrees, double inertia, double settleSeconds, double blendSeconds) {
    public static final Settings DEFAULT = new Settings(50, 12, 1, 0.55, 0.30);
  }
  /**
   * velocity is per tick and is scaled by 20 to blocks per second; mode 2 steers heading by
   * velocity, and other modes steer by aim.
   */
  public record Sample(Vec3 velocity, Vec3 aim, long motionTick, int mode, double charge, boolean boost, boolean grounded, double bodyYaw, boolean reset) {}
  public record Pose(Quaternionf root, double weight, double flight, double pitch, double bank, double targetBank,
      double yawLag, double limbPitch, double limbSide, double hipTwist, double ringReach, double settle, double charge,
      double speed, double forwardAcceleration, double lateralAcceleration, double turnDemand) {
    public static Pose empty() { return new Pose(new Quaternionf(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); }
  }

  private final FlightPoseSpring pitch = new FlightPoseSpring(), bank = new FlightPoseSpring(),
      limbPitch = new FlightPoseSpring(), limbSide = new FlightPoseSpring(), hipTwist = new FlightPoseSpring(),
      ringReach = new FlightPoseSpring(), settle = new FlightPoseSpring();
  private Vec3 previousVelocity, acceleration = Vec3.ZERO, heading = new Vec3(0, 0, 1);
  private long motionTick = Long.MIN_VALUE;
  private double turnRate, headingYaw, weight, flight, charge, sampleAge;
  private boolean initialized, wasGrounded;
  private Quaternionf orientation = new Quaternionf();
  private Pose previous = Pose.empty(), current = Pose.empty();

  public void reset() {
    pitch.reset(); bank.reset(); limbPitch.reset(); limbSide.reset(); hipTwist.reset(); ringReach.reset(); settle.reset();
    previousVelocity = null; acceleration = Vec3.ZERO; motionTick = Long.MIN_VALUE; turnRate = weight = flight = charge = sampleAge = 0;
    initialized = false; previous = current = Pose.empty();
  }

  private static double clamp(double x, double min, double max) { return FlightPoseSpring.clamp(x, min, max); }
  private static double rad(double x) { return Math.toRadians(x); }
  private static double mix(double a, double b, double t) { return a + (b - a) * t; }
  private static double wrap(double a) { return Math.atan2(Math.sin(a), Math.cos(a)); }
  private static Vec3 horizontal(Vec3 v, Vec3 fallback) {
    // Below 0.05 horizontal length (squared 0.0025) the direction is unreliable, so the fallback
    // is kept.
    return v.horizontalDistanceSqr() > 0.0025 ? new Vec3(v.x, 0, v.z).normalize() : fallback;
  }
  /**
   * Gives the signed horizontal angle from a to b; it is negative when b lies toward the right
   * vector that tick builds from a.
   */
  private static double signed(Vec3 a, Vec3 b) { return Math.atan2(a.z * b.x - a.x * b.z, a.x * b.x + a.z * b.z); }
  private static Vec3 limit(Vec3 v, double cap) { return v.lengthSqr() > cap * cap ? v.normalize().scale(cap) : v; }

  public void tick(Sample s, Settings c) {
    // Non-finite input clears all state and skips the tick, so NaN never reaches the springs.
    if (!Double.isFinite(s.velocity.lengthSqr()) || !Double.isFinite(s.aim.lengthSqr())) { reset(); return; }
    if (s.reset) reset();
    double dt = 0.05;
    if (!initialized) {
      headingYaw = rad(s.bodyYaw); heading = new Vec3(-Math.sin(headingYaw), 0, Math.cos(headingYaw));
      orientation = new Quaternionf().rotationY((float) -headingYaw);
      previous = current = new Pose(new Quaternionf(orientation), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      // motionTick now matches the sample, so no acceleration is derived on this first tick.
      previousVelocity = s.velocity.scale(20); motionTick = s.motionTick; wasGrounded = s.grounded; initialized = true;
    }
    previous = current;
    Vec3 v = s.velocity.scale(20); double speed = v.length(); sampleAge += dt;
    if (s.motionTick != motionTick) {
      // Sample spacing is in seconds, so one tick apart gives 0.05; backward steps or gaps over
      // 0.5 s zero acceleration and turn rate instead.
      double sampleDt = (s.motionTick - motionTick) / 20.0;
      if (sampleDt > 0 && sampleDt <= 0.5) {
        // Acceleration is capped at 180 blocks/s² and low-passed with a 0.1 s time constant over
        // the real sample spacing.
        Vec3 raw = limit(v.subtract(previousVelocity).scale(1 / sampleDt), 180);
        acceleration = acceleration.lerp(raw, 1 - Math.exp(-sampleDt / 0.10));
        Vec3 nextHeading = heading;
        // In mode 2, heading follows horizontal velocity once that exceeds 0.8 or 8% of speed;
        // otherwise it keeps the old heading.
        if (s.mode == 2 && v.horizontalDistance() > Math.max(0.8, speed * 0.08)) nextHeading = horizontal(v, heading);
        else if (s.mode != 2) nextHeading = horizontal(s.aim, heading);
        turnRate = mix(turnRate, clamp(signed(heading, nextHeading) / sampleDt, -5, 5), 1 - Math.exp(-sampleDt / 0.10));
        heading = nextHeading;
      } else { acceleration = Vec3.ZERO; turnRate = 0; }
      previousVelocity = v; motionTick = s.motionTick; sampleAge = 0;
    }
    // With no new sample for over 0.2 s, acceleration and turn rate decay with a 0.12 s time
    // constant instead of holding their last values.
    if (sampleAge > 0.20) { acceleration = acceleration.scale(Math.exp(-dt / 0.12)); turnRate *= Math.exp(-dt / 0.12); }
    Vec3 right = new Vec3(-heading.z, 0, heading.x);
    double forwardA = acceleration.dot(heading), lateralA = acceleration.dot(right);
    Vec3 aimHorizontal = horizontal(s.aim, heading);
    double demand = clamp(signed(heading, aimHorizontal), -1, 1);
    double speedBlend = clamp((speed - 4.0) / 25.0, 0, 1);
    double modeTarget = s.mode > 0 && !s.grounded ? 1 : 0;
    // The blend reaches about 95% (1 - e^-3) after blendSeconds, which is 0.30 s by default.
    weight = mix(weight, modeTarget, 1 - Math.exp(-dt * 3.0 / c.blendSeconds));
    flight = mix(flight, s.mode == 2 && !s.grounded ? 1 : 0, 1 - Math.exp(-dt * 3.0 / c.blendSeconds));
    charge = mix(charge, s.charge, 1 - Math.exp(-dt * 12));

    double targetYaw = Math.atan2(-heading.x, heading.z);
    double yawLag = clamp(wrap(rad(s.bodyYaw) - targetYaw), rad(-25), rad(25));
    // headingYaw turns at most 24° per tick, so a sudden reversal spreads over several ticks.
    headingYaw += clamp(wrap(targetYaw - headingYaw), rad(-24), rad(24));
    double forwardSpeed = v.dot(heading);
    double hoverPitch = rad(clamp(forwardA * 0.45 + forwardSpeed * 0.75, -c.hoverDegrees, c.hoverDegrees));
    // Above 4 blocks/s, pitch follows travel, with level flight at 90° and straight up at 0°;
    // slower motion uses a fixed 42°.
    double travelPitch = speed > 4 ? Math.PI / 2 - Math.atan2(v.y, v.horizontalDistance()) : rad(42);
    // stall rises as the per-tick velocity along aim falls below 0.55, and a full stall pulls
    // pitch halfway toward 32°.
    double stall = clamp((0.55 - s.velocity.dot(s.aim)) / 0.55, 0, 1);
    travelPitch = mix(travelPitch, rad(32), stall * 0.5);
    double targetPitch = mix(hoverPitch, travelPitch + rad(clamp(-forwardA * 0.04, -5, 5)), flight);
    double targetBank = mix(rad(clamp(-lateralA * 0.28, -c.hoverDegrees, c.hoverDegrees)),
        rad(clamp((-lateralA * 0.85 + turnRate * 32 + demand * 25) * speedBlend, -c.bankDegrees, c.bankDegrees)), flight);
    double currentPitch = pitch.step(targetPitch, dt, 18, 1, Math.PI), currentBank = bank.step(targetBank, dt, 18, 1, rad(c.bankDegrees));
    // settleSeconds is clamped to 0.30..0.80, so omega stays between about 6.9 and 18.3.
    double omega = 5.5 / clamp(c.settleSeconds, 0.30, 0.80);
    double trail = rad(clamp((forwardA * 0.75 + forwardSpeed * 1.10) * c.inertia, -24, 24));
    double side = rad(clamp(-lateralA * 0.60 * c.inertia, -20, 20));
    double lp = limbPitch.step(trail, dt, omega, 0.72, rad(25)), ls = limbSide.step(side, dt, omega * .93, .75, rad(23));
    double hips = hipTwist.step(clamp(-turnRate * .06, -rad(10), rad(10)), dt, omega, .85, rad(12));
    double reach = ringReach.step((s.boost ? .16 : 0) + clamp(acceleration.y * .002, -.10, .14), dt, 20, 1, .22);
    // The landing impulse applies only on the tick grounded turns true; falling at 10 blocks/s
    // gives 0.09.
    double landing = s.grounded && !wasGrounded ? clamp(-previousVelocity.y * .009, 0, .14) : 0;
    double compression = settle.step(landing + clamp(acceleration.y * .002, -.10, .12), dt, omega, .85, .16);
    wasGrounded = s.grounded;
    // Pitch and bank are scaled by weight, so on the ground or outside flight the root falls back
    // to plain yaw.
    Quaternionf desired = rootOrientation(headingYaw, currentPitch * weight, currentBank * weight, flight);
    // A rate of 18 per second closes about 59% of the gap to the desired orientation each tick.
    orientation.slerp(desired, (float) (1 - Math.exp(-dt * 18))).normalize();
    current = new Pose(new Quaternionf(orientation), weight, flight, currentPitch, currentBank, targetBank,
        yawLag, lp, ls, hips, reach, compression, charge, speed, forwardA, lateralA, demand);
  }

  public Pose current() { return current; }

  /** Yaw, then roll, then pitch, followed by one final yaw for the flight share of the bank. */
  public static Quaternionf rootOrientation(double yaw, double pitch, double bank, double flight) {
    // At flight 0 the whole bank is a Z roll before pitch; at flight 1 it becomes a Y turn after
    // pitch, and values in between split it.
    return new Quaternionf().rotationY((float) -yaw).rotateZ((float) (-bank * (1 - flight))).rotateX((float) pitch)
        .rotateY((float) (-bank * flight));
  }


  /** Keeps vanilla look/arm aiming in world space after the root applies the body orientation. */
  public static Quaternionf preserveWorldAim(Quaternionf root, double bodyYaw, Quaternionf vanilla) {
    // Model space is turned half a revolution about X relative to world space.
    Quaternionf modelAxes = new Quaternionf().rotationX((float) Math.PI);
    // Combines the inverse of the root, taken in model axes, with the body yaw turn; placing it
    // before vanilla cancels the root's rotation beyond that yaw.
    Quaternionf presentationLeak = new Quaternionf(root).mul(modelAxes).conjugate()
        .mul(new Quaternionf().rotationY((float) -Math.toRadians(bodyYaw))).mul(modelAxes);
    return presentationLeak.mul(vanilla).normalize();
  }

  /** Decomposes a rotation into the renderer's X, Y and Z model angles. */
  public static Vector3f modelAngles(Quaternionf q) {
    Matrix3f m = new Matrix3f().set(q);
    // The clamp keeps asin defined when rounding pushes -m02 just past ±1.
    double y = Math.asin(clamp(-m.m02(), -1, 1));
    double x, z;
    // Near ±90° about Y, X and Z cannot be separated, so X is fixed at 0 and Z takes the remaining
    // turn.
    if (Math.abs(Math.cos(y)) > 1.0e-4) {
      x = Math.atan2(m.m12(), m.m22());
      z = Math.atan2(m.m01(), m.m00());
    } else {
      x = 0;
      z = Math.atan2(-m.m10(), m.m11());
    }
    return new Vector3f((float) x, (float) y, (float) z);
  }

  public Pose render(double partial) {
    // Rotation is slerped and smooth fields are mixed by the partial tick, while targetBank, speed
    // and the acceleration terms use current values only.
    double a = clamp(partial, 0, 1); Pose p = previous, c = current;
    return new Pose(new Quaternionf(p.root).slerp(c.root, (float) a).normalize(), mix(p.weight, c.weight, a),
        mix(p.flight, c.flight, a), mix(p.pitch, c.pitch, a), mix(p.bank, c.bank, a), c.targetBank,
        mix(p.yawLag, c.yawLag, a), mix(p.limbPitch, c.limbPitch, a), mix(p.limbSide, c.limbSide, a),
        mix(p.hipTwist, c.hipTwist, a), mix(p.ringReach, c.ringReach, a), mix(p.settle, c.settle, a),
        mix(p.charge, c.charge, a), c.speed, c.forwardAcceleration, c.lateralAcceleration, c.turnDemand);
  }
}
