/*
 * Keeps an ordered list of Gameplay hooks that other code registers. Travel, arrival, discovery
 * and environment-protection queries are answered by consulting these hooks in registration order.
 * All interface methods have neutral defaults, so a hook overrides only what it needs.
 */
package dev.lanterns.space;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/** Registered gameplay hooks consulted on travel, arrival, discovery and environmental effects. */
public final class SpaceHooks {
    public interface Gameplay {
        default Optional<String> denyTravel(ServerPlayer player, UniverseData.Body destination) { return Optional.empty(); }
        default boolean environmentProtected(ServerPlayer player, UniverseData.Body body) { return false; }
        default void arrived(ServerPlayer player, UniverseData.Body body) {}
        default void discovered(ServerPlayer player, UniverseData.Body body) {}
    }
    private static final List<Gameplay> HOOKS = new ArrayList<>();
    /**
     * Null hooks are rejected here, so the loops below never meet one.
     */
    public static void register(Gameplay hook) { HOOKS.add(Objects.requireNonNull(hook)); }
    /**
     * The first hook that gives a reason wins, and later hooks are not asked.
     */
    public static Optional<String> denial(ServerPlayer p, UniverseData.Body b) { for (Gameplay hook : HOOKS) { Optional<String> why = hook.denyTravel(p,b); if (why.isPresent()) return why; } return Optional.empty(); }
    public static void arrived(ServerPlayer p, UniverseData.Body b) { for (Gameplay h : HOOKS) h.arrived(p,b); }
    public static void discovered(ServerPlayer p, UniverseData.Body b) { for (Gameplay h : HOOKS) h.discovered(p,b); }
    /**
     * Stops at the first hook that reports protection.
     */
    public static boolean protectedFromEnvironment(ServerPlayer p, UniverseData.Body b) { return HOOKS.stream().anyMatch(h -> h.environmentProtected(p,b)); }
    private SpaceHooks() {}
}
