// Stand-in for Minecraft's net.minecraft.client.MouseHandler.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

/** Mouse input as GLFW would deliver it, in window pixels (the screen sees GUI-scaled coordinates). */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos, ypos;
    private int activeButton = -1;
    private final boolean[] down = new boolean[8];

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    public double m_91589_() { return xpos; }
    public double m_91594_() { return ypos; }

    private double guiX() { var w = minecraft.m_91268_(); return xpos * w.m_85445_() / w.m_85443_(); }
    private double guiY() { var w = minecraft.m_91268_(); return ypos * w.m_85446_() / w.m_85444_(); }

    public void m_91530_(long window, int button, int action, int mods) {
        boolean press = action == 1;
        if (button >= 0 && button < down.length) down[button] = press;
        var screen = minecraft.f_91080_;
        if (screen != null) {
            if (press) { activeButton = button; screen.m_6375_(guiX(), guiY(), button); }
            else { activeButton = -1; screen.m_6348_(guiX(), guiY(), button); }
        } else {
            InputConstants.Key key = InputConstants.Type.MOUSE.m_84895_(button);
            KeyMapping.m_90837_(key, press);
            if (press) KeyMapping.m_90835_(key);
        }
    }


}
