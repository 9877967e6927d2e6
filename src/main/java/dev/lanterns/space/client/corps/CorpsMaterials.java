/*
 * Sets up the client look of corps content on the mod event bus: LUMEN_CROP gets the m_110463_
 * render type, and each listed block and item is tinted with one fixed color whatever its state,
 * position or tint index.
 */
package dev.lanterns.space.client.corps;

import dev.lanterns.space.corps.CorpsContent;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CorpsMaterials {
    /**
     * enqueueWork runs the render-layer call later on the main thread rather than inside the
     * parallel setup handler.
     */
    @SubscribeEvent public static void setup(FMLClientSetupEvent e) { e.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer(CorpsContent.LUMEN_CROP.get(), RenderType.m_110463_())); }
    @SubscribeEvent public static void blocks(RegisterColorHandlersEvent.Block e) {
        e.register((s,l,p,i)->0x78DFC5, CorpsContent.LUMEN_CROP.get());
        e.register((s,l,p,i)->0xDBF1E5, CorpsContent.OAN_TILE.get());
        e.register((s,l,p,i)->0x81BDA0, CorpsContent.OAN_PANEL.get());
    }
    @SubscribeEvent public static void items(RegisterColorHandlersEvent.Item e) {
        // Herb and seeds share the crop color, and the tile and panel items reuse their blocks'
        // colors so held and placed forms match.
        e.register((s,i)->0x78DFC5, CorpsContent.LUMEN_HERB.get(), CorpsContent.LUMEN_SEEDS.get());
        e.register((s,i)->0xBEDC9C, CorpsContent.FIELD_RATION.get());
        e.register((s,i)->0xDBF1E5, CorpsContent.OAN_TILE.get());
        e.register((s,i)->0x81BDA0, CorpsContent.OAN_PANEL.get());
    }
}
