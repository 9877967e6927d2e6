// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32, cursor;
    private boolean editable = true, bordered = true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        // The font is dropped here, while Minecraft's box keeps it to measure and draw its text.
        super(x, y, width, height, message);
    }

    public String m_94155_() { return value; }
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) { value = value.substring(0, length); cursor = Math.min(cursor, length); changed(); }
    }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    /**
     * The colour is ignored here.
     */
    public void m_94202_(int color) {}
    public void m_257771_(Component hint) { this.hint = hint; }
    /**
     * Does nothing here, where Minecraft advances the cursor blink.
     */
    public void m_94120_() {}

    private void changed() { if (responder != null) responder.accept(value); }
    private boolean canConsumeInput() { return f_93624_ && m_93696_() && editable; }
    private void insert(String text) {
        StringBuilder ok = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= 32 && c != 127 && c != 167) ok.append(c);
        int room = maxLength - value.length();
        if (room <= 0 || ok.length() == 0) return;
        String add = ok.length() > room ? ok.substring(0, room) : ok.toString();
        // There is no selection here, so text only goes in at the cursor, where Minecraft replaces
        // the selected range.
        value = value.substring(0, cursor) + add + value.substring(cursor);
        cursor += add.length();
        changed();
    }

    @Override public boolean m_5534_(char c, int mods) {
        if (!canConsumeInput() || c < 32 || c == 127 || c == 167) return false;
        insert(String.valueOf(c));
        return true;
    }
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (!canConsumeInput()) return false;
        // Only these keys act here; Minecraft also handles select-all, copy, paste and cut, Shift
        // selection and Ctrl word jumps.
        switch (key) {
            case 259 -> { if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; changed(); } }
            case 261 -> { if (cursor < value.length()) { value = value.substring(0, cursor) + value.substring(cursor + 1); changed(); } }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!f_93624_) return false;
        boolean inside = mx >= m_252754_() && mx < m_252754_() + f_93618_ && my >= m_252907_() && my < m_252907_() + f_93619_;
        m_93692_(inside);
        // The cursor jumps to the end here, where Minecraft puts it at the clicked character.
        if (inside && button == 0) cursor = value.length();
        return inside && button == 0;
    }
    @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        if (!f_93624_) return;
        // The hint shows in an empty box that has no focus.
        String shown = value.isEmpty() && hint != null && !m_93696_() ? hint.getString() : value;
        g.m_280056_(null, shown, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0, true);
    }
    @Override protected void m_168797_(NarrationElementOutput output) {}
}
