// Stand-in for Minecraft's net.minecraft.client.gui.Gui.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The in-game HUD; the overlay (action bar) message is printed as "[actionbar] text". */
public class Gui {
    protected final Minecraft f_92986_;

    public Gui(Minecraft minecraft) { this.f_92986_ = minecraft; }

    public void m_93063_(Component message, boolean animate) { System.out.println("[actionbar] " + message.getString()); }
    public void m_93066_() {}
    /**
     * Draws nothing here, unlike Minecraft's HUD.
     */
    public void m_280421_(GuiGraphics g, float partialTick) {}
}
