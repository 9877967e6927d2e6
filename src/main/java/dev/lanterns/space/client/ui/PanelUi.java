/*
 * Provides a drawn panel frame, a factory for styled buttons, and width-based text fitting. Each
 * button made by button() keeps its own clock and hover emphasis. On every render it eases that
 * emphasis through ButtonStyle.ease, draws the face with ButtonStyle.plate, and draws the text
 * with ButtonStyle.label, which in turn shortens it through fit().
 */
package dev.lanterns.space.client.ui;

import dev.lanterns.space.client.lantern.LanternUi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shared panel frame, styled buttons and text fitting. */
public final class PanelUi {
    public static final int MUTED = 0xFFA8B7BF;
    public static final int DANGER = 0xFFEFAA9E;

    /**
     * PRIMARY and SELECTED both draw as selected buttons, and DESTRUCTIVE swaps the accent for the
     * danger colour.
     */
    public enum Kind { PRIMARY, SECONDARY, DESTRUCTIVE, SELECTED }

    /** A filled panel with cut corners and an accent mark on the top edge; skipped below 8x8. */
    public static void frame(GuiGraphics g, int x, int y, int w, int h) {
        // The cut-corner steps reach 4 pixels in from each edge, so smaller panels are not drawn.
        if (w < 8 || h < 8) return;
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, LanternUi.shade(0.028F));
        int rim = LanternUi.shade(0.32F);
        g.m_280656_(x + 4, x + w - 5, y, rim);
        g.m_280656_(x + 4, x + w - 5, y + h - 1, rim);
        g.m_280315_(x, y + 3, y + h - 4, rim);
        g.m_280315_(x + w - 1, y + 3, y + h - 4, rim);
        // Diagonal steps for the four cut corners.
        for (int i = 0; i < 4; i++) {
            // When i=0 the step pixel sits 3 pixels in along the edge, and when i=3 it sits at the
            // corner column, meeting the side rule that starts 3 pixels down.
            g.m_280509_(x + 3 - i, y + i, x + 4 - i, y + i + 1, rim);
            g.m_280509_(x + w - 4 + i, y + i, x + w - 3 + i, y + i + 1, rim);
            g.m_280509_(x + 3 - i, y + h - 1 - i, x + 4 - i, y + h - i, rim);
            g.m_280509_(x + w - 4 + i, y + h - 1 - i, x + w - 3 + i, y + h - i, rim);
        }
        // The mark stops at x+44 or 9 pixels before the right edge, whichever is nearer.
        g.m_280656_(x + 8, x + Math.min(w - 9, 44), y, LanternUi.accent());
    }

    public static Button button(int x, int y, int w, int h, String label, Kind kind, Runnable run) {
        return new Button(x, y, w, h, Component.m_237113_(label), b -> run.run(), s -> s.get()) {
            // The one-element array lets ease store this button's last frame time; zero means no
            // frame yet, so the first step is 0.
            private final long[] clock = new long[1];
            private float emphasis;

            @Override
            public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
                // Hover emphasis counts only while the button is active.
                emphasis = ButtonStyle.ease(emphasis, f_93623_ && m_198029_(), clock);
                int accent = kind == Kind.DESTRUCTIVE ? LanternUi.danger() : LanternUi.accent();
                boolean selected = kind == Kind.SELECTED || kind == Kind.PRIMARY;
                ButtonStyle.plate(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), accent, f_93623_,
                        selected, false, emphasis);
                ButtonStyle.label(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), label, f_93623_, 12);
            }
        };
    }

    /** The value, or its start cut to fit {@code width} with "..." appended. */
    public static String fit(String value, int width) {
        Font font = Minecraft.m_91087_().f_91062_;
        if (font.m_92895_(value) <= width) return value;
        // The width left for text is never below 1, even when "..." alone is wider than the
        // target.
        return font.m_92834_(value, Math.max(1, width - font.m_92895_("..."))) + "...";
    }

    private PanelUi() {}
}
