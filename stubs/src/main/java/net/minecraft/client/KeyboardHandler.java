// Stand-in for Minecraft's net.minecraft.client.KeyboardHandler.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/** Keyboard input as GLFW would deliver it (action 1 press, 0 release, 2 repeat). */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public void m_90893_(long window, int key, int scan, int action, int mods) {
        if (action == 0) minecraft.m_91268_().keysDown().remove(key); else minecraft.m_91268_().keysDown().add(key);
        var screen = minecraft.f_91080_;
        if (screen != null) {
            if (action == 0) screen.m_7920_(key, scan, mods); else screen.m_7933_(key, scan, mods);
        } else {
            InputConstants.Key k = InputConstants.m_84827_(key, scan);
            if (action == 0) KeyMapping.m_90837_(k, false);
            else {
                if (key == 290 && action == 1) minecraft.f_91066_.f_92062_ = !minecraft.f_91066_.f_92062_;
                KeyMapping.m_90837_(k, true);
                KeyMapping.m_90835_(k);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scan, action, mods));
    }

    public void m_90889_(long window, int codepoint, int mods) {
        var screen = minecraft.f_91080_;
        // Casts to one char here; Minecraft splits supplementary code points into two chars for
        // the screen.
        if (screen != null) screen.m_5534_((char) codepoint, mods);
    }
}
