package dev.lanterns.space.client.lantern;

/** Deterministic second-order spring response. */
public final class FlightPoseSpring {
    private double angle;
    private double rate;

    /** Current angle. */
    public double value() { return this.angle; }

    /** Current rate of change of the angle. */
    public double rate() { return this.rate; }

    /** Returns to a neutral pose at rest. */
    public void reset() { this.rate = 0.0d; this.angle = 0.0d; }

    /**
     * Solves the closed-form damped spring over one irregular tick.
     *
     * @param target target angle
     * @param dt    seconds elapsed
     * @param omega undamped angular frequency; larger settles faster
     * @param zeta  damping ratio; below one overshoots
     * @param limit safety bank ceiling
     */
    public double step(final double target, final double dt, final double omega, final double zeta, final double limit) {
        // Non-finite targets or times and non-positive steps leave the state untouched.
        if (!Double.isFinite(target) || !Double.isFinite(dt) || dt <= 0.0d) return this.angle;
        // Long gaps reset the spring instead of integrating across them.
        if (dt > 0.25d) { this.reset(); return this.angle; }
        // The target is held within the bank limit before solving, so the spring never aims past
        // the ceiling.
        final double goal = clamp(target, -limit, limit);
        final double displacement = this.angle - goal;
        final double velocity = this.rate;
        // Underdamped branch; ratios at or above 0.999 use the critically damped form, which
        // avoids dividing by an oscillation frequency near zero.
        if (zeta < 0.999d) {
            final double damping = omega * zeta;
            final double oscillation = omega * Math.sqrt(1.0d - zeta * zeta);
            final double decay = Math.exp(-damping * dt);
            final double cos = Math.cos(oscillation * dt);
            final double sin = Math.sin(oscillation * dt);
            // With omega 10, zeta 0.5, displacement 1 and rate 0: damping 5, oscillation about
            // 8.66, coefficient about 0.577.
            final double coefficient = (velocity + damping * displacement) / oscillation;
            this.angle = goal + decay * (displacement * cos + coefficient * sin);
            this.rate = decay * (velocity * cos - (damping * coefficient + oscillation * displacement) * sin);
        } else {
            // Critically damped closed form; exact for zeta 1 and an approximation for larger
            // ratios.
            final double decay = Math.exp(-omega * dt);
            final double coefficient = velocity + omega * displacement;
            this.angle = goal + (displacement + coefficient * dt) * decay;
            this.rate = (velocity - omega * coefficient * dt) * decay;
        }
        // Preserve inertia at respectable limits; clip and zero at safety ceilings.
        this.rate = clamp(this.rate, -2.0d * Math.PI, 2.0d * Math.PI);
        // Overshoot past the limit pins the angle and drops its rate, so the next step starts at
        // rest at the ceiling.
        if (Math.abs(this.angle) > limit) { this.angle = clamp(this.angle, -limit, limit); this.rate = 0.0d; }
        return this.angle;
    }

    /**
     * Assumes min is not above max; a negative limit returns the negated limit.
     */
    static double clamp(final double x, final double min, final double max) {
        return Math.max(min, Math.min(max, x));
    }
}
