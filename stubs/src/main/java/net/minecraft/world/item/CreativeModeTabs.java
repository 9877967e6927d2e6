// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class CreativeModeTabs {
    /** COMBAT */
    public static final ResourceKey<CreativeModeTab> f_256797_ = ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", "combat"));

    static {
        // The vanilla tab the mod adds to; its own vanilla items are not listed here.
        Registry.m_122961_(ForgeRegistries.registry(Registries.f_279569_), f_256797_.m_135782_(),
                CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.combat")).m_257652_());
    }

    /** tryRebuildTabContents: builds the contents of every registered tab, as the client does when the player logs in. */
    public static void tryRebuildTabContents() {
        // Always rebuilds here; the game's version takes feature flags and rebuilds only when they
        // change.
        Registry<CreativeModeTab> tabs = ForgeRegistries.registry(Registries.f_279569_);
        for (CreativeModeTab tab : tabs) tab.buildContents(ResourceKey.m_135785_(Registries.f_279569_, tabs.m_7981_(tab)));
    }
}
