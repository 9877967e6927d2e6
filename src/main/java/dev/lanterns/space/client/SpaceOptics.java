/*
 * Stateless math for star effects: a slowly varying twinkle factor from time and index, and the
 * lens-flare strength.
 */
package dev.lanterns.space.client;

public final class SpaceOptics {
    public static float twinkle(double seconds, int index) {
        double slow = Math.sin(seconds * (0.33 + Math.floorMod(index, 17) * 0.023) + index * 2.31);
        double detail = Math.sin(seconds * 0.91 + index * 1.17);
        return (float) (0.22 + 0.78 * Math.pow(0.5 + 0.5 * (0.8 * slow + 0.2 * detail), 0.75));
    }

    public static float flare(double x, double y, double coverage, double angularRadius) {
        if (!Double.isFinite(x + y + coverage + angularRadius)) return 0.0F;
        // The edge fade is full at 0.85 and zero at 1.15; an x of 1.0 gives 0.5, squared to 0.25.
        double edge = Math.max(0.0D, Math.min(1.0D, (1.15D - Math.max(Math.abs(x), Math.abs(y))) / 0.30D));
        double disc = Math.max(0.0D, Math.min(1.0D, angularRadius / 0.045D));
        return (float) (edge * edge * Math.max(0.0D, 1.0D - coverage) * disc);
    }

    private SpaceOptics() {}
}
