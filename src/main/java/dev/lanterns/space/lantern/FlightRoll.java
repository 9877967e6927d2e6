/*
 * Detects a double-tap of sideways input and times the roll it starts, and supplies stateless
 * curves for the roll's sideways shift, per-tick step, camera lag and spin angle. Call tick once
 * per tick; active, direction and started then describe the current roll.
 */
package dev.lanterns.space.lantern;

/** Double-tap sideways roll: tap detection plus the shared smoothstep roll curves. */
public final class FlightRoll {
    public static final int DURATION = 16;
    public static final int DOUBLE_TAP = 7;
    public static final int COOLDOWN = 24;

    private int previous;
    private int tapped;
    private int direction;
    /**
     * Starting at -100 keeps the first tap from pairing with anything and keeps the cooldown from
     * blocking the first roll.
     */
    private long lastTap = -100;
    private long started = -100;

    public boolean tick(long time, float lateral, boolean eligible) {
        int input = lateral > .5f ? 1 : lateral < -.5f ? -1 : 0;
        if (!eligible) {
            reset();
            // Remembering the input here means a key held while ineligible isn't read as a fresh
            // press once eligible again.
            previous = input;
            return false;
        }
        boolean press = input != 0 && input != previous;
        previous = input;
        if (!press) {
            return false;
        }
        // Example: taps at 10 and 15 (gap 5, within 7) start a roll at 15 that is active through
        // 30; the next roll needs time 39 or later.
        if (input == tapped && time - lastTap <= DOUBLE_TAP && time - started >= COOLDOWN) {
            direction = input;
            started = time;
            tapped = 0;
            return true;
        }
        tapped = input;
        lastTap = time;
        return false;
    }

    public void reset() {
        direction = 0;
        tapped = 0;
        previous = 0;
        started = lastTap = -100;
    }

    public boolean active(long time) {
        return direction != 0 && time - started >= 0 && time - started < DURATION;
    }

    public int direction() { return direction; }
    public long started() { return started; }

    public static double displacement(double age) {
        double fraction = Math.max(0, Math.min(1, age / DURATION));
        // Smoothstep scaled to 3: it is 0 at age 0, 1.5 at age 8 and 3 from age 16 on.
        return 3 * fraction * fraction * (3 - 2 * fraction);
    }

    public static double step(double age) {
        return age < 0 || age >= DURATION ? 0 : displacement(age + 1) - displacement(age);
    }

    public static double cameraLag(double age) {
        if (age < 0 || age >= 26) return 0;
        // The riding curve starts 7 ticks late and spans 19 ticks, so it reaches 3 at age 26,
        // where the lag is back to 0.
        double riding = displacement(Math.max(0, age - DOUBLE_TAP) * DURATION / 19);
        return Math.max(0, displacement(age) - riding) * .8;
    }

    public static double angle(double age, int side) {
        if (age < 0 || age >= DURATION || side == 0) return 0;
        double fraction = age / DURATION;
        return side * Math.PI * 2 * (fraction * fraction * (3 - 2 * fraction));
    }
}
