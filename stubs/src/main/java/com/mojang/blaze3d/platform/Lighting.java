// Stand-in for Mojang's com.mojang.blaze3d.platform.Lighting.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84931_() {}
    public static void m_166384_() {}
}
