// Stand-in for Forge's net.minecraftforge.client.extensions.common.IClientItemExtensions.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};
    /** The extensions each item gave in its initializeClient, asked once per item. */
    Map<Item, IClientItemExtensions> OF_ITEM = new WeakHashMap<>();

    static IClientItemExtensions of(ItemStack stack) { return of(stack.m_41720_()); }

    static IClientItemExtensions of(Item item) {
        return OF_ITEM.computeIfAbsent(item, key -> {
            IClientItemExtensions[] given = { DEFAULT };
            key.initializeClient(extensions -> given[0] = extensions);
            return given[0];
        });
    }

    /**
     * Builds a new renderer on each call, whereas Forge's default returns the item renderer's
     * shared one.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }
}
