package dev.lanterns.space.lantern;

/** Counts consecutive ticks aimed at the same target; locks once DWELL is reached. */
public final class TargetLock {
    public static final int DWELL = 6;
    private int candidate = -1, ticks;

    public boolean tick(int id) {
        // A negative id resets the count; a new target starts at 1; the count stays at DWELL, so a
        // held target keeps reporting locked.
        ticks = id < 0 ? 0 : id == candidate ? Math.min(DWELL, ticks + 1) : 1;
        candidate = id;
        return ticks == DWELL;
    }

    public int progress() { return ticks; }
    public int candidate() { return candidate; }
}
