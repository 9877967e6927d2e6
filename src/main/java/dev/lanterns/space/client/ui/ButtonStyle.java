package dev.lanterns.space.client.ui;

import dev.lanterns.space.client.lantern.LanternUi;
import dev.lanterns.space.lantern.LanternPalette;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The shared button face: a tinted plate with a rim that brightens and
 * blooms on hover.
 */
public final class ButtonStyle {

    /**
     * Eases {@code emphasis} toward 1 when {@code on}, else toward 0, at a
     * rate tied to wall time. {@code clock} holds the last call's time per
     * button; the step is capped at 0.05 seconds.
     */
    public static float ease(float emphasis, boolean on, long[] clock) {
        long now = System.nanoTime();
        // On a button's first call, clock is 0 and dt is 0, so emphasis starts unchanged; later
        // gaps are capped at 0.05 s, so a stall cannot make it jump.
        float dt = clock[0] == 0 ? 0.0F : Math.min(0.05F, (now - clock[0]) / 1.0E9F);
        clock[0] = now;
        // Framerate-independent exponential easing: at 60 fps, dt is about 0.0167, so about 28% of
        // the remaining distance is covered each frame.
        return emphasis + ((on ? 1 : 0) - emphasis) * (1.0F - (float) Math.exp(-20.0F * dt));
    }

    /** RGB with an added alpha, clamped to 0..1. */
    public static int alpha(int rgb, float alpha) {
        // An alpha of 0.5 gives round(127.5), which is 128, or 0x80, in the top byte; the incoming
        // alpha byte of rgb is dropped.
        return Math.round(Math.max(0, Math.min(1, alpha)) * 255) << 24 | rgb & 0xFFFFFF;
    }

    private static int mix(int a, int b, float t) {
        // The result is always fully opaque, whatever alpha a or b carried.
        return 0xFF000000 | LanternPalette.mix(a & 0xFFFFFF, b & 0xFFFFFF, Math.max(0, Math.min(1, t)));
    }

    /**
     * The plate: a gradient fill tinted toward the accent, a highlight and a
     * shadow rule, the outline, an outer glow while emphasized, corner pixels,
     * and for selected buttons a marker bar (along the bottom for tabs, at the
     * left edge otherwise).
     *
     * <p>{@code emphasis} is the eased hover amount from {@link #ease}.
     */
    public static void plate(GuiGraphics g, int x, int y, int w, int h,
            int accent, boolean active, boolean selected, boolean tab, float emphasis) {
        // Inactive buttons never show hover glow or highlight, even if emphasis is still easing.
        if (!active) emphasis = 0.0F;
        float lift = (selected ? 0.13F : 0.0F) + 0.11F * emphasis;
        int top = mix(0x0C161C, accent, 0.06F + lift);
        int bottom = mix(0x070B0F, accent, 0.02F + lift * 0.6F);
        g.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, top, bottom);
        // Accent highlight under the top edge, dark shadow above the bottom edge.
        g.m_280656_(x + 1, x + w - 2, y + 1, alpha(accent, 0.16F + 0.3F * emphasis + (selected ? 0.12F : 0.0F)));
        g.m_280656_(x + 1, x + w - 2, y + h - 2, 0x5A000000);
        int rim = !active ? 0xFF37434A
                : selected || emphasis > 0.55F ? accent : LanternUi.shade(0.3F);
        g.m_280637_(x, y, w, h, rim);
        // Glow: one outline around the rim, a second one on taller buttons.
        if (emphasis > 0.02F && active) {
            g.m_280637_(x - 1, y - 1, w + 2, h + 2, alpha(accent, 0.38F * emphasis));
            // The 18-pixel threshold keeps small buttons from getting a second, wider glow ring.
            if (h >= 18) g.m_280637_(x - 2, y - 2, w + 4, h + 4, alpha(accent, 0.12F * emphasis));
        }
        int corner = selected || emphasis > 0.55F ? accent : LanternUi.shade(0.5F);
        // Top-left and bottom-right corners take the fill's bottom tone; the
        // pixels beside the top-left corner take the corner colour.
        g.m_280509_(x, y, x + 1, y + 1, bottom);
        g.m_280509_(x + w - 1, y + h - 1, x + w, y + h, bottom);
        g.m_280509_(x + 1, y, x + 2, y + 1, corner);
        g.m_280509_(x, y + 1, x + 1, y + 2, corner);
        if (selected) {
            if (tab) g.m_280509_(x + 2, y + h - 3, x + w - 2, y + h - 1, accent);
            else g.m_280509_(x + 2, y + 3, x + 4, y + h - 3, accent);
        }
    }

    /**
     * The centred label, ellipsized to the button width less {@code fit}
     * pixels (at least 8).
     */
    public static void label(GuiGraphics g, int x, int y, int w, int h, String label, boolean active, int fit) {
        Font font = Minecraft.m_91087_().f_91062_;
        label = PanelUi.fit(label, Math.max(8, w - fit));
        g.m_280137_(font, label, x + w / 2, y + (h - 8) / 2,
                active ? LanternUi.text() : LanternUi.muted());
    }

    private ButtonStyle() {}

}
