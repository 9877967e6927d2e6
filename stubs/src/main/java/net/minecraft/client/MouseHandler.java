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

    /** The cursor moved to x, y (window pixels): the open screen hears it, dragged while a button is held. */
    public void onMove(long window, double x, double y) {
        var w = minecraft.m_91268_();
        double dx = (x - xpos) * w.m_85445_() / w.m_85443_(), dy = (y - ypos) * w.m_85446_() / w.m_85444_();
        xpos = x; ypos = y;
        var screen = minecraft.f_91080_;
        // With no screen open, moving does nothing here, whereas Minecraft turns the player while
        // the cursor is grabbed.
        if (screen == null) return;
        screen.m_94757_(guiX(), guiY());
        if (activeButton != -1) screen.m_7979_(guiX(), guiY(), activeButton, dx, dy);
    }

    /**
     * The wheel turned by delta notches: the open screen scrolls at the cursor; without one, Forge's
     * MouseScrollingEvent may take it, else the hotbar selection moves (and the server hears of it).
     */
    public void onScroll(long window, double delta) {
        var screen = minecraft.f_91080_;
        if (screen != null) { screen.m_6050_(guiX(), guiY(), delta); return; }
        var player = minecraft.f_91074_;
        if (player == null || delta == 0) return;
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta, down[0], down[2], down[1], guiX(), guiY()))) return;
        int slot = Math.floorMod(player.m_150109_().f_35977_ - (int) Math.signum(delta), 9);
        player.m_150109_().f_35977_ = slot;
        player.f_108617_.send(c -> c.f_9743_.m_150109_().f_35977_ = slot);
    }
}
