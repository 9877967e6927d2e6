/*
 * Scrollable, word-wrapped text pane that shows a list of entries either as a conversation
 * transcript or as plain details. content and bounds store the entries and size and call reflow,
 * which wraps each entry's heading and paragraphs into coloured rows and restores the scroll
 * position. The render override draws only the window of rows that starts at scroll. Wheel, drag,
 * click and key overrides change scroll only through move, drag, start or latest, each of which
 * keeps it within maximum. In conversation mode, follow keeps the newest rows in view whenever the
 * pane sits at the bottom.
 */
package dev.lanterns.space.client.ui;

import dev.lanterns.space.client.lantern.LanternUi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class ReadingPane extends AbstractWidget {
    /**
     * player selects the muted heading colour and, in conversation mode, the darker player
     * background and stripe.
     */
    public record Entry(String id, String heading, String text, boolean player) {
        public static Entry text(String id, String heading, String text) { return new Entry(id, heading, text, false); }
    }
    /**
     * part is the row's index within its entry, so id plus part finds the same row again after
     * re-wrapping.
     */
    private record Row(String id, int part, FormattedCharSequence text, int colour, boolean player) {}

    private List<Entry> entries = List.of();
    private final List<Row> rows = new ArrayList<>();
    private int scroll;
    /**
     * Width the rows were last wrapped at; -1 forces the next reflow to re-wrap.
     */
    private int measuredWidth = -1;
    private final boolean conversation;
    /**
     * Can be true only in conversation mode, and only while the view is on the last page, so added
     * rows stay visible.
     */
    private boolean follow;
    private boolean dragging;

    public ReadingPane(boolean conversation) {
        super(0, 0, 100, 100, Component.m_237113_(conversation ? "Conversation transcript" : "Details"));
        this.conversation = conversation;
        this.follow = conversation;
    }

    public void bounds(int x, int y, int w, int h) {
        // Width is held to at least 32 and height to at least 20; reflow then re-wraps only if the
        // width changed.
        m_252865_(x); m_253211_(y); m_93674_(Math.max(32, w)); f_93619_ = Math.max(20, h); reflow();
    }

    public void content(List<Entry> next) {
        // Skips work when the entries are equal and already wrapped at this width; otherwise the
        // width is reset so reflow must re-wrap.
        if (entries.equals(next) && measuredWidth == f_93618_) return;
        entries = List.copyOf(next); measuredWidth = -1; reflow();
    }

    private void reflow() {
        // Width unchanged means the rows are still valid, so only scroll is adjusted: pinned to
        // the bottom when following, else clamped to a maximum that may have shrunk after a height
        // change.
        if (measuredWidth == f_93618_) { scroll = follow ? maximum() : Math.min(scroll, maximum()); return; }
        // Remember the row at the top so the view stays on it after re-wrapping.
        Row anchor = rows.isEmpty() ? null : rows.get(Math.min(rows.size() - 1, scroll));
        rows.clear();
        Font font = Minecraft.m_91087_().f_91062_;
        for (Entry entry : entries) {
            int part = 0;
            if (!entry.heading.isBlank()) {
                // Wrapping 20 pixels narrower than the widget leaves room for the 8-pixel left
                // text inset and the scrollbar on the right.
                for (FormattedCharSequence line : font.m_92923_(Component.m_237113_(entry.heading), f_93618_ - 20))
                    rows.add(new Row(entry.id, part++, line, entry.player ? LanternUi.muted() : LanternUi.accent(), entry.player));
            }
            // Limit -1 stops split from dropping trailing empty paragraphs, so trailing newlines
            // are not lost.
            for (String paragraph : entry.text.split("\n", -1)) {
                for (FormattedCharSequence line : font.m_92923_(Component.m_237113_(paragraph), f_93618_ - 20))
                    rows.add(new Row(entry.id, part++, line, LanternUi.text(), entry.player));
            }
            // Blank separator after each entry; part is not advanced because this is the entry's
            // last row.
            rows.add(new Row(entry.id, part, Component.m_237119_().m_7532_(), LanternUi.text(), entry.player));
        }
        measuredWidth = f_93618_;
        // If the old top row's id and part still exist, scroll moves to them: if part 3 of entry
        // "a" was on top and narrower wrapping now puts it at index 7, scroll becomes 7.
        if (follow) scroll = maximum();
        else if (anchor != null) for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).id.equals(anchor.id) && rows.get(i).part == anchor.part) { scroll = i; break; }
        // The final clamp also covers an anchor missing from the new content, where the old index
        // is kept.
        scroll = Math.max(0, Math.min(scroll, maximum()));
    }

    public int offset() { return scroll; }
    public boolean following() { return follow; }
    public void start() { scroll = 0; follow = false; }
    public void latest() { scroll = maximum(); follow = conversation; }

    /**
     * Rows are 11 pixels apart inside a 12-pixel vertical inset; height 100 gives (100 - 12) / 11
     * = 8 rows, and never fewer than 1.
     */
    private int visibleRows() { return Math.max(1, (f_93619_ - 12) / 11); }
    /**
     * Largest top-row index: 20 rows with 8 visible gives 12, and 0 whenever everything fits.
     */
    private int maximum() { return Math.max(0, rows.size() - visibleRows()); }
    /**
     * Reaching the bottom again turns following back on; any other position turns it off.
     */
    private void move(int amount) { scroll = Math.max(0, Math.min(maximum(), scroll + amount)); follow = conversation && scroll == maximum(); }

    @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        PanelUi.frame(g, m_252754_(), m_252907_(), f_93618_, f_93619_);
        if (m_93696_()) g.m_280656_(m_252754_() + 6, m_252754_() + f_93618_ - 7, m_252907_() + f_93619_ - 2, LanternUi.accent());
        // The region set here and cleared after the row loop keeps rows and backgrounds inside the
        // frame interior.
        g.m_280588_(m_252754_() + 4, m_252907_() + 3, m_252754_() + f_93618_ - 5, m_252907_() + f_93619_ - 3);
        for (int i = scroll; i < Math.min(rows.size(), scroll + visibleRows()); i++) {
            Row row = rows.get(i); int y = m_252907_() + 6 + (i - scroll) * 11;
            if (conversation) {
                // Conversation rows get a full-width background and a 1-pixel left stripe,
                // coloured differently for player rows.
                g.m_280509_(m_252754_() + 4, y - 1, m_252754_() + f_93618_ - 9, y + 10, row.player ? 0xff13202c : LanternUi.shade(.055f));
                g.m_280509_(m_252754_() + 4, y - 1, m_252754_() + 5, y + 10, row.player ? LanternUi.muted() : LanternUi.shade(.5f));
            }
            g.m_280649_(Minecraft.m_91087_().f_91062_, row.text, m_252754_() + 8, y, row.colour, false);
        }
        g.m_280618_();
        if (maximum() > 0) {
            // Thumb length follows the visible fraction, at least 8 pixels: height 100 with 8 of
            // 20 rows visible gives track 88 and thumb 88 * 8 / 20 = 35.
            int track = f_93619_ - 12, thumb = Math.max(8, track * visibleRows() / Math.max(1, rows.size()));
            // The thumb travels over track minus thumb pixels; at scroll 6 of maximum 12 it sits
            // 53 * 6 / 12 = 26 pixels down. The maximum() > 0 check keeps this division safe.
            int y = m_252907_() + 6 + (track - thumb) * scroll / maximum();
            g.m_280509_(m_252754_() + f_93618_ - 5, m_252907_() + 6, m_252754_() + f_93618_ - 3, m_252907_() + f_93619_ - 6, 0xff36424b);
            g.m_280509_(m_252754_() + f_93618_ - 5, y, m_252754_() + f_93618_ - 3, y + thumb, LanternUi.accent());
        }
    }

    @Override public boolean m_6050_(double x, double y, double amount) {
        if (!m_5953_(x, y)) return false;
        // Each event moves three rows whatever its size; a positive amount moves back toward the
        // start.
        move(-(int) Math.signum(amount) * 3); return true;
    }

    @Override public void m_5716_(double x, double y) {
        // Only presses in the rightmost 9 pixels, over the scrollbar, start a drag, and they move
        // the view at once.
        dragging = x >= m_252754_() + f_93618_ - 9; if (dragging) drag(y);
    }

    private void drag(double y) {
        // Maps the pointer's place in the track to a row: with top 0, height 100 and maximum 12, y
        // 50 gives 44 / 88 = 0.5 and scroll 6. Positions past either end clamp to 0 or 1.
        scroll = (int) Math.round(maximum() * Math.max(0d, Math.min(1d, (y - m_252907_() - 6d) / (f_93619_ - 12))));
        follow = conversation && scroll == maximum();
    }

    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) { if (!dragging) return false; drag(y); return true; }
    /**
     * A release always ends a drag, even outside the widget.
     */
    @Override public boolean m_6348_(double x, double y, int button) { dragging = false; return super.m_6348_(x, y, button); }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Page keys move by one full page of visible rows and arrow keys by one row; other keys
        // return false so the screen can still handle them.
        if (key == GLFW.GLFW_KEY_PAGE_UP || key == GLFW.GLFW_KEY_PAGE_DOWN) { move(key == GLFW.GLFW_KEY_PAGE_DOWN ? visibleRows() : -visibleRows()); return true; }
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) { move(key == GLFW.GLFW_KEY_DOWN ? 1 : -1); return true; }
        if (key == GLFW.GLFW_KEY_HOME) { start(); return true; }
        if (key == GLFW.GLFW_KEY_END) { latest(); return true; }
        return false;
    }

    @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
}
