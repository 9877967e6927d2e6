/*
 * Lets the player choose a paint brush: a material index from EnergyCircuits, a quarter turn and a
 * mount face, handed back through choose. filter rebuilds entries with the indices whose name plus
 * id contain the query, ignoring case, and clamps page. columns, rows and pages are recomputed
 * from the screen size on every call. The grid drawing, click hit-testing and tooltip therefore
 * share one layout: 24-pixel rows from y 60 with a 12-pixel side margin. The Turn and Mount
 * buttons re-run m_7856_ so their labels show the new value.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.EnergyCircuits;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class MaterialPicker extends Screen {
	/**
	 * component -1 is the energy cube; any other value is an EnergyCircuits index. turn is taken
	 * modulo 4 when shown.
	 */
	record Brush(int component, int turn, Direction face) {}

	private final Screen parent;
	private final Consumer<Brush> choose;
	private final Runnable shapes;
	/**
	 * A negative value marks the energy cube as current, which is passed as the selected flag of
	 * the Energy cube button.
	 */
	private int selected;
	private int turn;
	private int page;
	private Direction face;
	private EditBox search;
	private String query = "";
	private final List<Integer> entries = new ArrayList<>();

	MaterialPicker(Screen parent, int selected, int turn, Direction face,
				   Consumer<Brush> choose, Runnable shapes) {
		super(Component.m_237113_("Structure materials"));
		this.parent = parent;
		this.selected = selected;
		this.turn = turn;
		this.face = face;
		this.choose = choose;
		this.shapes = shapes;
	}

	private int columns() {
		return f_96543_ >= 540 ? 3 : 2;
	}

	private int rows() {
		// Leaves 153 pixels for header and controls and never drops below one row. For example,
		// height 300 gives (300 - 153) / 24 = 6 rows.
		return Math.max(1, (f_96544_ - 153) / 24);
	}

	private int pages() {
		// Ceiling division with a minimum of 1, so an empty search still has one page. 13 entries
		// in 6 × 2 cells give (13 + 11) / 12 = 2 pages.
		return Math.max(1, (entries.size() + rows() * columns() - 1) /
				(rows() * columns()));
	}

	private void filter() {
		entries.clear();
		for (int i = 0; i < EnergyCircuits.IDS.length; i++)
			if ((EnergyCircuits.name(i) + " " + EnergyCircuits.IDS[i]).toLowerCase(Locale.ROOT)
					.contains(query.toLowerCase(Locale.ROOT))) entries.add(i);
		// Keeps page in range after the list shrinks or the window resizes. With no matches
		// pages() is 1, so page becomes 0.
		page = Math.min(page, pages() - 1);
	}

	@Override
	protected void m_7856_() {
		// Runs before any widget is added, because m_7856_ is also re-entered from the Turn and
		// Mount buttons.
		m_169413_();
		filter();
		search = new EditBox(f_96547_, 12, 36, f_96543_ - 24, 18,
				Component.m_237113_("Search materials"));
		// Restoring query keeps the search text across rebuilds. The responder then returns to the
		// first page on every edit.
		search.m_94144_(query);
		search.m_257771_(Component.m_237113_("Search blocks and components"));
		search.m_94151_(s -> {
			query = s;
			page = 0;
			filter();
		});
		m_142416_(search);
		var w = (f_96543_ - 28) / 2;
		m_142416_(MindNavigation.button(12, f_96544_ - 82, w, 20,
				"Turn: " + direction(turn), false,
				() -> {
					// Cycles 0, 1, 2, 3, 0. Rebuilding the widgets refreshes the button label.
					turn = (turn + 1) % 4;
					m_7856_();
				})).m_257544_(Tooltip.m_257550_(Component.m_237113_(
				"Direction relative to the saved build. Repaint a cell to change its orientation.")));
		m_142416_(MindNavigation.button(16 + w, f_96544_ - 82, w, 20,
				"Mount: " + mount(face), false,
				() -> {
					// Advances face by one m_122411_ value through m_122376_ and wraps value 5
					// back to DOWN.
					face = face.m_122411_() == 5 ? Direction.DOWN :
							Direction.m_122376_(face.m_122411_() + 1);
					m_7856_();
				}));
		m_142416_(MindNavigation.button(12, f_96544_ - 108, 26, 18, "<", false,
				() -> page = Math.max(0, page - 1)));
		m_142416_(MindNavigation.button(f_96543_ - 38, f_96544_ - 108, 26, 18, ">",
				false, () -> page = Math.min(pages() - 1, page + 1)));
		var b = (f_96543_ - 32) / 3;
		m_142416_(MindNavigation.button(12, f_96544_ - 28, b, 20, "Energy cube",
				selected < 0, () -> choose.accept(new Brush(-1, turn, face))));
		m_142416_(MindNavigation.button(16 + b, f_96544_ - 28, b, 20, "Shapes",
				false, shapes));
		m_142416_(MindNavigation.button(20 + b * 2, f_96544_ - 28, b, 20, "Back",
				false, this::m_7379_));
	}

	static String direction(int n) {
		// floorMod keeps negative turns in range, so -1 maps to West.
		return new String[]{"North", "East", "South", "West"}[Math.floorMod(n, 4)];
	}

	static String mount(Direction direction) {
		return switch (direction) {
			case UP -> "Floor";
			case DOWN -> "Ceiling";
			default -> direction.m_122433_() + " wall";
		};
	}

	@Override
	public void m_7379_() {
		f_96541_.m_91152_(parent);
	}

	@Override
	public boolean m_7043_() {
		return false;
	}

	@Override
	public boolean m_6375_(double x, double y, int b) {
		// Widgets get the click first. Only a left click (button 0) that none of them took is
		// tested against the grid.
		if (super.m_6375_(x, y, b)) return true;
		if (b != 0) return false;
		var cellWidth = (f_96543_ - 24) / columns();
		// With width 400 and 2 columns each cell is 188 wide, so x 205 gives (205 - 12) / 188 =
		// column 1.
		var column = (int) (x - 12) / cellWidth;
		var row = (int) (y - 60) / 24;
		// The bounds are checked after the division because the int cast truncates toward zero.
		// Without the x < 12 test, a point a few pixels left of the margin would still give column
		// 0.
		if (x < 12 || x >= f_96543_ - 12 || y < 60 || row < 0 || row >= rows() ||
				column < 0 || column >= columns()) return false;
		// Cells are numbered row by row within a page, following all cells of earlier pages.
		var index = page * rows() * columns() + row * columns() + column;
		// A click on an empty slot of the last page selects nothing.
		if (index >= entries.size()) return false;
		choose.accept(new Brush(entries.get(index), turn, face));
		return true;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
		MindNavigation.header(g, f_96543_, "MATERIALS");
		var cellWidth = (f_96543_ - 24) / columns();
		// Draws only the current page and stops at the first slot past the end of entries.
		for (int i = 0; i < rows() * columns(); i++) {
			var n = page * rows() * columns() + i;
			if (n >= entries.size()) break;
			var material = entries.get(n);
			var x = 12 + i % columns() * cellWidth;
			var y = 60 + i / columns() * 24;
			var hover = mx >= x && mx < x + cellWidth - 3 && my >= y && my < y + 21;
			// The selected material gets a tinted fill and an accent border; a hovered cell gets
			// only the accent border.
			g.m_280509_(x, y, x + cellWidth - 3, y + 21,
					material == selected ? LanternUi.shade(0.22F) : 0xFF121D21);
			g.m_280637_(x, y, cellWidth - 3, 21,
					hover || material == selected ? LanternUi.accent() : 0xFF30423E);
			g.m_280480_(new ItemStack(EnergyCircuits.item(material)), x + 2, y + 2);
			g.m_280056_(f_96547_, f_96547_.m_92834_(EnergyCircuits.name(material), cellWidth - 28),
					x + 22, y + 7, LanternUi.text(), false);
		}
		g.m_280137_(f_96547_, page + 1 + " / " + pages(), f_96543_ / 2, f_96544_ - 103,
				LanternUi.text());
		g.m_280137_(f_96547_, "Select a brush, then paint the drawing grid.",
				f_96543_ / 2, f_96544_ - 52, LanternUi.text());
		// Widgets are drawn after the grid and before the tooltip, so the tooltip is drawn on top
		// of both.
		super.m_88315_(g, mx, my, partial);
		var column = (mx - 12) / cellWidth;
		var row = (my - 60) / 24;
		var index = page * rows() * columns() + row * columns() + column;
		if (mx >= 12 && mx < f_96543_ - 12 && my >= 60 && row >= 0 && row < rows() &&
				index < entries.size())
			g.m_280557_(f_96547_, Component.m_237113_(EnergyCircuits.name(entries.get(
					index)) + " / 1 m cell / " + direction(turn) + " / " +
					mount(face)), mx, my);
	}
}
