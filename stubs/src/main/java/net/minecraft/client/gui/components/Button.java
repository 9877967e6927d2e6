// Stand-in for Minecraft's net.minecraft.client.gui.components.Button.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }
    public interface CreateNarration { Component createNarrationMessage(Supplier<Component> message); }

    protected final OnPress f_93717_;
    protected final CreateNarration f_252438_;

    public Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress; this.f_252438_ = narration;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    public void m_5691_() { f_93717_.onPress(this); }
    @Override public void m_5716_(double x, double y) { m_5691_(); }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Enter, Space and keypad Enter press the button as in Minecraft, but no click sound
        // plays.
        if (!f_93623_ || !f_93624_ || (key != 257 && key != 32 && key != 335)) return false;
        m_5691_();
        return true;
    }
    /**
     * Draws nothing here, where Minecraft draws the button and its centred message.
     */
    @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {}
    @Override protected void m_168797_(NarrationElementOutput output) {}

    public static class Builder {
        private final Component message; private final OnPress onPress;
        private int x, y, width = 150, height = 20;
        Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        public Builder m_252794_(int x, int y) { this.x = x; this.y = y; return this; }
        public Builder m_253046_(int width, int height) { this.width = width; this.height = height; return this; }
        public Builder m_252987_(int x, int y, int width, int height) { m_252794_(x, y); return m_253046_(width, height); }
        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress, Supplier::get);
        }
    }
}
