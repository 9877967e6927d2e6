// Stand-in for Mojang's com.mojang.blaze3d.platform.GlStateManager.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ONE(1), SRC_ALPHA(770), ONE_MINUS_SRC_ALPHA(771), ZERO(0);
        public final int value;
        SourceFactor(int value) { this.value = value; }
    }
    public enum DestFactor {
        ONE(1), SRC_ALPHA(770), ONE_MINUS_SRC_ALPHA(771), ZERO(0);
        public final int value;
        DestFactor(int value) { this.value = value; }
    }

    /**
     * Empty here; Minecraft's versions issue the matching OpenGL calls.
     */
    public static void _glBindFramebuffer(int target, int framebuffer) {}
    public static void _glBlitFrameBuffer(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3, int mask, int filter) {}
}
