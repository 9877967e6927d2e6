// Stand-in for Forge's net.minecraftforge.network.PacketDistributor.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Chooses which players a message goes to; here each target answers whether it reaches a given player. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((target, player) -> target == player);
    /**
     * Reaches every player whose m_9236_ matches the entity's, whereas Forge reaches only players
     * tracking the entity, plus the entity itself.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            (entity, player) -> entity == player || entity != null && entity.m_9236_() == player.m_9236_());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((nothing, player) -> true);

    private final BiPredicate<T, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<T, ServerPlayer> reaches) { this.reaches = reaches; }

    public PacketTarget with(Supplier<T> input) {
        T value = input.get();
        return new PacketTarget(player -> player != null && reaches.test(value, player));
    }

    public PacketTarget noArg() { return with(() -> null); }

    public static class PacketTarget {
        private final java.util.function.Predicate<ServerPlayer> reaches;

        PacketTarget(java.util.function.Predicate<ServerPlayer> reaches) { this.reaches = reaches; }

        public boolean reaches(ServerPlayer player) { return reaches.test(player); }
    }
}
