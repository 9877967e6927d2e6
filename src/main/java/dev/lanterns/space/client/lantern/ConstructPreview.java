package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.LanternPalette;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;

/** The Mind's construct preview: the design's cells turned by yaw and drawn back to front in a box. */
public final class ConstructPreview {
    private ConstructPreview() {}

    /**
     * Draws cells (encoded by ConstructPattern) into the box at x, y of width by height. A circuit
     * component (not -1) is drawn as its single cell, lighter; materials tint the cells they name.
     */
    public static void draw(GuiGraphics g, int x, int y, int width, int height, Collection<Integer> cells, int scale,
                            int rgb, float yaw, int component, Map<Integer, Integer> materials) {
        // The translucent backdrop is drawn even when there are no cells.
        g.m_280509_(x, y, x + width, y + height, 0x66000000);
        if (cells.isEmpty()) return;
        double turn = Math.toRadians(yaw), cos = Math.cos(turn), sin = Math.sin(turn);
        // The cube size grows with the construct's scale so the preview reads as the real size.
        int size = Math.max(2, (int) Math.round(Math.min(width, height) / 24.0 * Math.sqrt(ConstructPattern.SCALES[ConstructPattern.scaleIndex(scale)])));
        List<double[]> points = new ArrayList<>();
        for (int cell : cells) {
            BlockPos offset = ConstructPattern.offset(cell);
            // Turns each cell about the vertical axis; y is left as it is.
            double px = offset.m_123341_() * cos - offset.m_123343_() * sin, pz = offset.m_123341_() * sin + offset.m_123343_() * cos;
            // The cell code rides along as a fourth element so the materials lookup still has it
            // after sorting.
            points.add(new double[] {px, offset.m_123342_(), pz, cell});
        }
        // Largest z is drawn first, so nearer cells paint over farther ones.
        points.sort(Comparator.comparingDouble((double[] p) -> p[2]).reversed());
        int centerX = x + width / 2, baseY = y + height * 3 / 4;
        for (double[] p : points) {
            int left = centerX + (int) Math.round(p[0] * size) - size / 2;
            // Each unit of z lifts the cell half a cube, which gives the oblique view.
            int top = baseY - (int) Math.round(p[1] * size + p[2] * size / 2.0) - size;
            // Cells that would cross the box edge are skipped whole, not clipped.
            if (left < x || top < y || left + size > x + width || top + size > y + height) continue;
            int color = materials.containsKey((int) p[3]) ? LanternPalette.mix(rgb, 0x808080, .5F) : rgb;
            if (component != -1) color = LanternPalette.mix(color, 0xFFFFFF, .35F);
            // Cells further back are drawn darker so depth reads without lighting.
            float shade = (float) Math.max(0, Math.min(.5, (p[2] + 8) / 32.0));
            g.m_280509_(left, top, left + size, top + size, 0xFF000000 | LanternPalette.mix(color, 0, shade));
        }
    }
}
