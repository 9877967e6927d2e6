/*
 * Stateless vector math that turns the current velocity and the control input into next tick's
 * velocity. Mode 1 is hover: velocity is eased toward a wish vector built on a horizontal frame.
 * Any other mode glides: the heading is rotated toward the look direction through turn, bent by
 * lift, then slowed by drag and pulled down by gravity, with an optional boost along look. Both
 * paths clamp the result with limit, and stalled is a separate test a caller can apply to a glide.
 */
package dev.lanterns.space.lantern;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class FlightDynamics {
    public record Input(Vec3 look, Vec3 left, Vec3 up, float forward, float strafe, float lift,
            boolean boost, int turn, int acceleration, int brake, int speed) {
        /**
         * Clears movement and boost but keeps the tuning values turn, acceleration, brake and
         * speed.
         */
        public Input neutral() { return new Input(look, left, up, 0, 0, 0, false, turn, acceleration, brake, speed); }
        public Input withoutStrafe() { return new Input(look, left, up, forward, 0, lift, boost, turn, acceleration, brake, speed); }
        /**
         * Boost survives only if the caller allows it; the other fields are copied unchanged.
         */
        public Input powered(boolean allowed) { return new Input(look, left, up, forward, strafe, lift, boost && allowed, turn, acceleration, brake, speed); }
    }

    public record Rules(double hoverAcceleration, double hoverDrag, double hoverCap, double steering,
            double lift, double drag, double gravity, double boost) {
        /**
         * Values used by the four-argument step.
         */
        public static final Rules DEFAULT = new Rules(0.075, 0.09, 0.68, 0.085, 0.035, 0.008, 0.065, 0.115);
    }

    public static Vec3 step(Vec3 velocity, Input input, int mode, double maximum) { return step(velocity, input, mode, maximum, Rules.DEFAULT); }

    public static Vec3 step(Vec3 velocity, Input input, int mode, double maximum, Rules r) {
        // A NaN or infinite velocity is reset to zero.
        if (!Double.isFinite(velocity.m_82556_())) velocity = Vec3.f_82478_;
        // For example, maximum 4 and speed 50 give 4 * 50 / 100 = 2.0; speed below 25 still yields
        // a quarter of the clamped maximum.
        double cap = Mth.m_14008_(maximum, 0.5D, 7.5D)
                * Mth.m_14045_(input.speed, 25, 100) / 100.0D;
        if (mode == 1) {
            // The horizontal part of left defines the hover frame; if left is nearly vertical it
            // falls back to +x, and forward is its horizontal perpendicular.
            Vec3 right = new Vec3(input.left.f_82479_, 0, input.left.f_82481_);
            if (right.m_82556_() < 0.01D) right = new Vec3(1, 0, 0);
            right = right.m_82541_();
            Vec3 forward = new Vec3(-right.f_82481_, 0, right.f_82479_);
            // Capping the wish at length 1 keeps diagonal input from exceeding hover speed.
            Vec3 wish = limit(forward.m_82490_(input.forward).m_82549_(right.m_82490_(input.strafe))
                                    .m_82520_(0, input.lift, 0), 1.0D);
            double drag = Mth.m_14008_(r.hoverDrag, 0.02D, 0.30D);
            double hoverCap = Math.min(cap, r.hoverCap);
            Vec3 target = wish.m_82490_(hoverCap);
            // With no input the velocity closes a drag fraction of the gap to zero; otherwise,
            // with the defaults and a cap of at least 0.68, it closes 0.075 / 0.68, about 0.11, of
            // the gap. Each change is limited to 0.15 per tick.
            double response = wish.m_82556_() < 0.001D ? drag : r.hoverAcceleration / Math.max(0.1D, hoverCap);
            return limit(velocity.m_82549_(limit(target.m_82546_(velocity).m_82490_(response),
                    r.hoverAcceleration * 2.0D)), cap);
        }
        double speed = velocity.m_82553_();
        // Speed 0.25 or less gives the floor 0.1, speed 0.825 gives 0.5, and 1.4 or more gives
        // 1.0, so slow gliders steer and lift weakly.
        double airflow = Mth.m_14008_((speed - 0.25D) / 1.15D, 0.1D, 1.0D);
        Vec3 desired = input.look.m_82549_(input.left.m_82490_(input.strafe * 0.5D))
                .m_82549_(input.up.m_82490_(input.lift * 0.35D)).m_82541_();
        // With the defaults, turn 100, airflow 1 and speed 1.4, this is 0.085 / 1.308, about 0.065
        // radians per tick.
        double turning = r.steering * Mth.m_14045_(input.turn, 50, 150) / 100.0D
                * airflow / (1.0D + speed * 0.22D);
        Vec3 heading = turn(velocity, desired, input.left, turning);
        // Lift acts along the part of the player's up vector perpendicular to the heading.
        Vec3 wingLift = input.up.m_82546_(heading.m_82541_().m_82490_(input.up.m_82526_(heading.m_82541_())));
        // Lift scales with airflow squared and the result is renormalised to the old speed, so
        // lift bends the path without adding speed.
        heading = heading.m_82549_(wingLift.m_82490_(r.lift * airflow * airflow)).m_82541_().m_82490_(speed);
        // Drag grows with speed and adds a braking term when forward input is negative; positive
        // forward input cuts the total to 78 percent.
        double reverse = r.drag + speed * 0.0025D
                + (input.forward < 0 ? 0.055D * Mth.m_14045_(input.brake, 50, 150) / 100.0D : 0.0D);
        if (input.forward > 0) reverse *= 0.78D;
        // The 0.7 floor means at most 30 percent of speed is lost per tick before gravity is
        // subtracted.
        Vec3 out = heading.m_82490_(Math.max(0.7D, 1.0D - reverse)).m_82520_(0, -r.gravity, 0);
        if (input.boost) out = out.m_82549_(input.look.m_82490_(r.boost));
        return limit(out, cap);
    }

    /**
     * Rotates v toward desired by at most angle radians and keeps its length; zero-length or
     * already aligned vectors come back unchanged.
     */
    static Vec3 turn(Vec3 v, Vec3 desired, Vec3 left, double angle) {
        double speed = v.m_82553_();
        if (speed < 1.0E-6D) return v;
        Vec3 forward = v.m_82490_(1.0D / speed);
        double dot = Mth.m_14008_(forward.m_82526_(desired), -1.0D, 1.0D);
        double missed = Math.acos(dot);
        if (missed < 1.0E-6D) return v;
        Vec3 bank = desired.m_82546_(forward.m_82490_(dot));
        // When desired points straight ahead or straight behind, the rotation plane comes from
        // left, and failing that from a cross product with a nearly vertical vector.
        if (bank.m_82556_() < 1.0E-8D) bank = left.m_82546_(forward.m_82490_(left.m_82526_(forward)));
        if (bank.m_82556_() < 1.0E-8D) bank = forward.m_82537_(new Vec3(0, 1, 0.01D));
        double applied = Math.min(missed, angle);
        return forward.m_82490_(Math.cos(applied))
                .m_82549_(bank.m_82541_().m_82490_(Math.sin(applied))).m_82490_(speed);
    }

    /**
     * Compares squared lengths, so no square root is taken unless clamping is needed.
     */
    public static Vec3 limit(Vec3 v, double cap) { return v.m_82556_() > cap * cap ? v.m_82541_().m_82490_(cap) : v; }

    public static boolean stalled(Vec3 velocity, Vec3 look) {
        // True when the velocity's component along look is below 0.42 or the speed is below 0.55.
        return velocity.m_82526_(look) < 0.42D || velocity.m_82553_() < 0.55D;
    }

    private FlightDynamics() {}
}
