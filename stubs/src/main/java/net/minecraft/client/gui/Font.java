// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** One wrapped line of plain text (every glyph is 6 pixels wide here). */
    public record Line(String text) implements FormattedCharSequence {}

    public static String plain(FormattedCharSequence seq) { return seq instanceof Line l ? l.text() : String.valueOf(seq); }

    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }

    public String m_92834_(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width / 6))); }
    public String plainSubstrByWidth(String text, int width) { return m_92834_(text, width); }

    /**
     * Styles are lost here, since lines hold only the component's plain string broken by character
     * counts, while Minecraft wraps styled text by measured glyph widths.
     */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        int max = Math.max(1, width / 6);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                while (word.length() > max) {
                    if (line.length() > 0) { out.add(new Line(line.toString())); line.setLength(0); }
                    out.add(new Line(word.substring(0, max))); word = word.substring(max);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > max) { out.add(new Line(line.toString())); line.setLength(0); }
                else if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(new Line(line.toString()));
        }
        return out;
    }
}
