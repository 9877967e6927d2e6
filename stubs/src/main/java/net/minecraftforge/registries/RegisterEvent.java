// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event posted once per registry: listeners put their objects into that registry. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) { this.registryKey = registryKey; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    /** Creates and registers the value if this event is for that registry; returns it, else null. */
    public <T> T register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        // Returns the value or null here, while Forge's register returns nothing.
        if (!registryKey.equals(key)) return null;
        T value = valueSupplier.get();
        Registry.m_122961_(ForgeRegistries.registry(key), name, value);
        return value;
    }

    /** Posts one RegisterEvent per known registry on the mod bus, blocks and items first. */
    public static void postAll(net.minecraftforge.eventbus.api.IEventBus modBus) {
        for (ResourceKey<? extends Registry<?>> key : ForgeRegistries.keys()) modBus.post(new RegisterEvent(key));
    }
}
