/*
 * Shared navigation for the Mind screens: a guarded open request, the tab bar, the header, styled
 * buttons, status replies and a help page. beginOpen records the current screen, f_91073_ and ring
 * id, sets a five-second deadline and returns a sequence id. acceptOpen and openRefused act only
 * while that request is pending and its id matches. tickOpen drops the request once the player,
 * screen, level or ring changes, or when the deadline passes. bind and tabs keep the cached draft
 * only while the ring id and f_91073_ stay the same.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.client.ui.ButtonStyle;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.ConstructRoles;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.backup.BackupNetwork;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MindNavigation {
	/**
	 * Cache shared by the Mind screens. bind clears draft whenever the ring id or level stored
	 * here no longer matches the player's.
	 */
	static AbilityScreen abilities;
	static MindScreen draft;
	static UUID ring;
	static Object level;

	/**
	 * openSequence gives each request a new id. expectedOpen is the only id that acceptOpen and
	 * openRefused honour while opening is true.
	 */
	private static int openSequence;
	private static int expectedOpen;
	private static boolean opening;
	private static long openDeadline;
	private static Screen openSource;
	private static Object openLevel;
	private static UUID openRing;

	// Starts a pending open request and returns its id, or 0 when none was started.
	public static int beginOpen(UUID id) {
		// Expiring a stale request first lets a timed-out or invalidated open be retried at once,
		// while a live request still blocks a second one.
		tickOpen();
		if (opening) return 0;
		var minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null || id == null) return 0;
		expectedOpen = ++openSequence;
		// If the counter overflows to zero or below it restarts at 1. Ids stay positive because 0
		// means "not started" and acceptOpen treats it specially.
		if (expectedOpen <= 0) expectedOpen = openSequence = 1;
		openSource = minecraft.f_91080_;
		openLevel = minecraft.f_91073_;
		openRing = id;
		// The deadline is five seconds on the nanoTime clock, so changes to the wall clock do not
		// affect it.
		openDeadline = System.nanoTime() + 5_000_000_000L;
		opening = true;
		reply("Opening The Mind...");
		return expectedOpen;
	}

	private static boolean ownsOpen() {
		var minecraft = Minecraft.m_91087_();
		// The request stays valid only while the player exists, passes m_6084_ and fails m_5833_.
		// The screen and f_91073_ must also be the very objects captured by beginOpen, compared by
		// identity, and the ring id must be unchanged.
		return minecraft.f_91074_ != null && minecraft.f_91074_.m_6084_() &&
				!minecraft.f_91074_.m_5833_() && minecraft.f_91080_ == openSource &&
				minecraft.f_91073_ == openLevel &&
				Objects.equals(openRing, BackupService.ringId(
						GreenLantern.ring(minecraft.f_91074_)));
	}

	public static void tickOpen() {
		if (!opening) return;
		// An invalidated request ends silently; only the timeout sends the player a message.
		if (!ownsOpen()) opening = false;
		else if (System.nanoTime() >= openDeadline) {
			opening = false;
			reply("No reply while opening The Mind. You can try opening it again.");
		}
	}

	public static void changingScreen(Screen next) {
		// Switching to any screen other than the one the request started from cancels it, so a
		// late reply is then refused by acceptOpen.
		if (opening && next != openSource) opening = false;
	}

	public static boolean acceptOpen(int id) {
		// Id 0 is accepted without a pending request.
		if (id == 0) {
			// With id 0 the answer depends only on the present state. No screen may be shown, the
			// player must pass the same checks as in ownsOpen, and the ring must not be m_41619_.
			var minecraft = Minecraft.m_91087_();
			return minecraft.f_91080_ == null && minecraft.f_91074_ != null &&
					minecraft.f_91074_.m_6084_() && !minecraft.f_91074_.m_5833_() &&
					!GreenLantern.ring(minecraft.f_91074_).m_41619_();
		}
		tickOpen();
		// An id that does not match is a reply to an older request and is ignored.
		if (!opening || id != expectedOpen) return false;
		opening = false;
		ToolWheel.replied();
		return true;
	}

	public static void openRefused(int id, String message) {
		tickOpen();
		if (!opening || id != expectedOpen) return;
		opening = false;
		reply(message);
	}

	/**
	 * Drops draft when the ring id or f_91073_ differs from the cached pair, then stores the
	 * current pair. tabs passes null here, which also clears abilities.
	 */
	static void bind(AbilityScreen screen) {
		var minecraft = Minecraft.m_91087_();
		var id = BackupService.ringId(GreenLantern.ring(minecraft.f_91074_));
		if (!Objects.equals(id, ring) || level != minecraft.f_91073_) draft = null;
		ring = id;
		level = minecraft.f_91073_;
		abilities = screen;
	}

	/**
	 * Builds an Open snapshot from the held ring's tag. HideAura is negated, and Emitter or Seat
	 * become -1 when the tag lacks the key.
	 */
	static LanternNetwork.Open current() {
		var r = GreenLantern.ring(Minecraft.m_91087_().f_91074_);
		var n = r.m_41784_();
		return new LanternNetwork.Open(GreenLantern.charge(r), GreenLantern.hue(r),
				!n.m_128471_("HideAura"), n.m_128471_("Costume"),
				ConstructPattern.scale(n), GreenLantern.glow(r),
				n.m_128465_("Pattern"),
				n.m_128451_("Behavior"), n.m_128451_("Component"),
				ConstructLibrary.selected(r),
				n.m_128441_("Emitter") ? n.m_128451_("Emitter") : -1,
				n.m_128441_("Seat") ? n.m_128451_("Seat") : -1,
				n.m_128461_("DesignName"), n.m_128465_("CellMaterials")).withRoles(
				ConstructRoles.pack(ConstructRoles.of(n)));
	}

	static Button button(int x, int y, int w, int h, String text, boolean selected,
						 Runnable run) {
		return new Button(x, y, w, h, Component.m_237113_(text), b -> run.run(),
				s -> s.get()) {
			// Per-button easing state: each frame ButtonStyle.ease moves emphasis toward the value
			// of f_93623_ && m_198029_().
			private final long[] clock = new long[1];
			private float emphasis;

			@Override
			public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
				emphasis = ButtonStyle.ease(emphasis,
						f_93623_ && m_198029_(), clock);
				ButtonStyle.plate(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
						LanternUi.accent(), f_93623_, selected, true, emphasis);
				var font = Minecraft.m_91087_().f_91062_;
				var label = m_6035_().getString();
				// A label starting with "Behavior: " that would not fit in f_93618_ - 6 pixels
				// loses that prefix and gains " >". For example, "Behavior: Orbit" becomes "Orbit
				// >".
				if (label.startsWith("Behavior: ") &&
						font.m_92895_(label) > f_93618_ - 6)
					label = label.substring("Behavior: ".length()) + " >";
				ButtonStyle.label(g, m_252754_(), m_252907_(), f_93618_, f_93619_,
						label, f_93623_, 6);
			}
		};
	}

	static void tabs(Screen screen, int width, int selected,
					 Consumer<Button> add) {
		var names = new String[]{"Constructs", "Appearance", "Cognitive Back-up"};
		// Three equal tabs with 4-pixel gaps. Width 400 gives w = 125 at x 8, 137 and 266.
		var w = (width - 24) / 3;
		for (var i = 0; i < 3; i++) {
			// page is 1-based and captured by each lambda. Tab 3 requests the backup view, and
			// tabs 1 and 2 open the workshop with mode 0 or 1.
			var page = i + 1;
			var b = button(8 + i * (w + 4), 28, w, 19, names[i], selected == page,
					() -> {
						// Tabs ignore clicks while the draft is saving.
						if (draft != null && draft.saving()) return;
						var minecraft = Minecraft.m_91087_();
						// If the ring or f_91073_ changed since the last bind, bind(null) clears
						// the draft before the next screen is built from current().
						if (!Objects.equals(ring, BackupService.ringId(
								GreenLantern.ring(minecraft.f_91074_))) ||
								level != minecraft.f_91073_) bind(null);
						if (page == 3) BackupNetwork.send(0, null, -1, "");
						else MindScreen.workshop(current(), null, page == 2 ? 1 : 0);
					});
			// The backup tab stays active without a ring; the other two need a player whose ring
			// is not m_41619_.
			b.f_93623_ = page == 3 || Minecraft.m_91087_().f_91074_ != null &&
					!GreenLantern.ring(Minecraft.m_91087_().f_91074_).m_41619_();
			add.accept(b);
		}
		add.accept(button(width - 48, 5, 18, 18, "?", false,
				() -> Minecraft.m_91087_().m_91152_(new Help(screen))));
		add.accept(button(width - 26, 5, 18, 18, "x", false, screen::m_7379_));
	}

	static void header(GuiGraphics g, int width, String title) {
		header(g, width, title, null);
	}

	static void header(GuiGraphics g, int width, String title, String power) {
		var minecraft = Minecraft.m_91087_();
		g.m_280024_(0, 0, width, g.m_280206_(), LanternUi.shade(0.035F),
				0xFF060D12);
		g.m_280056_(minecraft.f_91062_, title, 10, 10, LanternUi.text(), false);
		// The power text is drawn only for widths of 320 or more, at x = width - 142. By default
		// it shows charge / 100 with integer division, so 7599 reads "ENERGY 75%".
		if (minecraft.f_91074_ != null && width >= 320) {
			var held = GreenLantern.ring(minecraft.f_91074_);
			if (power == null)
				power = held.m_41619_() ? "NO RING" : "ENERGY " +
						GreenLantern.charge(held) / 100 + "%";
			g.m_280056_(minecraft.f_91062_, power, width - 142, 10,
					LanternUi.accent(), false);
		}
	}

	public static void reply(String text) {
		// Every reply reaches ToolWheel and AbilityScreen. It also goes to the player through
		// m_5661_ when no screen is shown and the text is not blank, and to an open MindScreen.
		ToolWheel.replied();
		AbilityScreen.reply(text);
		var minecraft = Minecraft.m_91087_();
		if (minecraft.f_91080_ == null && minecraft.f_91074_ != null &&
				!text.isBlank())
			minecraft.f_91074_.m_5661_(Component.m_237113_(text), true);
		if (Minecraft.m_91087_().f_91080_ instanceof MindScreen s) s.message(text);
	}

	static void help(Screen parent) {
		Minecraft.m_91087_().m_91152_(new Help(parent));
	}

	/**
	 * Scrollable help text with a Back button that returns to parent.
	 */
	private static final class Help extends Screen {
		final Screen parent;
		int scroll;

		Help(Screen parent) {
			super(Component.m_237113_("The Mind / help"));
			this.parent = parent;
		}

		@Override
		protected void m_7856_() {
			m_142416_(button(f_96543_ / 2 - 60, f_96544_ - 29, 120, 20, "Back", false,
					this::m_7379_));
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
		public boolean m_6050_(double x, double y, double amount) {
			// Each wheel step moves three lines, and a positive amount scrolls back toward 0. The
			// upper limit is applied in render, once the wrapped line count is known.
			scroll = Math.max(0, scroll - (int) Math.signum(amount) * 3);
			return true;
		}

		@Override
		public void m_88315_(GuiGraphics g, int x, int y, float partial) {
			header(g, f_96543_, "THE MIND / HELP");
			// Key names come from the current key bindings.
			var text = "Hold " + LanternClient.USE_CONSTRUCT.m_90863_().getString() +
					" for the ability wheel. Scroll between equipment and powers, point, then release.\n\n" +
					"Flight / mode: " + LanternClient.FLIGHT_MODE.m_90863_().getString() +
					" starts Hover or switches modes. Auto settling and fall catch are armed by default. " +
					SpaceClient.FLIGHT.m_90863_().getString() +
					" cancels flight and disarms Auto until enabled again.\n\n" +
					"Grab: " + LanternClient.GRAB.m_90863_().getString() +
					" picks up; release then hold to rotate. Use pulls, Attack throws. Sneak + Grab releases. " +
					ConstructBar.FREEZE.m_90863_().getString() + " suspends.\n\n" +
					"Equip: a handheld tool in your inventory. Requires the ring in your offhand.\n\n" +
					"Place: an energy drawing (2 minutes), or a mixed block build / single Circuit component (10 minutes). " +
					"In Structure, Materials selects a paint brush for each cell. Native blocks use 1 m cells; " +
					"middle-click picks an existing material. Circuit still places one selected component at a time.\n\n" +
					"Summon: a floating pickaxe, hand or blaster (10 minutes). Vehicles also last up to 10 minutes. " +
					"Ring loss or cancellation can end active equipment sooner.\n\n" +
					"Save & use waits for the server, then closes the menu. Hold " +
					f_96541_.f_91066_.f_92095_.m_90863_().getString() +
					" to preview; release to place, " + LanternClient.GRAB.m_90863_().getString() +
					" rotates, " + f_96541_.f_91066_.f_92096_.m_90863_().getString() +
					" cancels. " + ConstructBar.TOGGLE.m_90863_().getString() +
					" exits build mode. Click a projected switch to leave build mode and use it; sneak to place against it.\n\n" +
					"Charge: close this menu and hold Use on a lantern, or hold it opposite the ring. " +
					"Sneak + Use opens The Mind. Sneak + Attack picks up a placed lantern.";
			// Wraps to width - 32 pixels. rows is how many 10-pixel lines fit between the header
			// and the bottom controls, so height 240 gives (240 - 75) / 10 = 16.
			var lines = f_96547_.m_92923_(Component.m_237113_(text), f_96543_ - 32);
			var lineHeight = 10;
			var rows = (f_96544_ - 75) / lineHeight;
			// Clamps scroll so the final view is full. For example, 40 lines with 16 rows allow
			// scroll up to 24.
			scroll = Math.min(scroll, Math.max(0, lines.size() - rows));
			for (var i = scroll; i < Math.min(lines.size(), scroll + rows); i++)
				g.m_280649_(f_96547_, lines.get(i), 16, 32 + (i - scroll) * lineHeight,
						LanternUi.text(), false);
			if (lines.size() > rows)
				g.m_280056_(f_96547_, "Scroll for more", 16,
						f_96544_ - 42, 0xFF9BACBF, false);
			super.m_88315_(g, x, y, partial);
		}
	}
}
