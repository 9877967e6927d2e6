// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/** Draws nothing; the plain text it is asked to draw is kept in TEXT (the launcher reads and clears it per frame). */
public class GuiGraphics {
    public static final List<String> TEXT = new ArrayList<>();
    /** A kept text with where the middle of its left end was drawn, in screen coordinates (the pose applied). */
    public record Drawn(String text, float x, float y) {}
    public static final List<Drawn> DRAWN = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) { this.minecraft = minecraft; this.buffers = buffers; }

    /** Runs a drawing and returns the text it drew (TEXT is left as it was). */
    public static List<String> capture(Consumer<GuiGraphics> draw) {
        return placed(draw).stream().map(Drawn::text).toList();
    }

    /** Runs a drawing and returns the text it drew with its places (TEXT and DRAWN are left as they were). */
    public static List<Drawn> placed(Consumer<GuiGraphics> draw) {
        List<String> saved = new ArrayList<>(TEXT);
        List<Drawn> savedPlaces = new ArrayList<>(DRAWN);
        TEXT.clear();
        DRAWN.clear();
        try {
            Minecraft mc = Minecraft.m_91087_();
            draw.accept(new GuiGraphics(mc, mc.m_91269_().m_110104_()));
            return new ArrayList<>(DRAWN);
        } finally {
            TEXT.clear();
            TEXT.addAll(saved);
            DRAWN.clear();
            DRAWN.addAll(savedPlaces);
        }
    }

    /** Where a point drawn now lands on the screen (the pose applied). */
    public float[] onScreen(float x, float y) {
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        return new float[] { at.x, at.y };
    }

    private int text(String s, int x, int y) {
        if (s != null && !s.isEmpty()) {
            TEXT.add(s);
            float[] at = onScreen(x, y + 4);
            DRAWN.add(new Drawn(s, at[0], at[1]));
        }
        // Returns the end x with every character 6 wide, where Minecraft measures the text with
        // the font.
        return x + (s == null ? 0 : s.length() * 6);
    }
    private int centred(String s, int x, int y) { return text(s, x - (s == null ? 0 : s.length() * 3), y); }

    public PoseStack m_280168_() { return pose; }
    public MultiBufferSource.BufferSource m_280091_() { return buffers; }
    public int m_280182_() { return minecraft.m_91268_().m_85445_(); }
    public int m_280206_() { return minecraft.m_91268_().m_85446_(); }
    public int guiWidth() { return m_280182_(); }
    public int guiHeight() { return m_280206_(); }
    public void m_280262_() {}
    public void m_280246_(float r, float g, float b, float a) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {}
    public void m_280637_(int x, int y, int w, int h, int color) {}
    public void m_280656_(int x1, int x2, int y, int color) {}
    public void m_280315_(int x, int y1, int y2, int color) {}
    /** An item in a 16x16 square at x, y, drawn by the item renderer. */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        pose.m_252880_(x + 8, y + 8, 150);
        pose.m_85841_(16.0F, -16.0F, 16.0F);
        minecraft.m_91291_().m_115143_(stack, ItemDisplayContext.GUI, false, pose, buffers, 0xF000F0, OverlayTexture.f_118083_, null);
        buffers.m_109911_();
        pose.m_85849_();
    }
    public void m_280370_(Font font, ItemStack stack, int x, int y) {}

    public int m_280056_(Font font, String s, int x, int y, int color, boolean shadow) { return text(s, x, y); }
    public int m_280488_(Font font, String s, int x, int y, int color) { return text(s, x, y); }
    public int m_280649_(Font font, FormattedCharSequence s, int x, int y, int color, boolean shadow) { return text(Font.plain(s), x, y); }
    public void m_280137_(Font font, String s, int x, int y, int color) { centred(s, x, y); }
    public void drawCenteredString(Font font, String s, int x, int y, int color) { centred(s, x, y); }
    public void m_280653_(Font font, Component s, int x, int y, int color) { centred(s.getString(), x, y); }
    public void m_280364_(Font font, FormattedCharSequence s, int x, int y, int color) { centred(Font.plain(s), x, y); }
    /**
     * The width is ignored and the text stays one line here; Minecraft wraps it to that width.
     */
    public void m_280554_(Font font, Component s, int x, int y, int width, int color) { text(s.getString(), x, y); }
    public void m_280557_(Font font, Component s, int x, int y) { text(s.getString(), x, y); }
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) { for (FormattedCharSequence l : lines) text(Font.plain(l), x, y); }
    public void m_280153_(Font font, ItemStack stack, int x, int y) {}
}
