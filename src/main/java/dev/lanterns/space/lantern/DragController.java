/*
 * Damped-spring steering of a velocity toward a positional error, with capped acceleration and
 * speed.
 */
package dev.lanterns.space.lantern;

import net.minecraft.world.phys.Vec3;

public final class DragController {
	public static Vec3 limit(Vec3 v, double max) { return v.m_82556_() > max * max ? v.m_82541_().m_82490_(max) : v; }

	public static Vec3 step(Vec3 velocity, Vec3 error) {
		Vec3 acceleration = limit(error.m_82490_(0.24).m_82546_(velocity.m_82490_(0.62)), 0.28);
		Vec3 next = limit(velocity.m_82549_(acceleration), 1.10);
		// Both squared lengths under 4.0E-4 means both lengths are under 0.02, so motion stops
		// instead of creeping.
		return error.m_82556_() < 4.0E-4 && next.m_82556_() < 4.0E-4 ? Vec3.f_82478_ : next;
	}

	private DragController() {
	}
}
