/*
 * Runs a per-tick state machine for a flip and turns its age into animation curves: tick either
 * advances a running flip through 16 flip ticks and 14 recovery ticks back to age -1, or counts
 * consecutive ticks that meet the trigger. angle, tuck and camera read the age, blended between
 * the previous and current tick by the partial value.
 */
package dev.lanterns.space.client.lantern;

/** Owns flip simulation and animation time. */
public final class FlightFlipController {
  public static final int FLIP_TICKS = 16;
  public static final int RECOVERY_TICKS = 14;

  private int age = -1;
  private int previousAge = -1;
  private int readyTicks;
  private int warmup;
  private boolean armed = true;

  public void reset() {
    previousAge = age = -1;
    warmup = 0;
    readyTicks = 0;
    armed = true;
  }

  /** Starts a flip after a steep, fast climb has been held for two ticks; re-arms once the aim drops. */
  public void tick(boolean eligible, boolean boosting, boolean action, double aimUp, double verticalSpeed, double speed) {
    previousAge = age;
    if (!eligible) { reset(); return; }
    warmup++;
    if (age >= 0) {
      age++;
      if (age > FLIP_TICKS + RECOVERY_TICKS) age = -1;
      return;
    }
    // Re-arming needs the aim to drop below 0.30, so holding a steep aim cannot chain flips.
    if (aimUp < 0.30) armed = true;
    boolean trigger = armed && warmup > 8 && !boosting && !action
        && aimUp > 0.68 && verticalSpeed > 0.5 && speed > 7.0;
    readyTicks = trigger ? readyTicks + 1 : 0;
    if (readyTicks >= 2) {
      previousAge = age = 0;
      armed = false;
      readyTicks = 0;
    }
  }

  private double age(float partial) {
    if (age < 0) return -1;
    double previous = Math.max(0, previousAge);
    return previous + (age - previous) * Math.max(0, Math.min(1, partial));
  }

  /** Root pitch delta; zero outside the flip. */
  public double angle(float partial) {
    double raw = age(partial);
    if (raw < 0 || raw >= FLIP_TICKS) return 0;
    double t = raw / FLIP_TICKS;
    // Smootherstep 6t^5 - 15t^4 + 10t^3 has zero slope at both ends, so the full turn starts and
    // stops gently; at t = 0.5 the progress is 0.5, which is half a turn.
    double progress = t * t * t * (10 + t * (-15 + 6 * t));
    return -Math.PI * 2 * progress;
  }

  public double tuck(float partial) {
    double raw = age(partial);
    return raw < 0 || raw >= FLIP_TICKS ? 0 : Math.pow(Math.sin(Math.PI * raw / FLIP_TICKS), 2);
  }

  public double camera(float partial) {
    double raw = age(partial);
    if (raw < 0) return 0;
    // The camera share ramps to 1 over the first 3 ticks, then eases back to 0 across recovery
    // along a half cosine.
    if (raw < FLIP_TICKS) return Math.min(1, raw / 3.0);
    double recovery = Math.min(1, (raw - FLIP_TICKS) / RECOVERY_TICKS);
    return 0.5 + 0.5 * Math.cos(Math.PI * recovery);
  }

  public boolean active() { return age >= 0 && age < FLIP_TICKS; }
}
