package dev.lanterns.space.client;

import dev.lanterns.space.client.lantern.LanternUi;
import dev.lanterns.space.client.ui.ButtonStyle;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class SpaceUi {
    private SpaceUi() {}
    public static final int TEXT = 0xFFEDF3FA;
    public static final int MUTED = 0xFF9BACBF;
    public static final int PINK = 0xFFED91CF;
    public static final int GOLD = 0xFFFFD18B;
    public static final int CYAN = 0xFF70E9DD;

    public static void panel(GuiGraphics g, int x, int y, int w, int h, int accent) {
        // Drop shadow offset 3 to the sides and 5 and 4 below, drawn first so the panel covers it.
        g.m_280509_(x - 3, y + 5, x + w + 3, y + h + 4, 0x66000000);
        g.m_280024_(x, y, x + w, y + h, 0xF5121922, 0xF5090D13);
        g.m_280637_(x, y, w, h, 0xFF303B46);
        // The left accent bar is at most 20 pixels tall, so short panels do not overflow.
        g.m_280509_(x, y, x + 2, y + Math.min(h, 20), accent);
        g.m_280509_(x + w - 18, y + h - 1, x + w, y + h, accent);
        g.m_280509_(x + 3, y, x + w, y + 1, accent);
    }

    /**
     * Divides by 1000 until the value is below 1000 or the last suffix is reached, for example
     * 1234567 gives "1.2M" and 250000 gives "250K".
     */
    public static String power(double value) {
        String[] suffix = {"", "K", "M", "B", "T", "Qa", "Qi"};
        int i = 0;
        while (value >= 1000.0 && i < suffix.length - 1) { value /= 1000.0; ++i; }
        return String.format(Locale.ROOT, value >= 100.0 ? "%.0f%s" : "%.1f%s", value, suffix[i]);
    }

    public static Button button(int x, int y, int w, int h, String text, int accent, Runnable action) {
        // The theme colours are captured at construction but re-read each frame, so a theme change
        // recolours accent or muted buttons already on screen.
        boolean ring = accent == LanternUi.accent();
        boolean muted = accent == LanternUi.muted();
        return new Button(x, y, w, h, Component.m_237113_(text), b -> action.run(), supplier -> supplier.get()) {
            // A one-slot array that ButtonStyle.ease can update, holding the timing for the hover
            // easing.
            private final long[] clock = new long[1];
            private float emphasis;
            @Override public void m_87963_(GuiGraphics g, int mx, int my, float partialTick) {
                int colour = ring ? LanternUi.accent() : muted ? LanternUi.muted() : accent;
                emphasis = ButtonStyle.ease(emphasis, f_93623_ && m_198029_(), clock);
                ButtonStyle.plate(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), colour, f_93623_, false, false, emphasis);
                g.m_280509_(m_252754_() + 2, m_252907_() + 3, m_252754_() + 4, m_252907_() + m_93694_() - 3, f_93623_ ? colour : 0xFF536071);
                ButtonStyle.label(g, m_252754_(), m_252907_(), m_5711_(), m_93694_(), m_6035_().getString(), f_93623_, 12);
            }
        };
    }
}
