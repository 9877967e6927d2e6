// Stand-in for Minecraft's net.minecraft.core.RegistryAccess: the registries a server knows by key.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    /** The registry for the key; an empty one is made the first time a key is asked for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        // Minecraft throws for an unknown key; this stub adds an empty registry.
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry((ResourceKey) k));
    }
}
