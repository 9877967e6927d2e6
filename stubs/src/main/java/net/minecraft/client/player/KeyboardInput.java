// Stand-in for Minecraft's net.minecraft.client.player.KeyboardInput.
package net.minecraft.client.player;

import net.minecraft.client.Options;

/** Input read from the movement key mappings of the options. */
public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) { this.options = options; }

    public void m_108575_(boolean slowDown, float sneakFactor) {
        f_108568_ = options.f_92085_.m_90857_();
        f_108569_ = options.f_92087_.m_90857_();
        f_108570_ = options.f_92086_.m_90857_();
        f_108571_ = options.f_92088_.m_90857_();
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
        super.m_108575_(slowDown, sneakFactor);
    }
}
