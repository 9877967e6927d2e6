package dev.lanterns.space.lantern.backup;

import java.util.Objects;
import java.util.UUID;

/**
 * Equality for optional asynchronous UI guards.
 *
 * <p>Both null and the all-zero UUID mean "no value" and are treated as equal to each other; any other UUID
 * compares by value.
 */
public final class EchoUiIdentity {
    private static final UUID ZERO = new UUID(0L, 0L);
    /**
     * Null and the all-zero UUID both normalize to null, so a guard left unset matches a revision
     * that was never assigned.
     */
    public static boolean matches(UUID expected, UUID current) {
        return Objects.equals(normalize(expected), normalize(current));
    }
    private static UUID normalize(UUID revision) { return ZERO.equals(revision) ? null : revision; }
    private EchoUiIdentity() {}
}
