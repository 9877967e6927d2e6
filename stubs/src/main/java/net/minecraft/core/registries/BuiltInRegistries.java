// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the static registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /**
     * These registries start empty, while Minecraft's are filled with the vanilla entries at
     * bootstrap.
     */
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.f_256747_, new ResourceLocation("minecraft", "air"));
    public static final Registry<Item> f_257033_ = new Registry<>(Registries.f_256913_, new ResourceLocation("minecraft", "air"));
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(Registries.f_256939_, new ResourceLocation("minecraft", "pig"));
}
