// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Distinct sound ids; the names are approximate, nothing is played. */
public class SoundEvents {
    public static final SoundEvent f_11678_ = of("item.armor.equip_generic");
    public static final SoundEvent f_11687_ = of("entity.arrow.shoot");
    public static final SoundEvent f_11705_ = of("block.beacon.power_select");
    public static final SoundEvent f_11739_ = of("block.beacon.activate");
    public static final SoundEvent f_11886_ = of("entity.elder_guardian.curse");
    public static final SoundEvent f_11913_ = of("entity.ender_dragon.growl");
    public static final SoundEvent f_12019_ = of("entity.item.pickup");
    public static final SoundEvent f_12490_ = of("ui.button.click");
    public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");

    /**
     * Nothing is registered in the sound-event registry here, unlike Minecraft, whose SoundEvents
     * registers each one.
     */
    private static SoundEvent of(String path) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", path)); }
}
