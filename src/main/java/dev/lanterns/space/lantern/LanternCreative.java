/*
 * Registers the mod's creative tab. Each palette style adds a ring and a matching lantern,
 * followed by a fixed list of other items. register must be given the event bus for TABS to be
 * created.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.corps.CorpsContent;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LanternCreative {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "lanternsspace");
    /**
     * The tab's icon is a green ring built by the same factory.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("lanterns", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.lanternsspace.lanterns")).m_257737_(() -> ring(LanternPalette.GREEN))
            .m_257501_((parameters, output) -> {
                for (LanternPalette.Style style : LanternPalette.styles()) { output.m_246342_(ring(style)); output.m_246342_(lantern(style)); }
                output.m_246326_(LanternContent.OUTFIT.get());
                output.m_246326_(LanternContent.HEART.get());
                output.m_246326_(LanternContent.OKAARA_LOCATOR.get());
                output.m_246326_(CorpsContent.LUMEN_HERB.get());
                output.m_246326_(CorpsContent.LUMEN_SEEDS.get());
                output.m_246326_(CorpsContent.FIELD_RATION.get());
                // These two items are looked up by registry id each time the tab's contents are
                // built.
                for (String id : new String[] {"oan_tile", "oan_panel"}) output.m_246326_(ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("lanternsspace", id)));
            }).m_257652_());

    /**
     * A fresh ring with the style's id and default hue, charged to 10,000.
     */
    public static ItemStack ring(LanternPalette.Style style) {
        ItemStack stack = new ItemStack(LanternContent.RING.get());
        CompoundTag n = stack.m_41784_(); n.m_128359_("PowerId", style.id()); n.m_128405_("Hue", style.defaultHue()); n.m_128405_("Charge", 10_000);
        return stack;
    }

    /**
     * The lantern's palette comes from a freshly built ring of the same style.
     */
    public static ItemStack lantern(LanternPalette.Style style) { ItemStack stack = new ItemStack(LanternContent.LANTERN.get()); LanternPalette.copyToLantern(stack, ring(style)); return stack; }

    public static void register(IEventBus bus) { TABS.register(bus); }

    private LanternCreative() {}
}
