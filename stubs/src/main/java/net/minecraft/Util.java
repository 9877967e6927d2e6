// Stand-in for Minecraft's net.minecraft.Util.
package net.minecraft;

public final class Util {
    private Util() {}

    /** Monotonic milliseconds. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
