/*
 * Keeps keyboard focus steady when the screen's children are replaced. Focus is re-matched to the
 * new children after each rebuild, and also on a click or key press if the focused element is no
 * longer a child.
 */
package dev.lanterns.space.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Restores the previously focused control, matched by identity or by label, after the screen's widgets are rebuilt. */
public abstract class StatefulScreen extends Screen {
    protected StatefulScreen(Component title) { super(title); }

    /**
     * Focus is cleared first and stays cleared if nothing matches. The first qualifying child
     * wins: the same object, or a widget whose label is non-blank and equal. Widgets without the
     * f_93624_ flag are skipped.
     */
    private void restore(GuiEventListener previous) {
        if (previous == null) return;
        String label = previous instanceof AbstractWidget widget
                ? widget.m_6035_().getString() : "";
        m_7522_(null);
        for (GuiEventListener child : m_6702_())
            if ((!(child instanceof AbstractWidget w) || w.f_93624_)
                    && (child == previous || child instanceof AbstractWidget w1 && !label.isBlank()
                    && w1.m_6035_().getString().equals(label))) {
                m_7522_(child);
                return;
            }
    }

    @Override public void m_6574_(Minecraft minecraft, int width, int height) {
        // Focus must be read before super rebuilds the children, or it would be lost.
        GuiEventListener focus = m_7222_();
        super.m_6574_(minecraft, width, height);
        restore(focus);
    }

    @Override public boolean m_6375_(double x, double y, int button) {
        boolean result = super.m_6375_(x, y, button);
        // The click may have rebuilt the children and dropped the focused element; checking after
        // super sees the new children.
        if (m_7222_() != null && !m_6702_().contains(m_7222_())) restore(m_7222_());
        return result;
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Runs before super so the key goes to the refocused replacement rather than a control
        // that is gone.
        if (m_7222_() != null && !m_6702_().contains(m_7222_())) restore(m_7222_());
        return super.m_7933_(key, scan, mods);
    }
}
