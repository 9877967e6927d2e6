// Stand-in for Minecraft's net.minecraft.network.chat.Component: chat text; getString() is the plain text.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, false); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, true); }
    static MutableComponent m_237119_() { return new MutableComponent("", false); }

    String getString();
    FormattedCharSequence m_7532_();
}
