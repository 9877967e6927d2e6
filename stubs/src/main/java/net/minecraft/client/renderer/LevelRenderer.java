// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void m_109494_(int x1, int y1, int z1, int x2, int y2, int z2) {}
}
