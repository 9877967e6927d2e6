/*
 * Registers four client-side model layer definitions and one renderer for the alien entity type,
 * through static handlers that the mod event bus calls only on the client.
 */
package dev.lanterns.space.client.alien;

import dev.lanterns.space.alien.AlienContent;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only: layer definitions + renderer registration. */
@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AlienClient {

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // Each layer key is paired with a method-reference supplier, so the AlienModelLayers
        // builder runs when the event calls it, not here.
        e.registerLayerDefinition(AlienModelLayers.VELARI, AlienModelLayers::velari);
        e.registerLayerDefinition(AlienModelLayers.KORRUN, AlienModelLayers::korrun);
        e.registerLayerDefinition(AlienModelLayers.IXI, AlienModelLayers::ixi);
        e.registerLayerDefinition(AlienModelLayers.LUMENID, AlienModelLayers::lumenid);
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // The raw EntityType cast lets AlienContent.ALIEN's value be passed whatever its generic
        // type.
        e.registerEntityRenderer((EntityType) AlienContent.ALIEN.get(), AlienRenderer::new);
    }

    private AlienClient() {}
}
