/*
 * Decides each tick whether automatic flight should end. Mode 0 ends after a drop of more than 4
 * below the highest height seen, and mode 2 ends after enough back-pedalling ticks at low speed.
 */
package dev.lanterns.space.lantern;

import net.minecraft.world.phys.Vec3;

public final class AutoFlight {
	private int braking;
	private double peak = Double.NaN;
	private double previous = Double.NaN;

	public static double settlingSpeed(Vec3 velocity, Vec3 look) {
		return velocity.f_82480_ < 0 && look.f_82480_ > -0.5 ? Math.max(velocity.m_165924_(), -velocity.f_82480_ * 0.5) : velocity.m_82553_();
	}

	public boolean tick(boolean enabled, int mode, boolean grounded, boolean blocked,
			FlightDynamics.Input input, double speed, double y, boolean nearSurface) {
		// A first tick, or a height change of more than 12 in one tick, resets the peak and the
		// braking count, so the jump is not read as a fall.
		if (!enabled || grounded || !Double.isFinite(previous) || Math.abs(y - previous) > 12) {
			peak = y;
			braking = 0;
		}
		previous = y;
		if (!enabled || grounded) return false;
		peak = Math.max(peak, y);
		if (mode == 0) return peak - y > 4.0;
		peak = y;
		boolean settling = mode == 2 && !blocked && !input.boost() && input.forward() < -0.5
				&& Math.abs(input.strafe()) < 0.1 && Math.abs(input.lift()) < 0.1
				&& speed < (nearSurface ? 1.2 : 0.8);
		braking = settling ? braking + 1 : 0;
		return braking >= (nearSurface ? 6 : 20);
	}
}
