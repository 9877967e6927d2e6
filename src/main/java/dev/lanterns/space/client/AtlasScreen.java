/*
 * Draws a fixed 840×470 panel, scaled to fit the window. It holds a pannable, zoomable chart of
 * bodies on the x/z plane, a search box, a landable filter and a detail panel for the selected
 * contact. Mouse input is divided by the scale factor before hit tests, so all layout math works
 * in unscaled panel units. The chart centres on the player once, on the first tick where a state
 * exists. The Recenter button clears that flag to repeat it. Selecting sends message 1 with the
 * body id, Engage sends 4, Cancel sends 5, and Survey, opening and a 100-tick timer send 0.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.lanterns.space.ExoticWorlds;
import dev.lanterns.space.GalaxyRoutePlanner;
import dev.lanterns.space.SpaceHash;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.client.corps.CorpsClient;
import dev.lanterns.space.client.lantern.LanternUi;
import dev.lanterns.space.client.ui.ButtonStyle;
import dev.lanterns.space.lantern.LanternPalette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

/**
 * Map chart of the local system.  Selecting a contact shows its details and
 * lets the player engage an auto-flight route to it.
 */
public final class AtlasScreen extends Screen {
    /**
     * Panel width and height in unscaled units; every left/top offset in this class is relative to
     * this box.
     */
    private static final int W = 840, H = 470;
    private static int accent() { return LanternUi.accent(); }
    /**
     * Mixes the accent 45% toward white and forces full alpha.
     */
    private static int bright() { return 0xff000000 | LanternPalette.mix(LanternUi.accent(), 0xffffff, 0.45F); }
    private static int muted() { return LanternUi.muted(); }
    /**
     * Mixes a base colour toward the energy colour by strength (0 keeps base) and forces full
     * alpha.
     */
    private static int tint(int base, float strength) { return 0xff000000 | LanternPalette.mix(base, LanternUi.energy(), strength); }
    private final Screen parent;
    private float scale;
    private int left, top, ticks;
    /**
     * zoom is panel units per world unit: at 0.032, 1000 blocks span 32 units. Scrolling keeps it
     * within 0.009 to 0.65.
     */
    private double centreX, centreZ, zoom = 0.032;
    private boolean centered, dragging, landableOnly;
    /**
     * Body id of the selected contact, 0 for none; starts at the client's current route target.
     */
    private long selected;
    private EditBox search;
    private Button engage, filter, rename;

