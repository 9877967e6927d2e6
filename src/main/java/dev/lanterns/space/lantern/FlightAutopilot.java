/*
 * Computes autopilot steering toward a waypoint as a FlightDynamics.Input plus a mode number.
 * guide builds a look vector toward the waypoint and a horizontal left axis, then returns mode 1
 * (docking). Docking applies while waiting, inside a speed-based stopping distance, or when fast
 * motion points away from the target; otherwise guide returns mode 2 (full forward thrust). Speed
 * is capped at 3.75 or the server limit, whichever is lower, and rules copies the current Rules
 * with two fields set to zero.
 */
package dev.lanterns.space.lantern;

import net.minecraft.world.phys.Vec3;

public final class FlightAutopilot {
    public static final double CRUISE_SPEED = 3.75;

    public static double maximum(double serverLimit) {
        return Math.min(CRUISE_SPEED, serverLimit);
    }

    public record Guidance(FlightDynamics.Input input, int mode) {}

    public static Guidance guide(Vec3 position, Vec3 velocity, Vec3 waypoint,
                                 boolean waiting, double maximum) {
        Vec3 delta = waypoint.m_82546_(position);
        double distance = delta.m_82553_();
        Vec3 look = distance < 0.01 ? new Vec3(0, 0, 1)
                : delta.m_82541_();
        // Horizontal axis perpendicular to the look direction; falls back to +X
        // when looking straight up or down.
        Vec3 left = new Vec3(look.f_82481_, 0.0, -look.f_82479_);
        if (left.m_82556_() < 0.001) left = new Vec3(1.0, 0.0, 0.0);
        left = left.m_82541_();

        double cruise = maximum(maximum);
        // At 3.75, 3.75²/0.30 + 8 ≈ 54.9 blocks; at a cap of 1.0 the formula gives about 11.3, so
        // the 28-block floor applies.
        double stoppingDistance = Math.max(28.0,
                cruise * cruise / 0.30 + 8.0);
        // Also dock while moving fast in a direction away from the target.
        boolean docking = waiting || distance < stoppingDistance
                || velocity.m_82553_() > 0.4
                        && velocity.m_82541_().m_82526_(look) < 0.75;
        if (docking) {
            // The docking wish is 40% of the offset, e.g. 4.0 when 10 blocks away, before
            // FlightDynamics.limit(…, 1.0); waiting asks for zero.
            Vec3 wish = waiting
                    ? Vec3.f_82478_
                    : FlightDynamics.limit(delta.m_82490_(0.40), 1.0);
            // Rebuilds the horizontal look direction from left, so the wish's projection onto it
            // becomes the forward input and its Y part the vertical input.
            Vec3 forward = new Vec3(-left.f_82481_, 0, left.f_82479_);
            return new Guidance(new FlightDynamics.Input(
                    look, left, look.m_82537_(left),
                    (float) wish.m_82526_(forward), 0.0F,
                    (float) wish.f_82480_, false,
                    100, 100, 100, 100), 1);
        }

        // Cruise always requests full forward input, and the boolean is true only below 98% of the
        // capped speed, e.g. under 3.675 at 3.75.
        return new Guidance(new FlightDynamics.Input(
                look, left, look.m_82537_(left),
                1.0F, 0.0F, 0.0F,
                velocity.m_82553_() < maximum(maximum) * 0.98,
                150, 100, 100, 100), 2);
    }

    /**
     * Keeps every field of current except the fifth and seventh, which become 0.0.
     */
    public static FlightDynamics.Rules rules(FlightDynamics.Rules current) {
        return new FlightDynamics.Rules(
                current.hoverAcceleration(), current.hoverDrag(),
                current.hoverCap(), current.steering(),
                0.0, current.drag(), 0.0, current.boost());
    }

    private FlightAutopilot() {}
}
