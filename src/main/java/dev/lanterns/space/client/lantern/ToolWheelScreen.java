/*
 * Shows a radial picker of eight segments that resolves when the USE_CONSTRUCT binding is
 * released. Page 0 forms or resizes one of seven handheld energy tools, or dismisses the held one.
 * Page 1 triggers flight, navigation, Corps and other powers. Per-segment state sits in parallel
 * arrays: reasons, where an empty string means the choice is allowed, and emphasis, a smoothed
 * highlight. refreshAvailability refills reasons from unavailable() after each page or size change
 * and on each m_86600_ call. finish() closes the screen once, guarded by finished, then either
 * reports the blocking reason or sends a request through AbilityNetwork or SpaceNetwork, or opens
 * another screen.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.client.AtlasScreen;
import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.client.corps.CorpsClient;
import dev.lanterns.space.lantern.AbilityNetwork;
import dev.lanterns.space.lantern.EnergyEquipment;
import dev.lanterns.space.lantern.EnergyTool;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.HandheldAbility;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.ToolSize;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public final class ToolWheelScreen extends Screen {
    /**
     * POWERS, SHORT_POWERS and POWER_HELP are indexed by the same segment number on page 1, so all
     * three must stay eight long and in the same order.
     */
    private static final String[] POWERS = {"Flight on / off", "Hover / Fast", "Flight tuning", "Galaxy Atlas",
            "Dismiss floating", "Construct functions", "Corps assignments", "The Mind"};
    private static final String[] SHORT_POWERS = {"Flight", "Mode", "Tuning", "Atlas", "Dismiss", "Build", "Corps", "Mind"};
    private static final String[] POWER_HELP = {
            "Toggle ring flight. Turning it off disarms Auto.",
            "Start Hover; switch Hover / Fast while airborne.",
            "Flight handling, Auto and camera comfort.",
            "Browse destinations and your saved navigation.",
            "Dismiss your floating tool or construct; handheld tools stay.",
            "Choose the function for your saved drawing.",
            "Assignments, records and personal Corps standing.",
            "Open Constructs, Appearance and Cognitive Back-up."};
    private static final double[][] COS = new double[8][13], SIN = new double[8][13];
    // Precomputed arc points for each of the eight wheel segments.
    static {
        for (int i = 0; i < 8; i++) for (int s = 0; s <= 12; s++) {
            // Segment i is centred on -π/2 + i·π/4, so segment 0 points straight up on screen. Its
            // arc starts 0.018 rad past the segment boundary and spans π/4 − 0.036, which leaves a
            // 0.036 rad gap between neighbours. The 13 points cut each arc into 12 slices.
            double angle = -Math.PI / 2 + (i - .5) * Math.PI / 4 + .018 + s * .7493981633974482 / 12;
            COS[i][s] = Math.cos(angle); SIN[i][s] = Math.sin(angle);
        }
    }
    /**
     * ring is fixed at construction and compared in valid(). level is kept only for an identity
     * check, so a change of f_91073_ cancels the wheel.
     */
    private final UUID ring; private final boolean will; private final Object level;
    /**
     * icons holds one stack per HandheldAbility ordinal 0–6; segment 7 on page 0 is drawn as text
     * instead. emphasis runs 0..1 per segment and is eased toward 1 for the selected segment.
     */
    private final ItemStack[] icons = new ItemStack[7]; private final float[] emphasis = new float[8];
    private final String[] reasons = new String[8]; private final long openedAt = System.nanoTime();
    /**
     * keyboardChoice is -1 while the mouse drives selection; when it is 0–7 it overrides the
     * cursor in pick().
     */
    private long lastFrame = openedAt, pageAt = openedAt; private int selected = -1, page, keyboardChoice = -1;
    /**
     * size is a ToolSize ordinal 0–2 and is kept at 0 in will mode. finished stops a second finish
     * or close from sending or closing twice.
     */
    private int size; private final Button[] sizeButtons = new Button[3]; private boolean finished;
    private double radius; private String detail = "", name = ""; private List<FormattedCharSequence> detailLines = List.of(), nameLines = List.of();

    public ToolWheelScreen() {
        super(Component.m_237113_("Lantern abilities"));
        Minecraft minecraft = Minecraft.m_91087_(); LocalPlayer player = minecraft.f_91074_;
        // Will mode means the ring slot's stack passes m_41619_ and RinglessClient.available(); in
        // that mode WILL_SOURCE stands in for the ring id.
        will = player != null && GreenLantern.ring(player).m_41619_() && RinglessClient.available();
        ring = will ? EnergyEquipment.WILL_SOURCE : player == null ? null : BackupService.ringId(GreenLantern.ring(player));
        level = minecraft.f_91073_;
        // Starts from the size of the tool already in the main hand, so reopening the wheel keeps
        // the current size.
        size = player != null && !will ? ToolSize.of(player.m_21205_()).ordinal() : 0;
        Arrays.fill(reasons, "");
        int color = player == null ? LanternUi.energy() : GreenLantern.color(GreenLantern.ring(player));
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new ItemStack(LanternContent.EQUIPMENT.get(HandheldAbility.values()[i]).get());
            // Each icon is tagged with the ring's colour (or LanternUi.energy() with no player)
            // and Active, so it renders like a live tool.
            icons[i].m_41784_().m_128405_("Color", color); icons[i].m_41784_().m_128379_("Active", true);
        }
    }

    @Override protected void m_7856_() {
        // The wheel radius is half of f_96544_ minus 144, clamped to 40..110. For example, 360
        // gives 108, 480 is capped at 110, and 200 is raised to 40.
        radius = Math.max(40, Math.min(110, (f_96544_ - 144) / 2.0));
        // Buttons are at most 96 wide with 4 px gaps (8 in total), centred. For a 427 extent:
        // (427−32)/3 = 131 is capped to 96, so left = (427−288−8)/2 = 65.
        int width = Math.min(96, (f_96543_ - 32) / 3), left = (f_96543_ - width * 3 - 8) / 2;
        for (int i = 0; i < 3; i++) {
            final int tool = i;
            sizeButtons[i] = m_142416_(MindNavigation.button(left + i * (width + 4), 48, width, 18,
                    ToolSize.of(i).label, false, () -> setSize(tool)));
            // Sizes 1 and 2 describe 3x3 and 5x5 mining, from i*2+1.
            sizeButtons[i].m_257544_(Tooltip.m_257550_(Component.m_237113_(i == 0
                    ? "In your hand. Normal tool behavior."
                    : "Floats beside you. " + (i * 2 + 1) + "x" + (i * 2 + 1)
                    + " mining; original offhand ring required.")));
        }
        // Clearing name and detail forces render to rewrap both texts for the new layout.
        name = ""; detail = ""; refreshAvailability();
    }

    // Maps an offset from the wheel centre to a segment, or -1 inside the hub or outside the ring.
    public static int choice(double x, double y, double radius) {
        double distance = Math.sqrt(x * x + y * y);
        // The hit band runs from .38 to 1.3 of the radius, wider than the drawn band (.43 to 1.0),
        // so a pointer just past the rim still selects. A radius of zero or less selects nothing.
        if (radius <= 0 || distance < radius * .38 || distance > radius * 1.3) return -1;
        // Shifting by π/2 + π/8 makes straight up land mid-segment 0. Up gives π/8 → 0.5 → 0;
        // right (atan2 0) gives 5π/8 → 2.5 → 2; floorMod folds the result into 0–7.
        double angle = Math.atan2(y, x) + Math.PI / 2 + Math.PI / 8;
        return Math.floorMod((int) Math.floor(angle / (Math.PI / 4)), 8);
    }

    @Override public boolean m_7043_() { return false; }
    private boolean valid() {
        // Requires a player that passes m_6084_ and fails m_5833_, in the captured level. In will
        // mode the ring slot must still pass m_41619_ with RinglessClient available. Otherwise the
        // held ring's id must equal the one captured, and Objects.equals tolerates a null id.
        return f_96541_.f_91074_ != null && f_96541_.f_91074_.m_6084_() && !f_96541_.f_91074_.m_5833_() && f_96541_.f_91073_ == level
                && ring != null && (will ? GreenLantern.ring(f_96541_.f_91074_).m_41619_() && RinglessClient.available()
                : !GreenLantern.ring(f_96541_.f_91074_).m_41619_()
                && Objects.equals(ring, BackupService.ringId(GreenLantern.ring(f_96541_.f_91074_))));
    }
    @Override public void m_86600_() {
        // An invalid state closes the wheel with a message matching the mode. A valid one
        // recomputes every reason, so availability follows inventory and charge changes while the
        // wheel is open.
        if (!valid()) { ToolWheel.feedback(will
                ? "Ringless casting ended: character Will must remain at 100%."
                : "Ability wheel cancelled: hold the same ring while alive."); m_7379_(); }
        else refreshAvailability();
    }

    private void refreshAvailability() {
        for (int i = 0; i < reasons.length; i++) reasons[i] = unavailable(i);
        // Buttons are created by m_7856_, so they can still be null here. They are shown only on
        // page 0, and in will mode only the first size stays active. The current size is marked
        // with a bullet.
        for (int i = 0; i < 3; i++) if (sizeButtons[i] != null) {
            sizeButtons[i].f_93624_ = page == 0; sizeButtons[i].f_93623_ = !will || i == 0;
            sizeButtons[i].m_93666_(Component.m_237113_((i == size ? "• " : "") + ToolSize.of(i).label));
        }
    }
    /**
     * floorMod wraps the cycle: size 0 minus 1 becomes 2, and 2 plus 1 becomes 0.
     */
    private void setSize(int next) { size = will ? 0 : Math.floorMod(next, 3); refreshAvailability(); }
    /**
     * Returns "" when the choice is allowed, otherwise the first failing requirement as a
     * user-facing reason. valid() is checked first, so later steps can use the player and ring.
     */
    private String unavailable(int pick) {
        if (!valid()) return "Hold the same ring while alive to select an ability.";
        LocalPlayer player = f_96541_.f_91074_;
        if (page == 0) {
            // Dismiss only needs an energy item in the main hand; the offhand, travel and
            // inventory checks below are skipped for it.
            if (pick == 7) return EnergyEquipment.isEnergy(player.m_21205_())
                    ? "" : "Select a held energy tool to dismiss it.";
            if (!will && !player.m_21206_().m_150930_(LanternContent.RING.get()))
                return "Put your ring in the offhand to equip tools.";
            if (SpaceClient.transitioning()) return "Finish travel before equipping a tool.";
            if (player.f_36096_ != player.f_36095_) return "Close the container before equipping.";
            boolean existing = false, sameSize = false, empty = false, replaceable = false;
            // Scans the 36 slots of m_150109_ once. empty notes any free slot. replaceable notes
            // any energy tool owned by this player. existing and sameSize look for a tool of this
            // ability bound to both this ring id and this owner.
            for (int i = 0; i < 36; i++) {
                ItemStack stack = player.m_150109_().m_8020_(i); empty |= stack.m_41619_();
                CompoundTag data = stack.m_41783_();
                replaceable |= stack.m_41720_() instanceof EnergyTool && data != null && data.m_128403_("Owner")
                        && player.m_20148_().equals(data.m_128342_("Owner"));
                if (stack.m_41720_() instanceof EnergyTool tool && tool.ability.ordinal() == pick && data != null
                        && data.m_128403_("RingId") && ring.equals(data.m_128342_("RingId"))
                        && data.m_128403_("Owner") && player.m_20148_().equals(data.m_128342_("Owner"))) {
                    existing = true; sameSize |= ToolSize.of(stack).ordinal() == size;
                }
            }
            // Forming is free when a matching tool exists and either one already has the chosen
            // size or size 0 is chosen. For example, owning only a size-0 sword and choosing size
            // 2 costs ToolSize.of(2).formationCost().
            int cost = existing && (sameSize || size == 0) ? 0 : ToolSize.of(size).formationCost();
            // The cost is checked against the offhand ring's charge; will mode pays nothing here.
            if (!will && GreenLantern.charge(player.m_21206_()) < cost)
                return "Forming or resizing this tool needs " + cost + " energy.";
            // A new tool needs a free slot, except in will mode, where an owned energy tool can be
            // replaced instead.
            if (!existing && !empty && (!will || !replaceable)) return "Free an inventory slot to form a new tool.";
        } else {
            // Without a ring, only Atlas (3) and Corps (6) stay available on page 1.
            if (will && pick != 3 && pick != 6) return "Requires a ring. At 100% Will, summon one tool or press "
                    + LanternClient.CONSTRUCT.m_90863_().getString() + " for a single block.";
            if ((pick == 0 || pick == 1 || pick == 7) && SpaceClient.transitioning())
                return "Finish or cancel travel before using this action.";
            if (pick == 1 && player.m_20159_()) return "Dismount before switching flight modes.";
            // Starting flight from mode 0 needs some ring charge; toggling or switching while
            // already flying does not.
            if ((pick == 0 || pick == 1) && LanternFlight.mode(player) == 0
                    && GreenLantern.charge(GreenLantern.ring(player)) == 0)
                return "Charge your ring at a personal lantern to start flight.";
        }
        return "";
    }

    private int pick(double mouseX, double mouseY) { return keyboardChoice >= 0 ? keyboardChoice
            : choice(mouseX - f_96543_ / 2.0, mouseY - f_96544_ / 2.0, radius); }
    private void finish(double mouseX, double mouseY) {
        if (finished || f_96541_.f_91080_ != this) return;
        // The reason is taken before the screen closes; no selection (-1) gives no problem and
        // just cancels.
        int pick = pick(mouseX, mouseY); String problem = pick < 0 ? "" : unavailable(pick);
        // finished is set and the screen cleared before any request is sent or any new screen
        // opens, so m_7379_ and m_7861_ do not run the cancel path again.
        finished = true; ToolWheel.cancelGesture(); f_96541_.m_91152_(null);
        if (!problem.isEmpty()) { ToolWheel.feedback(problem); return; }
        if (pick < 0) return;
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(
                SoundEvents.f_12490_, .85F));
        if (page == 0) {
            ToolWheel.requesting(pick == 7 ? "Dismiss held tool" : HandheldAbility.values()[pick].label);
            // Page 0 sends action 0 (form) with the ability index and size, or action 1 (dismiss)
            // for segment 7.
            AbilityNetwork.send(pick == 7 ? 1 : 0, pick, ring, size);
            return;
        }
        switch (pick) {
            case 0 -> { ToolWheel.requesting(POWERS[0]); AbilityNetwork.send(3, 0, ring); }
            case 1 -> { ToolWheel.requesting(POWERS[1]); AbilityNetwork.send(4, 0, ring); }
            case 2 -> f_96541_.m_91152_(new FlightSettingsScreen(null));
            // Sends a SpaceNetwork request before opening the atlas.
            case 3 -> { SpaceNetwork.send(0, 0L); f_96541_.m_91152_(new AtlasScreen()); }
            case 4 -> { ToolWheel.requesting(POWERS[4]); AbilityNetwork.send(5, 0, ring); }
            case 5 -> f_96541_.m_91152_(new ConstructLoadoutScreen());
            case 6 -> CorpsClient.open();
            case 7 -> { ToolWheel.requesting(POWERS[7]); AbilityNetwork.send(2, 0, ring); }
            default -> {}
        }
    }
    @Override public void m_7379_() {
        // Idempotent. It clears the screen only while this wheel is still current, so it cannot
        // close a screen that finish() just opened.
        if (finished) return; finished = true; ToolWheel.cancelGesture();
        if (f_96541_.f_91080_ == this) f_96541_.m_91152_(null);
    }
    /**
     * Reached however the screen is removed, so the gesture is cancelled even when another screen
     * replaces this one.
     */
    @Override public void m_7861_() { finished = true; ToolWheel.cancelGesture(); super.m_7861_(); }
    @Override public boolean m_7920_(int key, int scan, int modifiers) {
        // Releasing the bound key resets the mapping's held state and selects at the cursor. The
        // cursor is read in window pixels and scaled to screen units: 1000 px in a 1920-wide
        // window with a 960 extent gives 500.
        if (LanternClient.USE_CONSTRUCT.m_90832_(key, scan)) {
            LanternClient.USE_CONSTRUCT.m_7249_(false);
            Window window = f_96541_.m_91268_();
            finish(f_96541_.f_91067_.m_91589_() * f_96543_ / window.m_85443_(),
                    f_96541_.f_91067_.m_91594_() * f_96544_ / window.m_85444_());
        }
        // Returns true for every key, so no release reaches other handlers while the wheel is
        // open.
        return true;
    }
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Pressing the bound key itself is swallowed, because selection happens on release.
        if (key == GLFW.GLFW_KEY_ESCAPE) m_7379_();
        else if (LanternClient.USE_CONSTRUCT.m_90832_(key, scan)) {}
        else if (page == 0 && key == GLFW.GLFW_KEY_LEFT_BRACKET) { setSize(size - 1); }
        else if (page == 0 && key == GLFW.GLFW_KEY_RIGHT_BRACKET) { setSize(size + 1); }
        else if (key == GLFW.GLFW_KEY_TAB || key == GLFW.GLFW_KEY_PAGE_UP
                || key == GLFW.GLFW_KEY_PAGE_DOWN) changePage();
        else if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_UP)
            keyboardChoice = Math.floorMod((keyboardChoice < 0 ? 0 : keyboardChoice) - 1, 8);
        else if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_DOWN) keyboardChoice = Math.floorMod(keyboardChoice + 1, 8);
        return true;
    }
    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Covers USE_CONSTRUCT when it is bound to a mouse button.
        if (LanternClient.USE_CONSTRUCT.m_90830_(button)) {
            LanternClient.USE_CONSTRUCT.m_7249_(false); finish(mouseX, mouseY);
        }
        return true;
    }
    @Override public void m_94757_(double mouseX, double mouseY) {
        // Any mouse movement hands selection back to the pointer.
        keyboardChoice = -1; super.m_94757_(mouseX, mouseY);
    }
    /**
     * Reasons depend on the page, so they are recomputed. Highlights reset and pageAt restarts the
     * label slide-in.
     */
    private void changePage() { page = 1 - page; keyboardChoice = -1; Arrays.fill(emphasis, 0f);
        pageAt = System.nanoTime(); refreshAvailability(); }
    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With m_96638_ held on page 0, scrolling steps the size (up is +1); otherwise any nonzero
        // scroll flips the page.
        if (delta != 0) { if (page == 0 && Screen.m_96638_()) setSize(size + (delta > 0 ? 1 : -1));
        else changePage(); }
        return true;
    }
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The bound button's press is swallowed so its release can select; other buttons reach the
        // size buttons.
        if (!LanternClient.USE_CONSTRUCT.m_90830_(button)) super.m_6375_(mouseX, mouseY, button);
        return true;
    }

    /**
     * Ease-out cubic over the given time, clamped to 0..1. Halfway, t = .5 gives 1 − .125 = .875.
     */
    private static float progress(long now, long since, double milliseconds) {
        float t = (float) Math.max(0, Math.min(1, (now - since) / (milliseconds * 1_000_000.0)));
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }
    private static void vertex(BufferBuilder buffer, Matrix4f pose, double x, double y,
                               int color, int alpha) {
        // color is split into its three 8-bit channels; alpha is supplied separately.
        buffer.m_252986_(pose, (float) x, (float) y, 0).m_6122_(color >> 16 & 255, color >> 8 & 255,
                color & 255, alpha).m_5752_();
    }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (f_96541_.f_91074_ == null) return;
        long now = System.nanoTime();
        float opening = progress(now, openedAt, 160), transition = progress(now, pageAt, 120);
        // The frame time is clamped to 0..50 ms, so a stall does not snap the highlights. ease = 1
        // − e^(−frame/0.055) keeps the smoothing rate independent of frame rate: at about 16.7 ms
        // it is about 0.26.
        double frame = Math.min(.05, Math.max(0, (now - lastFrame) / 1_000_000_000.0)); lastFrame = now;
        float ease = (float) (1 - Math.exp(-frame / .055)); selected = pick(mouseX, mouseY);
        double centreX = f_96543_ / 2.0, centreY = f_96544_ / 2.0;
        g.m_280509_(0, 0, f_96543_, f_96544_, 0x99040a0e); g.m_280509_(0, 0, f_96543_, 64, LanternUi.shade(.02f));
        g.m_280262_(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull(); RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder vertices = Tesselator.m_85913_().m_85915_();
        // All segment geometry goes into one QUADS batch: 8 segments × 12 slices × 2 quads = 768
        // vertices, uploaded once after the loop.
        vertices.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        Matrix4f matrix = g.m_280168_().m_85850_().m_252922_();
        for (int i = 0; i < 8; i++) {
            emphasis[i] += ((i == selected ? 1 : 0) - emphasis[i]) * ease;
            boolean enabled = reasons[i].isEmpty();
            // Enabled segments blend up to 65% toward the accent colour when highlighted, disabled
            // ones only up to 16%.
            int fill = 0xff000000 | LanternPalette.mix(LanternUi.shade(enabled ? .10f : .015f),
                    LanternUi.accent(), emphasis[i] * (enabled ? .65f : .16f));
            for (int s = 0; s < 12; s++) {
                vertex(vertices, matrix, centreX + COS[i][s] * radius * .43, centreY + SIN[i][s] * radius * .43,
                        fill, (int) (235 * opening));
                vertex(vertices, matrix, centreX + COS[i][s] * radius, centreY + SIN[i][s] * radius,
                        fill, (int) (235 * opening));
                vertex(vertices, matrix, centreX + COS[i][s + 1] * radius, centreY + SIN[i][s + 1] * radius,
                        fill, (int) (235 * opening));
                vertex(vertices, matrix, centreX + COS[i][s + 1] * radius * .43,
                        centreY + SIN[i][s + 1] * radius * .43, fill, (int) (235 * opening));
                // The rim is a 1-unit band just outside the fill that pushes out by up to 2 units
                // and brightens from alpha 55 to 245 as emphasis grows.
                double outer = radius + 1 + emphasis[i] * 2;
                int stroke = enabled ? LanternUi.accent() : LanternUi.shade(.25f);
                int strokeAlpha = (int) (opening * (55 + emphasis[i] * 190));
                vertex(vertices, matrix, centreX + COS[i][s] * (outer - 1),
                        centreY + SIN[i][s] * (outer - 1), stroke, strokeAlpha);
                vertex(vertices, matrix, centreX + COS[i][s] * outer, centreY + SIN[i][s] * outer,
                        stroke, strokeAlpha);
                vertex(vertices, matrix, centreX + COS[i][s + 1] * outer,
                        centreY + SIN[i][s + 1] * outer, stroke, strokeAlpha);
                vertex(vertices, matrix, centreX + COS[i][s + 1] * (outer - 1),
                        centreY + SIN[i][s + 1] * (outer - 1), stroke, strokeAlpha);
            }
        }
        BufferUploader.m_231202_(vertices.m_231175_());
        RenderSystem.enableCull(); RenderSystem.disableBlend();
        for (int i = 0; i < 8; i++) {
            double angle = -Math.PI / 2 + i * Math.PI / 4;
            // Labels sit at .73 of the radius, on the segment centre. They start 4 units further
            // in when the wheel opens and 3 units further in after a page change, then ease out.
            double distance = radius * .73 + emphasis[i] * 2 - (1 - opening) * 4 - (1 - transition) * 3;
            int x = (int) (centreX + Math.cos(angle) * distance), y = (int) (centreY + Math.sin(angle) * distance);
            int color = reasons[i].isEmpty() ? LanternUi.text() : 0xff82918e;
            if (page == 1) g.m_280137_(f_96547_, SHORT_POWERS[i], x, y - 4, color);
            else if (i < 7) {
                g.m_280480_(icons[i], x - 8, y - 8);
                // On page 0 an unavailable tool is shown by darkening its icon rather than by
                // recolouring text.
                if (!reasons[i].isEmpty()) g.m_280509_(x - 8, y - 8, x + 8, y + 8, 0x99070d12);
            } else g.m_280137_(f_96547_, "Dismiss", x, y - 4, color);
        }
        int halfCentre = (int) (radius * .4);
        LanternUi.frame(g, (int) centreX - halfCentre, (int) centreY - 20, halfCentre * 2, 40);
        String label = selected < 0 ? "Cancel" : page == 1 ? SHORT_POWERS[selected]
                : selected == 7 ? "Dismiss held tool" : HandheldAbility.values()[selected].label;
        // Wrapping runs only when the hub label changes. The lines are centred vertically at 10
        // units each: for two lines, y = centreY − 10 and centreY.
        if (!label.equals(name)) {
            name = label; nameLines = f_96547_.m_92923_(Component.m_237113_(name), Math.max(38, halfCentre * 2 - 10));
        }
        for (int i = 0; i < nameLines.size(); i++) g.m_280364_(f_96547_, nameLines.get(i), (int) centreX,
                (int) centreY - nameLines.size() * 5 + i * 10, LanternUi.text());
        g.m_280137_(f_96547_, page == 0 ? "EQUIPMENT   /   powers" : "equipment   /   POWERS",
                f_96543_ / 2, 9, LanternUi.accent());
        if (selected >= 0) g.m_280137_(f_96547_, page == 1 ? POWERS[selected] : selected == 7
                        ? "Dismiss held tool" : HandheldAbility.values()[selected].label, f_96543_ / 2, 36, LanternUi.text());
        Item main = f_96541_.f_91074_.m_21205_().m_41720_();
        String active = main instanceof EnergyTool tool ? tool.ability.label : "None";
        // charge/100 is integer division, so 5099 shows as 50%.
        g.m_280137_(f_96547_, f_96547_.m_92834_((will ? "RINGLESS CASTING"
                : "RING ENERGY " + GreenLantern.charge(GreenLantern.ring(f_96541_.f_91074_)) / 100 + "%")
                + "  /  Held: " + active, f_96543_ - 16), f_96543_ / 2, 22, LanternUi.text());
        String reason = selected < 0 ? "" : reasons[selected];
        // The order of precedence is a blocking reason, then the cancel hint, page 1 help, dismiss
        // help, will-mode help, and plain help for size 0. Larger sizes show the size label plus
        // area text for each ability, and the default branch covers the mining tools.
        String help = !reason.isEmpty() ? reason : selected < 0 ? "Point to an ability; the centre cancels."
                : page == 1 ? POWER_HELP[selected] : selected == 7
                ? "Dismiss this held tool; other inventory tools stay."
                : will ? "Replaces your current tool. Requires 100% character Will."
                : size == 0 ? HandheldAbility.values()[selected].help
                : ToolSize.of(size).label + " / " + switch (HandheldAbility.values()[selected]) {
                    case SWORD -> "Wider melee sweep; sneak for one target.";
                    case BOW -> "Wide piercing arrow; hold use. Sneak: one target.";
                    case IGNITER -> "Area ignition; sneak for one block.";
                    case HOE -> "Area harvest / till; sneak for one block.";
                    case SHOVEL -> "Area dig / paths; sneak for one block.";
                    case AXE -> "Area chop / strip / sweep; sneak for precision.";
                    default -> "Mining plane; sneak for one block.";
                };
        // Rewrapped only when the text changes. At most two lines fit the lower band, and a
        // blocking reason is drawn in a warm colour.
        if (!help.equals(detail)) { detail = help; detailLines = f_96547_.m_92923_(Component.m_237113_(detail), f_96543_ - 24); }
        int lowerText = f_96544_ - 42; g.m_280509_(0, lowerText - 3, f_96543_, f_96544_, -301526759);
        for (int i = 0; i < Math.min(2, detailLines.size()); i++) g.m_280364_(f_96547_, detailLines.get(i),
                f_96543_ / 2, lowerText + i * 10, reason.isEmpty() ? LanternUi.text() : 0xffe6b77c);
        g.m_280137_(f_96547_, "Release " + LanternClient.USE_CONSTRUCT.m_90863_().getString()
                + " selects  /  Esc cancels", f_96543_ / 2, f_96544_ - 20, LanternUi.accent());
        g.m_280137_(f_96547_, page == 0 ? "[ / ]: size   ·   Scroll / Tab: page"
                : "Scroll / Tab: page   ·   Arrows: select", f_96543_ / 2, f_96544_ - 10, LanternUi.text());
        // The superclass call comes last so the size buttons draw over the wheel and text.
        super.m_88315_(g, mouseX, mouseY, partial);
    }
}
