// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    private int x, y;
    public int f_93618_, f_93619_;
    public boolean f_93623_ = true, f_93624_ = true;
    protected boolean f_93622_;
    private boolean focused;
    private Component message;
    private Tooltip tooltip;
    /** The widget's centre where it was last drawn, in screen coordinates (null before it is drawn). */
    public float[] drawnCentre;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.f_93618_ = width; this.f_93619_ = height; this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_252865_(int x) { this.x = x; }
    public void m_253211_(int y) { this.y = y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }
    public void m_93674_(int width) { f_93618_ = width; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    /**
     * The tooltip is only stored here and never shown, while Minecraft shows it when the widget is
     * hovered or focused.
     */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean m_198029_() { return f_93622_ || focused; }
    @Override public boolean m_93696_() { return focused; }
    @Override public void m_93692_(boolean focused) { this.focused = focused; }

    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        if (!f_93624_) return;
        drawnCentre = g.onScreen(x + f_93618_ / 2F, y + f_93619_ / 2F);
        f_93622_ = mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
        m_87963_(g, mx, my, partial);
    }
    public abstract void m_87963_(GuiGraphics g, int mx, int my, float partial);
    protected abstract void m_168797_(NarrationElementOutput output);
    /**
     * Adds no narration here; Minecraft narrates the widget's message.
     */
    protected void m_168802_(NarrationElementOutput output) {}

    public void m_5716_(double x, double y) {}
    public void m_7691_(double x, double y) {}
    protected void m_7212_(double x, double y, double dx, double dy) {}
    protected boolean m_7972_(int button) { return button == 0; }
    protected boolean m_93680_(double mx, double my) {
        return f_93623_ && f_93624_ && mx >= x && my >= y && mx < x + f_93618_ && my < y + f_93619_;
    }
    @Override public boolean m_5953_(double mx, double my) { return m_93680_(mx, my); }

    /**
     * No click sound plays here, unlike Minecraft, which plays the button-press sound before
     * onClick.
     */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || !m_7972_(button) || !m_93680_(mx, my)) return false;
        m_5716_(mx, my);
        return true;
    }
    @Override public boolean m_6348_(double mx, double my, int button) {
        if (!m_7972_(button)) return false;
        m_7691_(mx, my);
        return true;
    }
    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (!m_7972_(button)) return false;
        m_7212_(mx, my, dx, dy);
        return true;
    }
}
