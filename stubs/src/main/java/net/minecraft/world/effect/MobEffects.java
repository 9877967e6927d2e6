// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19605_ = new MobEffect("regeneration", true, 0xCD5CAB);
    public static final MobEffect f_19611_ = new MobEffect("night_vision", true, 0x1F1FA1);
    public static final MobEffect f_19612_ = new MobEffect("hunger", false, 0x587653);
    public static final MobEffect f_19614_ = new MobEffect("poison", false, 0x4E9331);
    public static final MobEffect f_19615_ = new MobEffect("wither", false, 0x352A27);
    public static final MobEffect f_19594_ = new MobEffect("bad_omen", false, 0x0B6138);
    public static final MobEffect f_19591_ = new MobEffect("slow_falling", true, 0xFFEFD1);
}
