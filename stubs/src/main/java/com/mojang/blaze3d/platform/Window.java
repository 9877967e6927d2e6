// Stand-in for Mojang's com.mojang.blaze3d.platform.Window.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** A fixed 854x480 window at GUI scale 2 (427x240 scaled); it also keeps which keys are held. */
public class Window {
    private final int width = 854, height = 480;
    private final int scale = 2;
    private final Set<Integer> keysDown = new HashSet<>();

    /**
     * Fixed 1, not a GLFW handle.
     */
    public long m_85439_() { return 1L; }
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85443_() { return width; }
    public int m_85444_() { return height; }
    public int m_85445_() { return width / scale; }
    public int m_85446_() { return height / scale; }
    public Set<Integer> keysDown() { return keysDown; }
}
