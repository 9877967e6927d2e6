// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.loot.IGlobalLootModifier;

/**
 * Exposes only four of Forge's registries; any other key gets a plain registry made on first use.
 */
public class ForgeRegistries {
    /** Every registry by key, in the order Forge fires their RegisterEvents. */
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final IForgeRegistry<Block> BLOCKS = wrap(Registries.f_256747_, BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = wrap(Registries.f_256913_, BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = wrap(Registries.f_256939_, BuiltInRegistries.f_256780_);
    /**
     * Unlike Forge, whose block entity types live in the vanilla registry, this key gets an empty
     * registry made here.
     */
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = wrap(Keys.BLOCK_ENTITY_TYPES, null);

    public static class Keys {
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES =
                ResourceKey.m_135788_(new ResourceLocation("minecraft", "block_entity_type"));
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }

    private static <V> IForgeRegistry<V> wrap(ResourceKey<Registry<V>> key, Registry<V> registry) {
        return new ForgeRegistry<>(key, registry(key, registry));
    }

    @SuppressWarnings("unchecked")
    private static synchronized <V> Registry<V> registry(ResourceKey<? extends Registry<V>> key, Registry<V> given) {
        return (Registry<V>) REGISTRIES.computeIfAbsent(key, k -> given != null ? given : new Registry<>(key));
    }

    /** The registry behind a key; registries the vanilla stand-in does not have are made here on first use. */
    public static <V> Registry<V> registry(ResourceKey<? extends Registry<V>> key) { return registry(key, null); }

    /** All registry keys known so far, in registration-event order (blocks, items, entity types first). */
    public static synchronized List<ResourceKey<? extends Registry<?>>> keys() {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        for (ResourceKey<?> key : REGISTRIES.keySet()) {
            @SuppressWarnings("unchecked")
            ResourceKey<? extends Registry<?>> k = (ResourceKey<? extends Registry<?>>) key;
            keys.add(k);
        }
        return keys;
    }
}
