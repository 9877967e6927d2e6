// Stand-in for Mojang's com.mojang.blaze3d.platform.InputConstants.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        private final Map<Integer, Key> keys = new HashMap<>();
        public Key m_84895_(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type; private final int value;
        private Key(Type type, int value) { this.type = type; this.value = value; }
        public Type m_84868_() { return type; }
        public int m_84873_() { return value; }
        @Override public String toString() { return type + ":" + value; }
    }

    public static Key m_84827_(int keyCode, int scanCode) { return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode); }

    /** Whether the key is held, as the stand-in window's keyboard state says. */
    public static boolean m_84830_(long window, int key) { return Minecraft.m_91087_().m_91268_().keysDown().contains(key); }
}
