// Stand-in for Minecraft's net.minecraft.server.level.TicketType.
package net.minecraft.server.level;

import java.util.Comparator;

/** A named kind of chunk-loading ticket. */
public class TicketType<T> {
    private final String name;
    /**
     * Stored only: unlike Minecraft's TicketType, no getter exposes the comparator or the timeout
     * here.
     */
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }

    public static <T> TicketType<T> m_9462_(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0L); }
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) { return new TicketType<>(name, comparator, lifespan); }

    @Override public String toString() { return name; }
}
