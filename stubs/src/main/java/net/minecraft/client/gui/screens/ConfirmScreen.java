// Stand-in for Minecraft's net.minecraft.client.gui.screens.ConfirmScreen.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    protected final BooleanConsumer f_95649_;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title); this.f_95649_ = callback; this.message = message;
    }

    @Override protected void m_7856_() {
        // The labels are literal English here, where Minecraft uses its translated yes and no
        // texts.
        m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> f_95649_.accept(true)).m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> f_95649_.accept(false)).m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20).m_253136_());
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFF);
        // The message is drawn as one centred line here, not wrapped as in Minecraft.
        g.m_280653_(f_96547_, message, f_96543_ / 2, 90, 0xFFFFFF);
        super.m_88315_(g, mx, my, partial);
    }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (key == 256) { f_95649_.accept(false); return true; }
        return super.m_7933_(key, scan, mods);
    }
}
