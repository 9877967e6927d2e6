/*
 * Shows the main flight settings on four tabs. Response and Comfort edit config values, Physics
 * lists server values as text, and Controls explains the bindings using each key's current name.
 * Setup clears the widgets and then adds the tab row, the current tab's widgets and a Back button.
 * Each tab press or toggle runs setup again, so the widgets always match the page and config
 * state. The Comfort tab opens the body-motion screen with this screen as its parent, and Back
 * there returns here.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.client.SpaceUi;
import dev.lanterns.space.lantern.FlightTuning;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/** Client presentation for the canonical typed Flight settings. */
public class FlightTuningScreen extends Screen {
    /**
     * Screen restored on close.
     */
    private final Screen parent;
    /**
     * Active tab: 0 Response, 1 Comfort, 2 Physics, 3 Controls.
     */
    private int page;
    /**
     * Which half of the controls help page 3 shows, only ever 0 or 1.
     */
    private int controlPage;

    public FlightTuningScreen(final Screen parent) {
        super(Component.m_237113_("Flight tuning"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Clearing first lets button handlers call setup again without stacking duplicate widgets.
        this.m_169413_();
        var pages = new String[] { "Response", "Comfort", "Physics", "Controls" };
        // Tabs share the inner width equally. On a 400 pixel screen each tab gets 90 pixels, at x
        // 20, 110, 200 and 290, and is drawn 3 pixels narrower to leave gaps.
        var width = (this.f_96543_ - 40) / 4;
        for (var i = 0; i < 4; i++) {
            // A copy of the loop index, because the lambda can capture only effectively final
            // locals.
            var n = i;
            this.m_142416_(SpaceUi.button(20 + i * width, 32, width - 3, 18, pages[i],
                    LanternUi.accent(), () -> { this.page = n; this.m_7856_(); }));
        }
        if (this.page == 0) {
            // The fourth slider edits POSE_BANK when body motion is on and BANK otherwise, so the
            // row follows whichever banking is in use.
            var values = new ForgeConfigSpec.IntValue[] { FlightTuning.TURN, FlightTuning.BRAKE, FlightTuning.SPEED,
                    FlightTuning.BODY_MOTION.get() ? FlightTuning.POSE_BANK : FlightTuning.BANK };
            var labels = new String[] { "Steering response %", "Airbrake response %", "Speed % of server cap",
                    "Body banking degrees" };
            for (var i = 0; i < values.length; i++) {
                var value = values[i];
                var label = labels[i];
                // Rows start at 61 and step 29 (61, 90, 119, 148). Ranges by index are speed 25 to
                // 100, banking 0 to 55 with body motion or 0 to 45 without, and both responses 50
                // to 150.
                this.m_142416_(new WorkshopSlider(20, 61 + i * 29, this.f_96543_ - 40,
                        i == 2 ? 25 : i == 3 ? 0 : 50, i == 2 ? 100 : i == 3 ? (FlightTuning.BODY_MOTION.get() ? 55 : 45) : 150, value.get(),
                        n -> label + ": " + n, n -> { value.set(n); value.save(); }));
            }
        } else if (this.page == 1) {
            // The opened screen keeps this one as its parent, and showing this screen again
            // re-runs setup, so the banking slider reflects any body-motion change made there.
            this.m_142416_(SpaceUi.button(20, 171, this.f_96543_ - 40, 19,
                    "Body motion / compare legacy", LanternUi.accent(),
                    () -> this.f_96541_.m_91152_(new FlightPoseScreen(this))));
            this.toggle(61, "Camera: " + (FlightTuning.LEVEL_CAMERA.get() ? "upright horizon" : "follow inversion"), FlightTuning.LEVEL_CAMERA);
            this.toggle(86, "Reduced motion: " + (FlightTuning.REDUCED_MOTION.get() ? "on" : "off"), FlightTuning.REDUCED_MOTION);
            this.toggle(111, "Launch camera lag: " + (FlightTuning.CAMERA_LAG.get() ? "on" : "off"), FlightTuning.CAMERA_LAG);
            this.m_142416_(new WorkshopSlider(20, 141, this.f_96543_ - 40, 0, 100, FlightTuning.EFFECTS.get(),
                    n -> "Aura / sonic pulse intensity: " + n + "%", n -> { FlightTuning.EFFECTS.set(n); FlightTuning.EFFECTS.save(); }));
        }
        // Pages 2 and 3 are drawn in render. Only page 3 adds this switch, whose label names the
        // half it leads to, and 1 - controlPage flips between 0 and 1.
        if (this.page == 3) {
            this.m_142416_(SpaceUi.button(20, this.f_96544_ - 52, this.f_96543_ - 40, 18,
                    this.controlPage == 0 ? "Launch / travel controls" : "Movement controls", LanternUi.accent(),
                    () -> { this.controlPage = 1 - this.controlPage; this.m_7856_(); }));
        }
        this.m_142416_(SpaceUi.button(this.f_96543_ / 2 - 45, this.f_96544_ - 25, 90, 18,
                "Back", LanternUi.accent(), this::m_7379_));
    }

    /**
     * The caller builds the whole label, including the current state.
     */
    private void toggle(final int y, final String label, final ForgeConfigSpec.BooleanValue value) {
        this.m_142416_(SpaceUi.button(20, y, this.f_96543_ - 40, 19, label,
                LanternUi.accent(), () -> { value.set(!value.get()); value.save(); this.m_7856_(); }));
    }

    @Override
    public void m_7379_() { this.f_96541_.m_91152_(this.parent); }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Display text of the key currently bound to the mapping, so the help follows any rebinding.
     */
    private String key(final KeyMapping mapping) { return mapping.m_90863_().getString(); }

    @Override
    public void m_88315_(final GuiGraphics g, final int mouseX, final int mouseY, final float partialTicks) {
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, LanternUi.shade(0.05f), 0xFF060A10);
        g.m_280056_(this.f_96547_, "FLIGHT / MOMENTUM & COMFORT", 20, 16, LanternUi.text(), false);
        // Locale.ROOT keeps a point as the decimal mark. Each line is cut to the inner width and
        // drawn 15 pixels apart from y 61.
        if (this.page == 2) {
            var values = new String[] {
                "Server rules (blocks / tick):",
                String.format(Locale.ROOT, "Hover: acceleration %.3f / drag %.2f / cap %.2f",
                    FlightTuning.HOVER_ACCELERATION.get(), FlightTuning.HOVER_DRAG.get(), FlightTuning.HOVER_CAP.get()),
                String.format(Locale.ROOT, "Glide: steering %.3f / lift %.3f", FlightTuning.STEERING.get(), FlightTuning.LIFT.get()),
                String.format(Locale.ROOT, "Drag %.3f / gravity %.3f", FlightTuning.DRAG.get(), FlightTuning.GRAVITY.get()),
                "Jet: " + FlightTuning.BOOST_ACCELERATION.get() + " acceleration / "
                    + FlightTuning.BOOST_ENERGY.get() + " energy per tick",
                "Charge: " + FlightTuning.CHARGE_ENERGY.get() + " / tick (40 ticks); launch: "
                    + FlightTuning.LAUNCH_ENERGY.get(),
                "Dash: " + FlightTuning.DASH_ENERGY.get() + " energy; 1 second cooldown",
                "Caps: terrain " + FlightTuning.TERRAIN_SPEED.get() + " / space "
                    + FlightTuning.SPACE_SPEED.get(),
                "World serverconfig/lanternsspace-server.toml",
            };
            for (var i = 0; i < values.length; i++)
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(values[i], this.f_96543_ - 40),
                        20, 61 + i * 15, LanternUi.text(), false);
        } else if (this.page == 3) {
            // controlPage 0 gives the Hover and Flight help and 1 the ground launch and travel
            // keys. The newline characters start new lines when the text is wrapped.
            final Options options = this.f_96541_.f_91066_;
            var text = this.controlPage == 0
                    ? this.key(SpaceClient.FLIGHT) + ": enable / cancel flight. "
                        + this.key(LanternClient.FLIGHT_MODE) + ": start Hover / switch mode. Auto catches falls over four blocks and settles braking into Hover.\nHover: movement keys + "
                        + this.key(options.f_92089_) + " / " + this.key(options.f_92090_)
                        + " for height; release to coast. Double-tap " + this.key(options.f_92091_)
                        + " airborne to dash into Flight.\nFlight: mouse steers; dive for speed, climb spends it. "
                        + this.key(options.f_92085_) + " tuck, " + this.key(options.f_92087_)
                        + " airbrake, " + this.key(options.f_92091_) + " paid jet. Slow flight falls.\n"
                    : "Ground: hold " + this.key(options.f_92090_) + ", double-tap " + this.key(options.f_92089_)
                        + ", aim; release " + this.key(options.f_92090_) + " to launch. Menu / "
                        + this.key(SpaceClient.FLIGHT) + " cancels.\n" + this.key(SpaceClient.ATLAS)
                        + " Atlas / " + this.key(SpaceClient.ENTER) + " enter / "
                        + this.key(SpaceClient.LEAVE) + " depart.";
            g.m_280554_(this.f_96547_, Component.m_237113_(text), 20, 60, this.f_96543_ - 40, LanternUi.text());
        } else if (this.f_96544_ > 270) {
            var text = this.page == 0
                    ? "Hover coasts to rest. Flight has no automatic cruise: gravity, lift and drag shape the arc. Server physics and energy costs are on the Physics page."
                    : "World-up aiming is the default. Body motion settings include optional full-loop steering and camera drift. Reduced motion removes camera lag and drift.";
            g.m_280554_(this.f_96547_, Component.m_237113_(text), 20, this.page == 1 ? 198 : 183,
                    this.f_96543_ - 40, LanternUi.text());
        }
        // Widgets are drawn last, over the background and text.
        super.m_88315_(g, mouseX, mouseY, partialTicks);
    }
}
