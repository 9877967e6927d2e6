// Stand-in for Minecraft's net.minecraft.core.Registry: a real map from ResourceLocation to object.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    /** A defaulted registry answers the default entry for unknown keys and the default key for unknown values. */
    public Registry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    public static <V, T extends V> T m_122961_(Registry<V> registry, ResourceLocation id, T value) {
        registry.put(id, value);
        return value;
    }

    /**
     * The registry never freezes, whereas Minecraft throws on registration into a frozen registry.
     */
    private synchronized void put(ResourceLocation id, T value) {
        T old = byKey.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
    }

    public synchronized T m_7745_(ResourceLocation id) {
        T value = id == null ? null : byKey.get(id);
        return value != null || defaultKey == null ? value : byKey.get(defaultKey);
    }
    public synchronized boolean m_7804_(ResourceLocation id) { return byKey.containsKey(id); }
    public synchronized ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public Holder.Reference<T> m_246971_(ResourceKey<T> id) { return new Holder.Reference<>(id, m_7745_(id.m_135782_())); }

    public HolderLookup.RegistryLookup<T> m_255303_() {
        return id -> m_7804_(id.m_135782_()) ? Optional.of(new Holder.Reference<>(id, m_7745_(id.m_135782_()))) : Optional.empty();
    }

    private synchronized java.util.List<T> snapshot() { return java.util.List.copyOf(byKey.values()); }
    @Override public Iterator<T> iterator() { return snapshot().iterator(); }
    @Override public String toString() { return "Registry[" + (key == null ? "?" : key.m_135782_()) + "]"; }
}
