/*
 * Shows the lantern ability menu: a left column of buttons for either an equipment page or a
 * flight/grab page, a live preview of the local player that can be rotated, and a status footer.
 * Buttons send numbered operations through AbilityNetwork. reply() lets other code set the status
 * of the open screen and rebuild its widgets. The preview briefly rewrites the player's rotation
 * fields to the chosen yaw and puts them back in a finally block.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.client.AtlasScreen;
import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.AbilityNetwork;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.EnergyTool;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.HandheldAbility;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class AbilityScreen extends Screen {
    private final LanternNetwork.Open opened;
    /**
     * selected is a HandheldAbility ordinal and page is 0 for equipment or 1 for flight/grab; the
     * layout fields are recomputed by every m_7856_.
     */
    private int selected, page, leftWidth, previewX, previewWidth, previewHeight, previewBottom;
    private float yaw = 25f; private boolean rotating;
    private String status = "Tools stay in your inventory. Forming a new one costs 20 energy; selecting it again is free.";
    public AbilityScreen(LanternNetwork.Open opened) { super(Component.m_237113_("Lantern abilities")); this.opened = opened; MindNavigation.bind(this); }

    /**
     * Only an AbilityScreen that is currently shown gets the message, and rebuilding lets labels
     * such as Auto ON/OFF pick up the new state.
     */
    public static void reply(String message) {
        if (Minecraft.m_91087_().f_91080_ instanceof AbilityScreen s) { s.status = message; s.m_7856_(); }
    }

    /**
     * The ops used below are 0 equip, 1 dismiss tool, 3 flight toggle, 4 flight mode, 5 dismiss
     * floating and 7 Auto; choice carries the ability ordinal for op 0, and every send includes
     * the ring's backup id.
     */
    private void action(int op, int choice) { AbilityNetwork.send(op, choice, BackupService.ringId(GreenLantern.ring(f_96541_.f_91074_))); }

    private Button button(int x, int y, int w, String label, Runnable run, String help) {
        // A leading "> " marks the active choice: it is stripped from the text and passed as the
        // flag, e.g. "> Equipment" becomes Equipment with true.
        var b = MindNavigation.button(x, y, w, 18, label.replace("> ", ""), label.startsWith("> "), run);
        b.m_257544_(Tooltip.m_257550_(Component.m_237113_(help)));
        return m_142416_(b);
    }

    private LanternNetwork.Open current() {
        // Emitter and Seat fall back to -1 when absent, and aura visibility is the inverse of
        // HideAura.
        ItemStack r = GreenLantern.ring(f_96541_.f_91074_); var n = r.m_41784_();
        return new LanternNetwork.Open(GreenLantern.charge(r), GreenLantern.hue(r),
                !n.m_128471_("HideAura"), n.m_128471_("Costume"), ConstructPattern.scale(n),
                GreenLantern.glow(r), n.m_128465_("Pattern"), n.m_128451_("Behavior"),
                n.m_128451_("Component"), ConstructLibrary.selected(r),
                n.m_128441_("Emitter") ? n.m_128451_("Emitter") : -1,
                n.m_128441_("Seat") ? n.m_128451_("Seat") : -1,
                n.m_128461_("DesignName"));
    }

    @Override protected void m_7856_() {
        // Every page or selection change rebuilds the whole layout from here, so any drag in
        // progress is dropped.
        m_169413_(); rotating = false;
        // The left column is three fifths of the width after margins; e.g. width 432 gives
        // leftWidth 240, previewX 260 and previewWidth 162.
        leftWidth = (f_96543_ - 32) * 3 / 5;
        previewX = 20 + leftWidth; previewWidth = f_96543_ - previewX - 10;
        // Preview height is the screen height minus 112, clamped to 134..320; e.g. height 300
        // gives 188 and previewBottom 242.
        previewHeight = Math.max(134, Math.min(320, f_96544_ - 112));
        previewBottom = 54 + previewHeight;
        MindNavigation.tabs(this, f_96543_, 0, this::m_142416_);
        int col = (leftWidth - 4) / 2;
        button(10, 56, col, page == 0 ? "> Equipment" : "Equipment", () -> { page = 0; m_7856_(); }, "Main-hand energy tools; no drawing required.");
        button(14 + col, 56, col, page == 1 ? "> Flight / grab" : "Flight / grab", () -> { page = 1; m_7856_(); }, "Movement and manipulation controls.");
        if (page == 0) {
            // Abilities fill a two-column grid by ordinal, e.g. ordinal 3 goes to the right column
            // at y 100; each lambda captures its own i.
            for (HandheldAbility a : HandheldAbility.values()) { int i = a.ordinal();
                button(10 + i % 2 * (col + 4), 79 + i / 2 * 21, col, (selected == i ? "> " : "") + a.label,
                        () -> { selected = i; m_7856_(); }, a.help); }
            button(10, 168, col, "Equip tool", () -> action(0, selected), "Select an existing tool or form one in a free inventory slot. Scroll your hotbar to switch.");
            button(14 + col, 168, col, "Dismiss tool", () -> action(1, 0), "Dismiss only the selected main-hand energy tool. Other inventory tools remain available.");
        } else {
            button(10, 81, col, "Flight on / off", () -> action(3, 0), "Toggle ring flight. Also bound to " + SpaceClient.FLIGHT.m_90863_().getString());
            button(14+col, 81, col, "Hover / Fast", () -> action(4, 0), "Switch flight mode. Also bound to " + LanternClient.FLIGHT_MODE.m_90863_().getString());
            button(10, 104, col, "Flight tuning", () -> f_96541_.m_91152_(new FlightSettingsScreen(this)), "Turning, acceleration, braking, speed and visual banking.");
            button(14+col, 104, col, "Galaxy Atlas", () -> { SpaceNetwork.send(0, 0L); f_96541_.m_91152_(new AtlasScreen()); }, "Travel and established shortcuts remain available.");
            button(10, 127, col, "Dismiss floating", () -> action(5, 0), "Dismiss the existing floating drawing tool, separately from handheld equipment.");
            // These two only change status, which the footer reads every frame, so no rebuild is
            // needed.
            button(14+col, 127, col, "How to charge", () -> status = "Close this menu, then hold " + f_96541_.f_91066_.f_92095_.m_90863_().getString() + " on a placed lantern or with the lantern opposite your ring.", "Hold Use in the world to recharge. Sneak + Use opens The Mind.");
            button(10, 150, col, "Grab controls", () -> status = grabHelp(), grabHelp());
            // The ON/OFF text is read when the layout is built, so it changes only after the next
            // rebuild.
            button(14+col, 150, col, "Auto: " + (LanternFlight.automatic(f_96541_.f_91074_) ? "ON" : "OFF"),
                    () -> action(7, 0), "Automatic Hover when settling with " + f_96541_.f_91066_.f_92087_.m_90863_().getString() + "; catches falls over 4 blocks. " + SpaceClient.FLIGHT.m_90863_().getString() + " disarms Auto and flight.");
            button(10, 173, leftWidth, "Construct functions", () -> f_96541_.m_91152_(new ConstructLoadoutScreen()), "Portable function and circuit palette. Shortcut: Shift + " + LanternClient.LOADOUT.m_90863_().getString());
        }
        // The arrows turn the preview by 30 degrees; dragging adds the raw horizontal mouse delta
        // instead.
        button(previewX + 5, previewBottom - 20, 20, "<", () -> yaw -= 30f, "Rotate the live player left.");
        button(previewX + previewWidth - 25, previewBottom - 20, 20, ">", () -> yaw += 30f, "Rotate right; drag the player for full rotation.");
    }

    private String grabHelp() {
        var o = f_96541_.f_91066_;
        return LanternClient.GRAB.m_90863_().getString() + " grab; release then hold it + mouse to rotate. " +
                o.f_92095_.m_90863_().getString() + " pulls; " +
                o.f_92096_.m_90863_().getString() + " throws; " +
                ConstructBar.FREEZE.m_90863_().getString() + " suspends; " +
                o.f_92090_.m_90863_().getString() + " + grab releases.";
    }

    private boolean inPreview(double x, double y) { return x > previewX && x < f_96543_ - 10 && y > 68 && y < previewBottom - 22; }
    /**
     * A left press inside the preview starts a drag and is consumed; any release, whichever
     * button, ends it.
     */
    @Override public boolean m_6375_(double x, double y, int button) { if (button == 0 && inPreview(x, y)) { rotating = true; return true; } return super.m_6375_(x, y, button); }
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) { if (rotating) { yaw += dx; return true; } return super.m_7979_(x, y, button, dx, dy); }
    @Override public boolean m_6348_(double x, double y, int button) { rotating = false; return super.m_6348_(x, y, button); }

    @Override public boolean m_7043_() { return false; }
    /**
     * Closes the menu once the player is gone or the ring stack reports m_41619_.
     */
    @Override public void m_86600_() { if (f_96541_.f_91074_ == null || GreenLantern.ring(f_96541_.f_91074_).m_41619_()) m_7379_(); }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        MindNavigation.header(g, f_96543_, "LANTERNS / THE MIND");
        LocalPlayer p = f_96541_.f_91074_; if (p == null) return; ItemStack ring = GreenLantern.ring(p);
        LanternUi.frame(g, previewX, 54, previewWidth, previewHeight);
        g.m_280137_(f_96547_, "LIVE PLAYER", previewX + previewWidth / 2, 59, LanternUi.text());
        // Every rotation field the preview overwrites is saved here so the finally block restores
        // the real pose even if drawing throws.
        float body = p.f_20883_, oldBody = p.f_20884_, head = p.f_20885_, oldHead = p.f_20886_;
        float rot = p.m_146908_(), oldRot = p.f_19859_, pitch = p.m_146909_(), oldPitch = p.f_19860_;
        g.m_280588_(previewX + 2, 70, previewX + previewWidth - 2, previewBottom - 22);
        // LanternClient.preview carries the ring's hue, glow, aura and costume only for this draw
        // and is reset to null afterwards.
        LanternClient.preview = new LanternClient.Preview(GreenLantern.hue(ring), GreenLantern.glow(ring),
                !ring.m_41784_().m_128471_("HideAura"), ring.m_41783_().m_128471_("Costume"));
        try {
            // Temporarily face the player by the preview yaw; restored below
            float f = 180F + yaw; p.f_20883_ = p.f_20885_ = p.f_20886_ = p.f_20884_ = f; p.m_146922_(180F + yaw); p.f_19859_ = 180F + yaw; p.m_146926_(0); p.f_19860_ = 0;
            // Figure size is the smaller of half the inner width and half the inner height, e.g.
            // previewWidth 162 and previewHeight 188 give min(75, 72) = 72.
            InventoryScreen.m_280432_(g, previewX + previewWidth / 2, previewBottom - 27,
                    Math.min((previewWidth - 12) / 2, (previewHeight - 43) / 2), new Quaternionf().rotateZ(3.1415927F),
                    null, p);
        } finally {
            p.f_20883_ = body; p.f_20884_ = oldBody; p.f_20885_ = head; p.f_20886_ = oldHead;
            p.m_146922_(rot); p.f_19859_ = oldRot; p.m_146926_(pitch); p.f_19860_ = oldPitch;
            LanternClient.preview = null; g.m_280618_();
        }
        // The help panel appears only when the height is above 290, and it spans from y 199 to 49
        // pixels above the bottom.
        if (f_96544_ > 290) { LanternUi.frame(g, 10, 199, leftWidth, f_96544_ - 248);
            String equipped = p.m_21205_().m_41720_() instanceof EnergyTool t
                    ? t.ability.label : "None";
            String guide = "HANDHELD: " + equipped + "  /  " + HandheldAbility.values()[selected].help +
                    "\nEquip = main hand. Place = world structure. Summon = saved floating drawing.\n" + grabHelp();
            List<FormattedCharSequence> helpLines = f_96547_.m_92923_(Component.m_237113_(guide), leftWidth - 16);
            // At 10 pixels per line the panel fits (height minus 262) / 10 lines, e.g. 8 at height
            // 342; hovering the panel shows the full guide.
            for (int i = 0; i < Math.min(helpLines.size(), (f_96544_ - 262) / 10); i++)
                g.m_280649_(f_96547_, helpLines.get(i), 18, 207 + i * 10, LanternUi.text(), false);
            if (mx >= 10 && mx <= 10 + leftWidth && my >= 199 && my < f_96544_ - 49)
                g.m_280557_(f_96547_, Component.m_237113_(guide), mx, my);
        }
        int footer = f_96544_ - 42; LanternUi.frame(g, 10, footer, f_96543_ - 20, 34);
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(status), f_96543_ - 34);
        // The footer shows at most two wrapped status lines; a longer status appears whole as a
        // tooltip over the footer.
        for (int i = 0; i < Math.min(2, lines.size()); i++) g.m_280649_(f_96547_, lines.get(i), 17, footer + 6 + i * 10, LanternUi.text(), false);
        if (lines.size() > 2 && mx >= 10 && mx <= f_96543_ - 10 && my >= footer) g.m_280557_(f_96547_, Component.m_237113_(status), mx, my);
        super.m_88315_(g, mx, my, partial);
    }
}
