/*
 * Registers client-side colour and model hooks that take palette style and hue from an item stack
 * or a battery block entity. Ring and lantern items prefer the PowerId and Hue saved under
 * BlockEntityTag and otherwise use LanternPalette's per-stack readers. Battery blocks read their
 * block entity and fall back to green.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.BatteryData;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternPalette;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** 为戒指、灯笼和电池注册调色板着色与模型变体属性。 */
@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PaletteMaterials {
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // Work is queued to run after the parallel setup stage; model overrides can then read the
        // "yellow" property, whose value is the ring's palette model variant.
        e.enqueueWork(() -> ItemProperties.register(LanternContent.RING.get(),
                new ResourceLocation("lanternsspace", "yellow"),
                (stack, level, holder, seed) -> LanternPalette.modelVariant(LanternPalette.style(stack))));
    }

    @SubscribeEvent
    public static void items(RegisterColorHandlersEvent.Item e) {
        e.register((stack, index) -> {
            var tag = stack.m_41783_();
            // Stacks carrying block entity data use the PowerId and Hue stored there instead of
            // the stack's own palette fields.
            if (tag != null && tag.m_128441_("BlockEntityTag")) {
                var nested = tag.m_128469_("BlockEntityTag");
                var style = LanternPalette.forId(nested.m_128461_("PowerId"));
                return LanternPalette.material(style,
                        nested.m_128441_("Hue") ? style.clamp(nested.m_128451_("Hue")) : style.defaultHue(), index);
            }
            // index is the tint index of the quad being coloured, so each tint layer can get its
            // own material colour.
            return LanternPalette.material(LanternPalette.style(stack), LanternPalette.hue(stack), index);
        }, LanternContent.RING.get(), LanternContent.LANTERN.get());
    }

    @SubscribeEvent
    public static void blocks(RegisterColorHandlersEvent.Block e) {
        e.register((state, level, pos, index) -> {
            // Level and position can be null, for example when no world context is passed; only a
            // BatteryData block entity supplies per-block power and hue.
            if (level != null && pos != null && level.m_7702_(pos) instanceof BatteryData battery)
                return LanternPalette.material(LanternPalette.forId(battery.powerId), battery.hue, index);
            // Fallback is green at its default hue, used when no battery block entity is found.
            return LanternPalette.material(LanternPalette.GREEN, LanternPalette.GREEN.defaultHue(), index);
        }, LanternContent.BATTERY.get());
    }
}
