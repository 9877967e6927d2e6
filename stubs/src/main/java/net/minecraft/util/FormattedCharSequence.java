// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: a line of styled text (its toString is the text).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    static FormattedCharSequence m_13714_(String text, Style style) {
        return new FormattedCharSequence() {
            @Override public String toString() { return text; }
        };
    }
}
