// Stand-in for Minecraft's net.minecraft.client.KeyMapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void m_90835_(InputConstants.Key key) { for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.clickCount++; }
    public static void m_90837_(InputConstants.Key key, boolean down) { for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.m_7249_(down); }
    public static void m_90847_() { for (KeyMapping m : ALL.values()) { m.isDown = false; m.clickCount = 0; } }

    public InputConstants.Key getKey() { return key; }

    /**
     * Both getters return the bare flag here; Forge also requires the mapping's key modifier and
     * conflict context to be active.
     */
    public boolean m_90857_() { return isDown; }
    public boolean isDown() { return isDown; }
    public void m_7249_(boolean down) { isDown = down; }
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1 ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }
    public boolean m_90830_(int button) { return key.m_84868_() == InputConstants.Type.MOUSE && key.m_84873_() == button; }

    /**
     * English labels are built here; Minecraft shows a translated or GLFW-supplied name for the
     * key.
     */
    public Component m_90863_() { return Component.m_237113_(keyName(key)); }

    private static String keyName(InputConstants.Key key) {
        int v = key.m_84873_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) return v == 0 ? "Left Button" : v == 1 ? "Right Button" : v == 2 ? "Middle Button" : "Button " + (v + 1);
        if (v >= 32 && v <= 96 && v != 32) return String.valueOf((char) v);
        return switch (v) {
            case -1 -> "Not Bound";
            case 32 -> "Space";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 259 -> "Backspace";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 342 -> "Left Alt";
            case 344 -> "Right Shift";
            case 345 -> "Right Control";
            case 346 -> "Right Alt";
            default -> v >= 290 && v <= 314 ? "F" + (v - 289) : "Key " + v;
        };
    }
}
