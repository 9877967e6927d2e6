/*
 * Derives the interface colours from the local player's ring and draws the shared panel frame.
 * energy uses the ring colour, or the style's default hue when there is no player. Every colour
 * method below it mixes energy with fixed RGB values through LanternPalette.mix. Each one then
 * forces full alpha by OR-ing 0xFF000000, because mix results are treated as bare RGB.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternPalette;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class LanternUi {
	public static LanternPalette.Style style() {
		var player = Minecraft.m_91087_().f_91074_;
		return player == null ? LanternPalette.GREEN : LanternPalette.style(GreenLantern.ring(player));
	}

	public static int energy() {
		var player = Minecraft.m_91087_().f_91074_;
		return player == null ?
				LanternPalette.energy(style().defaultHue()) : GreenLantern.color(GreenLantern.ring(player));
	}

	public static int accent() {
		return 0xFF000000 | LanternPalette.mix(energy(), 0xFFFFFF, 0.25F);
	}

	public static int shade(float strength) {
		return 0xFF000000 | LanternPalette.mix(0x080D12, energy(), strength);
	}

	public static int text() {
		return 0xFF000000 | LanternPalette.mix(energy(), 0xFFFFFF, 0.83F);
	}

	public static int muted() {
		return 0xFF000000 | LanternPalette.mix(LanternPalette.mix(energy(), 0xFFFFFF, 0.62F), 0x5D6A71, 0.5F);
	}

	public static int danger() {
		return 0xFF000000 | LanternPalette.mix(0xFF8A74, energy(), 0.12F);
	}

	/**
	 * Fills the body inset by one pixel on each side. Edge lines stop four or five pixels short of
	 * each corner, and a four-pixel diagonal step fills each corner, so the outline has cut
	 * corners. A faint highlight line runs three pixels below the top.
	 */
	public static void frame(GuiGraphics g, int x, int y, int w,
							 int h) {
		g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, shade(0.035F));
		g.m_280656_(x + 5, x + w - 6, y, text());
		g.m_280656_(x + 5, x + w - 6, y + h - 1, text());
		g.m_280315_(x, y + 4, y + h - 5, text());
		g.m_280315_(x + w - 1, y + 4, y + h - 5, text());
		// For i = 0 to 3 the top-left step runs from (x+4, y) down to (x+1, y+3), meeting the
		// edges that begin at x+5 and y+4.
		for (int i = 0; i < 4; i++) {
			g.m_280509_(x + 4 - i, y + i, x + 5 - i, y + i + 1, text());
			g.m_280509_(x + w - 5 + i, y + i, x + w - 4 + i, y + i + 1, text());
			g.m_280509_(x + 4 - i, y + h - i - 1, x + 5 - i, y + h - i, text());
			g.m_280509_(x + w - 5 + i, y + h - i - 1, x + w - 4 + i, y + h - i, text());
		}
		g.m_280656_(x + 8, x + w - 9, y + 3, shade(0.35F));
	}

	private LanternUi() {}
}
