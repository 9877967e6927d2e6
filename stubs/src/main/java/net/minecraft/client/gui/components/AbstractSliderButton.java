// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();
    protected abstract void m_5697_();

    private void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0, Math.min(1, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }
    private void setValueFromMouse(double mx) { setValue((mx - (m_252754_() + 4)) / (double) (f_93618_ - 8)); }

    @Override public void m_5716_(double x, double y) { setValueFromMouse(x); }
    @Override protected void m_7212_(double x, double y, double dx, double dy) { setValueFromMouse(x); }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (key != 263 && key != 262) return false;
        // Arrow keys step the value at once here.
        setValue(f_93577_ + (key == 263 ? -1.0 : 1.0) / (f_93618_ - 8));
        return true;
    }
    /**
     * Draws nothing here, where Minecraft draws the track, handle and message.
     */
    @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {}
    @Override protected void m_168797_(NarrationElementOutput output) {}
}
