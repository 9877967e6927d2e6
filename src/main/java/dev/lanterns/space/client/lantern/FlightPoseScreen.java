/*
 * Lets the player edit the flight body-motion config values across four pages that share one page
 * counter. Each setup pass adds the body-motion toggle, the current page's widgets, a button that
 * advances the page and a Back button. Each toggle or page change rebuilds the widgets so labels
 * show the new state. Sliders and toggles write straight into the ForgeConfigSpec values and save
 * them at once. Rendering draws the background and fixed text first and the widgets last.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.SpaceUi;
import dev.lanterns.space.lantern.FlightTuning;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/** Client workshop for flight body-motion settings; compare against the legacy pose. */
public final class FlightPoseScreen extends Screen {
    /**
     * Screen restored by Back or by closing.
     */
    private final Screen parent;
    /**
     * Current page, 0 to 3; it survives rebuilds of this instance and starts at 0 for each new
     * screen.
     */
    private int page;

    public FlightPoseScreen(final Screen parent) {
        super(Component.m_237113_("Flight body motion"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // The label names the current state and what a press does. The handler flips BODY_MOTION,
        // saves it, calls FlightBodyPresentation.clear() and rebuilds so the label flips too.
        this.m_142416_(SpaceUi.button(20, 34, f_96543_ - 40, 20,
                FlightTuning.BODY_MOTION.get()
                        ? "Body follows: ON / compare legacy" : "Legacy pose / enable body follows",
                LanternUi.accent(), () -> { FlightTuning.BODY_MOTION.set(!FlightTuning.BODY_MOTION.get());
                    FlightTuning.BODY_MOTION.save();
                    FlightBodyPresentation.clear(); m_232761_(); }));
        // Rows sit 27 pixels apart from y 62 to 143, between the toggle at 34 and the page button
        // at 174.
        if (page == 0) {
            this.slider(62, "Body bank limit (degrees)", FlightTuning.POSE_BANK, 0, 55);
            this.slider(89, "Hover lean (degrees)", FlightTuning.POSE_HOVER, 0, 15);
            this.slider(116, "Limb inertia (%)", FlightTuning.POSE_INERTIA, 0, 150);
            this.slider(143, "Limb settling (ms)", FlightTuning.POSE_SETTLE, 300, 800);
        } else if (page == 1) {
            this.slider(62, "Mode blend (ms)", FlightTuning.POSE_BLEND, 200, 450);
            this.slider(89, "Idle motion (degrees)", FlightTuning.POSE_IDLE, 0, 2);
            this.slider(116, "First-person inertia (%)", FlightTuning.POSE_HAND, 0, 100);
            this.slider(143, "Camera bank cap (degrees)", FlightTuning.POSE_CAMERA, 0, 8);
        } else if (page == 2) {
            // Page 2 has only two widgets, with the slider at 96 so the help text drawn at 126 in
            // render fits below it.
            this.m_142416_(SpaceUi.button(20, 62, f_96543_ - 40, 20,
                    FlightTuning.ACROBATIC_STEERING.get()
                            ? "Steering: local axes / full loops" : "Steering: upright aim / combat",
                    LanternUi.accent(), () -> { FlightTuning.ACROBATIC_STEERING.set(
                    !FlightTuning.ACROBATIC_STEERING.get());
                    FlightTuning.ACROBATIC_STEERING.save(); m_232761_(); }));
            this.slider(96, "Third-person follow (%)", FlightTuning.CAMERA_DRIFT, 0, 100);
        } else {
            this.slider(62, "Wind volume (%)", FlightTuning.WIND_VOLUME, 0, 100);
            this.slider(89, "Soft wake intensity (%)", FlightTuning.WAKE_INTENSITY, 0, 100);
            this.toggle(116, "Unboosted climb flip", FlightTuning.CLIMB_FLIP);
            this.toggle(143, "Flip camera catch-up", FlightTuning.FLIP_CAMERA);
        }
        // The label names the page a press leads to, not the current one: on page 3 it reads "Body
        // response (1/4)", and (3 + 1) % 4 brings the counter back to 0.
        this.m_142416_(SpaceUi.button(20, 174, f_96543_ - 40, 18, page == 0
                        ? "Comfort and blending (2/4)" : page == 1
                        ? "Steering and camera (3/4)" : page == 2
                        ? "Wind / wake / flip (4/4)" : "Body response (1/4)", LanternUi.accent(),
                () -> { this.page = (this.page + 1) % 4; m_232761_(); }));
        this.m_142416_(SpaceUi.button(this.f_96543_ / 2 - 45, this.f_96544_ - 25, 90, 18,
                "Back", LanternUi.accent(), this::m_7379_));
    }

    private void toggle(final int y, final String label, final ForgeConfigSpec.BooleanValue value) {
        final Button button = this.m_142416_(SpaceUi.button(20, y, f_96543_ - 40, 20,
                label + ": " + (value.get() ? "on" : "off"), LanternUi.accent(),
                () -> { value.set(!value.get()); value.save(); m_232761_(); }));
        // Tooltips are picked by identity comparison with the config entries, so only these two
        // entries get one.
        if (value == FlightTuning.CLIMB_FLIP) {
            var description = "While moving upward in Flight, aim steeply up without boost for one body flip. Lower your aim before another. Flight path and aim stay under your control. Reduced motion and full-loop steering disable this flourish.";
            button.m_257544_(Tooltip.m_257550_(Component.m_237113_(description)));
        }
        if (value == FlightTuning.FLIP_CAMERA) {
            var description = "Third-person view briefly stays behind, then catches up after the flip. Using an item keeps aim framing steady. The horizon does not follow the flip.";
            button.m_257544_(Tooltip.m_257550_(Component.m_237113_(description)));
        }
    }

    private void slider(final int y, final String label, final ForgeConfigSpec.IntValue value,
            final int min, final int max) {
        // The change callback writes only when the number differs from the stored one, so repeated
        // reports of the same value while dragging don't save again.
        this.m_142416_(new WorkshopSlider(20, y, f_96543_ - 40, min, max, value.get(),
                n -> label + ": " + n, n -> { if (n != value.get()) { value.set(n); value.save(); } }));
    }

    @Override
    public void m_88315_(final GuiGraphics g, final int mouseX, final int mouseY, final float partialTick) {
        // Full-screen vertical gradient from the shaded tone to a fixed dark colour, drawn first
        // so it stays behind everything.
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, LanternUi.shade(0.05f), 0xFF060A10);
        g.m_280056_(this.f_96547_, "FLIGHT / BODY FOLLOWS", 20, 16, LanternUi.text(), false);
        if (this.page == 2) {
            g.m_280554_(this.f_96547_, Component.m_237113_("Follow offsets the third-person view during turns. Aim, using tools and reduced motion keep the camera steady."),
                    20, 126, this.f_96543_ - 40, LanternUi.text());
        }
        g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(
                "Debug: bind Flight body diagnostics in Controls", this.f_96543_ - 40), 20,
                this.f_96544_ - 42, LanternUi.text(), false);
        // Drawn last so the widgets sit over the background and text.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean m_7043_() { return false; }

    /**
     * Closing hands the display back to the parent screen rather than leaving the menus.
     */
    @Override
    public void m_7379_() { this.f_96541_.m_91152_(this.parent); }
}