    public AtlasScreen() { this(null); }
    public AtlasScreen(Screen parent) { super(Component.m_237113_("Galaxy Atlas")); this.parent = parent; selected = SpaceClient.state.target(); }

    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        // Fits the panel inside the window with an 8-unit margin on each side, clamped to 0.30..1.
        // For example, 600×400 gives min(584/840, 384/470) ≈ 0.695.
        scale = Math.max(.30F, Math.min(1F, Math.min((f_96543_ - 16) / (float) W, (f_96544_ - 16) / (float) H)));
        // left and top are computed in scaled space because rendering multiplies everything by
        // scale, which keeps the panel centred.
        left = ((int) (f_96543_ / scale) - W) / 2;
        top = ((int) (f_96544_ / scale) - H) / 2;
        // Init runs again on resize, so the old box's text is read before the box is replaced.
        String query = search == null ? "" : search.m_94155_();
        dragging = false;
        // The box draws 6.5 units lower and is handed mouse y minus 6, so its hover test matches
        // the shifted drawing.
        search = new EditBox(f_96547_, left + 30, top + 45, 236, 21, Component.m_237113_("Search names or body types")) { @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) { g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0F, 6.5F, 0F); super.m_87963_(g, mx, my - 6, partial); g.m_280168_().m_85849_(); } };
        search.m_257771_(Component.m_237113_("Search names or types (gas, star...)"));
        search.m_94182_(false);
        search.m_94202_(LanternUi.text());
        search.m_94199_(64);
        search.m_94144_(query);
        m_142416_(search);
        // The toggle also relabels its own button, and on rebuild the label is taken from the
        // current flag.
        filter = m_142416_(SpaceUi.button(left + 282, top + 45, 104, 21, landableOnly ? "Landable only" : "All contacts", accent(), () -> { landableOnly = !landableOnly; filter.m_93666_(Component.m_237113_(landableOnly ? "Landable only" : "All contacts")); }));
        m_142416_(SpaceUi.button(left + 396, top + 45, 76, 21, "Recenter", accent(), () -> centered = false));
        m_142416_(SpaceUi.button(left + 482, top + 45, 76, 21, "Survey", accent(), () -> SpaceNetwork.send(0, 0)));
        // Ignored with no selection; otherwise it sends the engage request and closes the screen
        // entirely rather than returning to the parent.
        engage = m_142416_(SpaceUi.button(left + 590, top + 350, 228, 28, "Engage auto-flight", accent(), () -> { if (selected != 0) { SpaceNetwork.send(4, selected); f_96541_.m_91152_(null); } }));
        m_142416_(SpaceUi.button(left + 590, top + 386, 228, 23, "Cancel auto-flight", LanternUi.danger(), () -> SpaceNetwork.send(5, 0)));
        m_142416_(SpaceUi.button(left + 610, top + 13, 124, 20, "Corps assignments", accent(), CorpsClient::open));
        m_142416_(SpaceUi.button(left + 744, top + 13, 74, 20, parent == null ? "Close" : "Back", muted(), this::m_7379_));
        // Requests fresh survey data each time the screen is (re)initialised.
        SpaceNetwork.send(0, 0);
    }

    @Override
    public void m_86600_() {
        // Repeats the survey request every 100 ticks while open.
        if (++ticks % 100 == 0) SpaceNetwork.send(0, 0);
        search.m_94120_();
        AtlasContact.State s = AtlasContact.state();
        // Only centres once a state exists, so opening before the player is ready still centres
        // later.
        if (!centered && s != null) { centreX = s.x(); centreZ = s.z(); centered = true; }
    }

    private List<AtlasContact> visible() {
        String q = search.m_94155_().strip().toLowerCase(Locale.ROOT);
        // Matches the query case-insensitively against the name plus the type text from bodyType,
        // so "gas" finds gas giants. A blank query matches everything.
        return AtlasContact.nodes().stream().filter(n -> (!landableOnly || n.landable()) && (q.isBlank() || ((n.name() + " " + bodyType(n)).toLowerCase(Locale.ROOT)).contains(q))).toList();
    }

    /**
     * Checks run in order: black holes first, then exotic palette names, then palettes 6 and 7 for
     * kinds 0 and 3, and only then the plain kind label.
     */
    private static String bodyType(AtlasContact n) {
        AtlasContact b = n.body();
        if (b.type() == 1) return "Black hole gravitational hazard";
        if (!ExoticWorlds.name(b.palette()).isEmpty()) return ExoticWorlds.name(b.palette());
        if ((b.bodyKind() == 0 || b.bodyKind() == 3) && b.palette() == 6) return "Stained-glass planet";
        if ((b.bodyKind() == 0 || b.bodyKind() == 3) && b.palette() == 7) return "Toxic planet";
        return switch (b.bodyKind()) {
            case 1 -> "Moon"; case 2 -> "Gas giant"; case 3 -> "Ringed planet"; case 4 -> "Star sun"; default -> "Terrestrial planet";
        };
    }
    /**
     * centreX lands at left+290 and centreZ at top+250, the middle of the map area that map()
     * bounds.
     */
    private double px(double x) { return left + 290 + (x - centreX) * zoom; }
    private double py(double z) { return top + 250 + (z - centreZ) * zoom; }
    private boolean map(double x, double y) { return x >= left + 20 && x < left + 558 && y >= top + 78 && y < top + 423; }

    /**
     * Looks the id up in the current node list, so it returns null if the body is absent, for
     * example an asteroid or a body not yet received.
     */
    private AtlasContact selected() { return AtlasContact.nodes().stream().filter(n -> n.body().id() == selected).findFirst().orElse(null); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // & binds before |, so the tint is reduced to its RGB and then given 0xf0 alpha.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xf0000000 | tint(0x070c15, 0.05F) & 0xffffff);
        g.m_280168_().m_85836_(); g.m_280168_().m_85841_(scale, scale, 1);
        int x = left, y = top;
        g.m_280024_(x, y, x + W, y + H, tint(0x0c141c, 0.11F), tint(0x070b10, 0.04F));
        g.m_280637_(x, y, W, H, LanternUi.shade(.38F)); g.m_280656_(x + 8, x + 120, y, accent());
        g.m_280509_(x, y, x + 2, y + 24, accent());
        g.m_280056_(f_96547_, "LANTERNS", x + 20, y + 14, accent(), false); g.m_280056_(f_96547_, "/  GALAXY ATLAS", x + 88, y + 14, LanternUi.text(), false);
        g.m_280056_(f_96547_, "STELLAR CARTOGRAPHY  //  FLIGHT NAVIGATION", x + 20, y + 29, muted(), false);
        g.m_280509_(x + 20, y + 78, x + 558, y + 423, tint(0x080d14, 0.03F));
        // Scissor bounds are in window pixels, hence multiplied by scale, unlike the panel-unit
        // drawing around it.
        g.m_280588_((int) ((x + 20) * scale), (int) ((y + 78) * scale), (int) ((x + 558) * scale), (int) ((y + 423) * scale));
        // Grid spacing starts at 1000 world units and doubles or halves until lines fall 32–128
        // units apart. At zoom 0.009 it goes 1000 (9), 2000 (18), 4000 (36).
        double step = 1000; while (step * zoom < 32) step *= 2; while (step * zoom > 128) step /= 2;
        double startX = centreX - 270 / zoom, startZ = centreZ - 180 / zoom;
        for (double v = Math.floor(startX / step) * step; v < centreX + 280 / zoom; v += step) g.m_280509_((int) px(v), y + 78, (int) px(v) + 1, y + 423, LanternUi.shade(.15F));
        for (double v = Math.floor(startZ / step) * step; v < centreZ + 180 / zoom; v += step) g.m_280509_(x + 20, (int) py(v), x + 558, (int) py(v) + 1, LanternUi.shade(.15F));
        // One hundred background specks derived from fixed hashes, so they sit in the same places
        // every frame. The low bits give x and the bits from 20 up give y.
        for (int i = 0; i < 100; i++) { long hash = SpaceHash.mix64(i * 731L); int ax = x + 20 + Math.floorMod(hash, 538); int ay = y + 78 + Math.floorMod(hash >>> 20, 345); g.m_280509_(ax, ay, ax + 1, ay + 1, LanternUi.shade(.30F)); }
        AtlasContact.State state = AtlasContact.state(); AtlasContact chosen = selected();
        // Dashed line from the player to the selected contact.
        if (state != null && chosen != null) line(g, px(state.x()), py(state.z()), px(chosen.body().x()), py(chosen.body().z()), ButtonStyle.alpha(accent(), .55F), true);
        int mouseX = (int)(mx / scale), mouseY = (int)(my / scale);
        var labels = new ArrayList<ChartLabel>();
        for (AtlasContact n : visible()) {
            AtlasContact b = n.body(); int ax = (int) px(b.x()), ay = (int) py(b.z());
            // Contacts off the map area are skipped before drawing; black holes use a fixed violet
            // instead of their palette colour.
            if (!map(ax, ay)) continue; int color = b.type() == 1 ? 0xFFBC83ED : 0xff000000 | CelestialVisual.air(b.id(), b.palette());
            boolean active = b.id() == selected; boolean hover = Math.hypot(mouseX - ax, mouseY - ay) < 9;
            // Stars get radius 5, moons 2 and all others 3; kind 3 also gets a ring outline.
            int r = b.bodyKind() == 4 ? 5 : b.bodyKind() == 1 ? 2 : 3; disc(g, ax, ay, r, color);
            if (b.bodyKind() == 3) g.m_280637_(ax - 6, ay - 2, 13, 5, muted());
            // A label appears when selected, hovered, zoomed in past 0.08, while searching, or for
            // the home body above zoom 0.024.
            boolean label = active || hover || zoom > .08 || !search.m_94155_().isBlank() || (b.id() == UniverseData.HOME && zoom > .024);
            if (!label) continue;
            // Contacts that are neither selected nor hovered get a small, lower-priority label
            if (!active && !hover) { labels.add(new ChartLabel(f_96547_.m_92834_(n.name(), 95), ax + 7, ay - 3, muted(), false)); continue; }
            g.m_280637_(ax - 8, ay - 8, 17, 17, active ? accent() : LanternUi.shade(.60F));
            // Draws four L-shaped corner brackets 11 units out, each arm 3 units long and pointing
            // back toward the contact.
            if (active) for (int dx : new int[]{-1, 1}) for (int dy : new int[]{-1, 1}) {
                int cx = ax + dx * 11, cy = ay + dy * 11; g.m_280509_(Math.min(cx, cx - dx * 3), cy, Math.max(cx, cx - dx * 3) + 1, cy + 1, accent()); g.m_280509_(cx, Math.min(cy, cy - dy * 3), cx + 1, Math.max(cy, cy - dy * 3) + 1, accent());
            }
            labels.add(new ChartLabel(f_96547_.m_92834_(n.name(), 170), ax + 12, ay - 4, active ? accent() : LanternUi.text(), true));
        }
        // Player marker: a small triangle at the snapshot position, drawn even if it falls outside
        // the visible contacts.
        if (state != null) {
            int ax = (int) px(state.x()), ay = (int) py(state.z());
            line(g, ax - 5, ay + 5, ax, ay - 6, accent(), false); line(g, ax, ay - 6, ax + 5, ay + 5, accent(), false); line(g, ax + 5, ay + 5, ax - 5, ay + 5, accent(), false);
        }
        // Labels are drawn after every disc so no disc covers them.
        drawMapLabels(g, labels);
        // Scissor is lifted before the frame border and the text outside the map.
        g.m_280618_(); g.m_280637_(x + 20, y + 78, 538, 345, LanternUi.shade(.40F));
        g.m_280056_(f_96547_, "DRAG TO PAN   /   SCROLL TO ZOOM   /   SELECT A WORLD", x + 20, y + 433, muted(), false);
        g.m_280056_(f_96547_, "LOCAL SURVEY   |   " + visible().size() + " contacts" + (landableOnly ? "  |  LANDABLE" : ""), x + 20, y + 448, muted(), false);
        g.m_280509_(x + 576, y + 45, x + 818, y + 334, LanternUi.shade(.07F)); g.m_280656_(x + 576, x + 620, y + 45, accent());
        g.m_280056_(f_96547_, "DESTINATION", x + 590, y + 57, muted(), false);
        if (chosen == null) {
            g.m_280056_(f_96547_, "Select a planet", x + 590, y + 91, LanternUi.text(), false);
            g.m_280554_(f_96547_, Component.m_237113_("Choose a chart contact to inspect it and plot your flight."), x + 590, y + 117, 205, muted());
            engage.f_93623_ = false;
        } else {
            AtlasContact b = chosen.body();
            g.m_280056_(f_96547_, f_96547_.m_92834_(chosen.name(), 212), x + 590, y + 77, accent(), false);
            preview(g, chosen, x + 704, y + 159, 49);
            g.m_280056_(f_96547_, b.type() == 1 ? "GRAVITATIONAL HAZARD" : b.bodyKind() == 4 ? "STAR" : b.bodyKind() == 1 ? "MOON" : b.bodyKind() == 2 ? "GAS GIANT" : b.bodyKind() == 3 ? "RINGED WORLD" : "TERRESTRIAL", x + 590, y + 223, bright(), false);
            // Full 3D distance including y, or 0 when there is no state.
            double distance = state == null ? 0 : Math.sqrt(Math.pow(b.x() - state.x(), 2) + Math.pow(b.y() - state.y(), 2) + Math.pow(b.z() - state.z(), 2));
            g.m_280056_(f_96547_, String.format(Locale.ROOT, "DISTANCE    %.2f km", distance / 1000.0), x + 590, y + 246, LanternUi.text(), false);
            g.m_280056_(f_96547_, "FLIGHT ETA  ~" + AtlasContact.eta(GalaxyRoutePlanner.eta(distance)), x + 590, y + 264, LanternUi.text(), false);
            // Status picks the first matching case: locked, not landable, already on it, no pod,
            // then the arrival hint.
            String status = chosen.locked() ? "Story progression required" : !chosen.landable() ? "Observation only" : state != null && state.current() == b.id() ? "You are on this world" : state != null && !state.hasPod() ? "Enable flight to plot a route" : "Automatic arrival / J for manual entry";
            g.m_280554_(f_96547_, Component.m_237113_(status), x + 590, y + 291, 205, chosen.locked() ? LanternUi.danger() : muted());
            // Enabled only with a pod, in space, no active route and a body other than the current
            // one.
            engage.f_93623_ = state != null && state.hasPod() && state.inSpace() && state.target() == 0 && state.current() != b.id();
            engage.m_93666_(Component.m_237113_(state != null && state.inSpace() ? "Engage auto-flight" : "Launch to space first"));
        }
        if (state != null) g.m_280056_(f_96547_, state.target() != 0 ? state.phase() + " / " + AtlasContact.eta(state.eta()) : "G: atlas  /  V: flight", x + 590, y + 443, state.target() != 0 ? accent() : muted(), false);
        g.m_280509_(x + 20, y + 45, x + 270, y + 66, LanternUi.shade(.05F));
        g.m_280637_(x + 20, y + 45, 250, 21, search.m_93696_() ? accent() : LanternUi.shade(.34F)); g.m_280656_(x + 21, x + 268, y + 46, ButtonStyle.alpha(accent(), .14F));
        // Widgets receive mouse coordinates in panel units so their hover tests line up; the scale
        // pose is popped afterwards.
        super.m_88315_(g, mouseX, mouseY, partial); g.m_280168_().m_85849_();
    }
    private record ChartLabel(String text, int x, int y, int color, boolean focus) {}
    /**
     * Runs two passes: focus labels (selected or hovered) first, then the rest. A later small
     * label is dropped if its padded box overlaps any box already placed, while focus labels are
     * always drawn. Labels outside the map's vertical band are skipped, and text is cut to fit
     * before the map's right edge.
     */
    private void drawMapLabels(GuiGraphics g, List<ChartLabel> labels) {
        var placed = new ArrayList<int[]>();
        for (int pass = 0; pass < 2; pass++) for (ChartLabel label : labels) {
            if (label.focus() != (pass == 0) || label.y() < top + 79 || label.y() + 10 > top + 422) continue;
            String text = f_96547_.m_92834_(label.text(), Math.max(0, left + 554 - label.x()));
            if (text.isBlank()) continue; int[] bounds = {label.x() - 2, label.y() - 2, label.x() + f_96547_.m_92895_(text) + 3, label.y() + 11};
            boolean overlaps = false; for (int[] previous : placed) if (bounds[0] < previous[2] && bounds[2] > previous[0] && bounds[1] < previous[3] && bounds[3] > previous[1]) { overlaps = true; break; }
            if (overlaps && !label.focus()) continue; placed.add(bounds); g.m_280056_(f_96547_, text, label.x(), label.y(), label.color(), false);
        }
    }
    /**
     * For rocky, moon and ringed non-black-hole bodies, shows a placeholder until a surface
     * texture exists, unless CelestialVisual.original reports the id.
     */
    private void preview(GuiGraphics g, AtlasContact n, int x, int y, int radius) {
        AtlasContact b = n.body();
        if (b.type() == 0 && !CelestialVisual.original(b.id()) && (b.bodyKind() == 0 || b.bodyKind() == 1 || b.bodyKind() == 3) && PlanetSurfaceTextures.texture(b.id(), b.seed(), b.palette(), b.bodyKind() == 1, null) == null) { g.m_280137_(f_96547_, "Resolving surface...", x, y, muted()); return; }
        // The model is placed at depth 100 with y flipped, and animation time is world time plus
        // partial tick, or screen ticks without a world. Blend, depth and cull state is restored
        // after drawing.
        g.m_280262_(); g.m_280168_().m_85836_(); RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.disableDepthTest(); RenderSystem.disableCull(); g.m_280168_().m_252880_(x, y, 100); g.m_280168_().m_85841_(1, -1, 1); float age = f_96541_.f_91073_ == null ? ticks : f_96541_.f_91073_.m_46467_() + f_96541_.m_91296_(); if (b.type() == 1) { MultiBufferSource.BufferSource buffers = f_96541_.m_91269_().m_110104_(); BlackHoleVisual.preview(g.m_280168_(), buffers, radius * 1.8F, age, BlackHoleVisual.seed(b.x(), b.z())); buffers.m_109911_(); } else CelestialVisual.sky(g.m_280168_(), b.id(), b.seed(), b.bodyKind(), b.palette(), radius * (b.bodyKind() == 4 ? .65F : b.bodyKind() == 3 ? .80F : 1F), age); g.m_280168_().m_85849_(); RenderSystem.enableCull(); RenderSystem.enableDepthTest(); RenderSystem.defaultBlendFunc(); RenderSystem.disableBlend();
    }
    /**
     * Draws a filled circle row by row with half-width sqrt(r²−a²). For r=3 the widths are
     * 0,2,2,3,2,2,0.
     */
    private static void disc(GuiGraphics g, int x, int y, int r, int color) { for (int a = -r; a <= r; a++) { int w = (int) Math.sqrt(r * r - a * a); g.m_280509_(x - w, y + a, x + w + 1, y + a + 1, color); } }
    /**
     * Plots one pixel per step along the longer axis, capped at 1600 steps. Dashing skips steps
     * 5–9, 15–19 and so on, and zero length draws a single pixel.
     */
    private static void line(GuiGraphics g, double ax, double ay, double bx, double by, int color, boolean dash) { int steps = (int) Math.min(1600, Math.max(Math.abs(bx - ax), Math.abs(by - ay))); for (int i = 0; i <= steps; i++) { if (dash && (i / 5) % 2 == 1) continue; double t = steps == 0 ? 0 : i / (double) steps; int x = (int)(ax + (bx - ax) * t), y = (int)(ay + (by - ay) * t); g.m_280509_(x, y, x + 1, y + 1, color); } }
    /**
     * A left click in the map selects the nearest visible contact within 10 units and sends it;
     * with nothing in reach it starts a pan. Clicks elsewhere go to widgets in panel units.
     */
    @Override public boolean m_6375_(double rawX, double rawY, int button) { double x = rawX / scale, y = rawY / scale; if (button == 0 && map(x, y)) { Optional<AtlasContact> closest = visible().stream().filter(n -> Math.hypot(px(n.body().x()) - x, py(n.body().z()) - y) < 10).min(Comparator.comparingDouble(n -> Math.hypot(px(n.body().x()) - x, py(n.body().z()) - y))); if (closest.isPresent()) { selected = closest.get().body().id(); SpaceNetwork.send(1, selected); } else dragging = true; return true; } return super.m_6375_(x, y, button); }
    /**
     * Pans opposite to the drag. For example, 10 pixels at scale 1 and zoom 0.032 moves the centre
     * 312.5 world units.
     */
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) { if (dragging && button == 0) { centreX -= dx / scale / zoom; centreZ -= dy / scale / zoom; return true; } return super.m_7979_(x / scale, y / scale, button, dx / scale, dy / scale); }
    @Override public boolean m_6348_(double x, double y, int button) { dragging = false; return super.m_6348_(x / scale, y / scale, button); }
    /**
     * Each scroll notch multiplies zoom by 1.2, or divides it for negative amounts.
     */
    @Override public boolean m_6050_(double x, double y, double amount) { if (map(x / scale, y / scale)) { zoom = Math.max(0.009, Math.min(0.65, zoom * Math.pow(1.20, amount))); return true; } return super.m_6050_(x / scale, y / scale, amount); }
    /**
     * The atlas key closes the screen only while the search box is unfocused, so the key can still
     * be typed into the search.
     */
    @Override public boolean m_7933_(int key, int scan, int modifiers) { if (!search.m_93696_() && SpaceClient.ATLAS.m_90832_(key, scan)) { m_7379_(); return true; } return super.m_7933_(key, scan, modifiers); }
}
