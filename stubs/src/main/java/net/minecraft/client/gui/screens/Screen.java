// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen implements GuiEventListener {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public int f_96543_, f_96544_;
    protected Font f_96547_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft; this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width; this.f_96544_ = height;
        m_232761_();
    }
    protected void m_7856_() {}
    protected void m_232761_() { m_169413_(); m_7522_(null); m_7856_(); }
    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }

    protected <T extends AbstractWidget> T m_142416_(T widget) { renderables.add(widget); children.add(widget); return widget; }
    protected void m_169413_() { children.clear(); renderables.clear(); }
    public List<? extends GuiEventListener> m_6702_() { return children; }

    public GuiEventListener m_7222_() { return focused; }
    public void m_7522_(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }
    protected void m_264313_(GuiEventListener listener) { m_7522_(listener); }

    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        for (AbstractWidget w : new ArrayList<>(renderables)) w.m_88315_(g, mx, my, partial);
    }
    public void m_86600_() {}
    public void m_7379_() { f_96541_.m_91152_(null); }
    public void m_7861_() {}
    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }

    private static boolean down(int key) { return InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), key); }
    /**
     * Checks Control only, even on macOS, where Minecraft checks the Command keys instead.
     */
    public static boolean m_96637_() { return down(341) || down(345); }
    /**
     * Either Shift key counts, as in Minecraft.
     */
    public static boolean m_96638_() { return down(340) || down(344); }

    @Override public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : new ArrayList<>(children))
            if (child.m_6375_(x, y, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        return false;
    }
    @Override public boolean m_6348_(double x, double y, int button) {
        dragging = false;
        for (GuiEventListener child : new ArrayList<>(children))
            if (child.m_5953_(x, y)) return child.m_6348_(x, y, button);
        return false;
    }
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(x, y, button, dx, dy);
    }
    @Override public boolean m_6050_(double x, double y, double amount) {
        for (GuiEventListener child : new ArrayList<>(children))
            if (child.m_5953_(x, y)) return child.m_6050_(x, y, amount);
        return false;
    }
    /**
     * No Tab or arrow-key focus moves happen here, unlike Minecraft's screen, so keys other than
     * Escape go only to the focused child.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (key == 256 && m_6913_()) { m_7379_(); return true; }
        return focused != null && focused.m_7933_(key, scan, mods);
    }
    @Override public boolean m_7920_(int key, int scan, int mods) { return focused != null && focused.m_7920_(key, scan, mods); }
    @Override public boolean m_5534_(char c, int mods) { return focused != null && focused.m_5534_(c, mods); }
    @Override public void m_94757_(double x, double y) {}
}
