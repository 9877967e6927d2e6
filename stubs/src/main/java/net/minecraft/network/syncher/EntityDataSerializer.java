// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer: the kind of a synced value.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

public final class EntityDataSerializer<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    EntityDataSerializer(String name, UnaryOperator<T> copier) { this.name = name; this.copier = copier; }

    public T m_7020_(T value) { return value == null ? null : copier.apply(value); }
    @Override public String toString() { return "EntityDataSerializer[" + name + "]"; }
}
