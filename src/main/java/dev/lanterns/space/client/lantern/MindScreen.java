/*
 * Runs the client-side construct workshop: a drawing grid of 16 x 16 x 16 cells edited one depth
 * slice at a time, a searchable palette of materials, components and starter shapes, a rotating
 * preview, and an appearance tab for hue, glow, aura and motif. One MindScreen instance is kept in
 * MindNavigation.draft, so reopening joins the same draft instead of rebuilding it. Edits change
 * the cells, materials and roles collections, each undoable step first snapshots them as an Edit,
 * and updateBudget re-validates the result. Saving sends a LanternNetwork.Design tagged with a
 * fresh request id and sets saving, which freezes editing until reply sees that id or m_86600_
 * gives up after 100 ticks; a queued afterSave action runs only on a successful reply. Small
 * nested screens (shape, behavior and filter pickers, the unsaved-draft prompt and a full-size
 * comparison) write into the outer screen's fields and then return to it.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.client.AtlasScreen;
import dev.lanterns.space.lantern.AbilityNetwork;
import dev.lanterns.space.lantern.Blueprints;
import dev.lanterns.space.lantern.ConstructBlueprint;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.ConstructRoles;
import dev.lanterns.space.lantern.EnergyCircuits;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.RingPlacement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;

/** Construct workbench: palette, drawing grid and preview, plus the appearance tab. */
public final class MindScreen extends Screen {
    /**
     * Snapshot of everything an undo step restores. Hue, glow, aura and motif are not part of it,
     * so history never changes appearance settings. The arrays come from the sorted collections,
     * so a restored snapshot rebuilds the same ordering.
     */
    private record Edit(int[] cells, int[] roles, int pilot, int behavior, int component,
                        int scale, String name, int[] materials) {}

    private Screen parent;
    /**
     * Drawn cell codes from ConstructPattern.encode. The TreeSet keeps them unique and ascending,
     * so drawing() yields a stable sorted array for snapshots, validation and saving.
     */
    private final TreeSet<Integer> cells = new TreeSet<>();
    /**
     * Per-cell material entries keyed by cell code, each value packed by ConstructBlueprint.pack
     * and carrying its own cell. An empty map means an energy-cube drawing; once it has entries
     * the drawing is treated as a material blueprint and the cell-size slider is locked.
     */
    private final TreeMap<Integer, Integer> materials = new TreeMap<>();
    /**
     * Current material brush: -1 is the energy-cube brush, any other value an EnergyCircuits
     * index. Turn and face are written into every material entry painted with it.
     */
    private int materialBrush = -1;
    private int materialTurn;
    private Direction materialFace = Direction.UP;
    /**
     * Index order matters: 0 draws, 1 erases and 2 to 5 assign roles in paint(). BRUSH_ICONS must
     * stay parallel to this array.
     */
    private static final String[] BRUSHES = {"Draw", "Erase", "Emitter", "Seat", "Rotor", "Wheel"};
    private static final String[] BRUSH_ICONS = {"draw", "erase", "emitter", "seat", "rotor", "wheel"};
    /**
     * checkpoint bounds undo to 48 snapshots and empties redo on each new checkpoint, so a fresh
     * edit abandons the redo branch.
     */
    private final Deque<Edit> undo = new ArrayDeque<>();
    private final Deque<Edit> redo = new ArrayDeque<>();
    /**
     * Role per cell code. Cells without a role are absent rather than mapped to NONE, because
     * readRoles skips role 0 entries and paint only stores roles from the role brushes.
     */
    private final TreeMap<Integer, Integer> roles = new TreeMap<>();
    /**
     * Index into ConstructLibrary.MODES. Per modeHelp, 0 is a placed shape, 3 a single circuit
     * component and 5 to 7 vehicles; many layout, palette and drawing branches test these values
     * directly.
     */
    private int behavior;
    private int component;
    private int slot;
    /**
     * Cell code of the pilot seat, or -1. It only counts while that cell still holds the SEAT
     * role; seat() otherwise falls back to the lowest-coded seat.
     */
    private int pilot = -1;
    private int brush;
    private String designName = "";
    private int hue;
    private int glow;
    private int scale;
    /**
     * 0 front, 1 side, 2 top, matching the icon labels built in m_7856_ and the axis mapping in
     * encoded().
     */
    private int plane;
    /**
     * Depth index 0 to 15 of the slice being drawn, starting in the middle at 8.
     */
    private int slice = 8;
    /**
     * 0 is the construct workbench and 1 the appearance tab; workshop turns any other requested
     * value into 0.
     */
    private int tab;
    private int left;
    private int top;
    private int cellSize;
    private int panelWidth;
    private int right;
    /**
     * Previous grid point of the current stroke, or -1 when the stroke has no point yet. paint()
     * draws a line from it so a fast drag leaves no gaps between cells.
     */
    private int lastX = -1;
    private int lastY;
    private boolean aura;
    private boolean costume;
    /**
     * dirty tracks unsaved drawing edits and styleDirty unsaved appearance edits; together they
     * decide whether closing or placing first needs a save.
     */
    private boolean dirty;
    private boolean painting;
    private boolean rotating;
    /**
     * True from sending a save until its reply or the timeout. Nearly every mutator returns early
     * while it is set, so the draft cannot change under a save in flight.
     */
    private boolean saving;
    private int saveTicks;
    /**
     * Block count shown in the properties panel; updateBudget keeps it current.
     */
    private int blocks;
    /**
     * Preview turn angle shared by both tabs and the comparison screen, changed by the arrow
     * buttons and by dragging.
     */
    private float yaw = 28.0f;
    private String status = "";
    /**
     * Message from the last failed validation, empty when the draft is valid. While it is
     * non-empty Save is disabled and save() refuses to send.
     */
    private String budgetError = "";
    private WorkshopSlider sliceSlider;
    private WorkshopSlider sizeSlider;
    private Button undoButton;
    private Button redoButton;
    private Button saveButton;
    private Button useButton;
    private int gridX;
    private int gridWidth;
    private int paletteWidth;
    private int palettePage;
    private int workBottom;
    private int hotbarY;
    private int previewTop;
    private int previewHeight;
    private int propertiesY;
    private int paletteFilter;
    private static final String[] FILTERS =
            {"All", "Blocks", "Components", "Shapes", "Energy cube"};
    /**
     * Starter shapes. The palette lists shape i as id -i-2, and template passes the index on to
     * Blueprints.
     */
    private static final String[] SHAPES = {"Pickaxe", "Grab hand", "Wall", "Blaster",
            "Skiff", "Car", "Jet", "Helicopter"};
    private boolean paletteOpen;

    private boolean styleDirty;
    private String query = "";
    /**
     * Action to run once the pending save succeeds, such as switching slot, closing or entering
     * build mode. It is cleared on failure, on timeout and on a budget error, so it never runs
     * against a draft the server did not accept.
     */
    private Runnable afterSave;
    /**
     * Static so request ids stay unique across MindScreen instances; pendingRequest holds the id
     * of the save now in flight.
     */
    private static long requestSequence;
    private long pendingRequest;
    private EditBox nameBox;
    private EditBox searchBox;

    boolean saving() { return saving; }
    /**
     * Shows a server message as the status line. On the appearance tab m_7856_ is re-run so the
     * widgets are rebuilt from current values.
     */
    void message(String message) {
        status = message;
        if (tab == 1) m_7856_();
    }

    /**
     * Entry point for a server open request. MindNavigation.acceptOpen may reject it, in which
     * case nothing opens; otherwise the navigation binding is cleared and the workbench tab opens
     * with no parent.
     */
    public static void open(LanternNetwork.Open request) {
        if (!MindNavigation.acceptOpen(request.openRequest())) return;

        MindNavigation.bind(null);
        workshop(request, null, 0);
    }

    /** Join the active draft without creating a competing workshop instance. */
    public static void workshop(LanternNetwork.Open request, Screen parent, int tab) {
        // An existing draft wins over the request. When MindNavigation.draft is already set, the
        // request's contents are not read and only parent and tab change, so unsaved edits survive
        // a reopen.
        MindScreen screen = MindNavigation.draft;
        if (screen == null) MindNavigation.draft = screen = new MindScreen(request);
        screen.parent = parent;
        screen.tab = tab == 1 ? 1 : 0;
        Minecraft.m_91087_().m_91152_(screen);
    }

    /** Accept the server's persisted result only for the active draft. */
    public static void reply(LanternNetwork.Reply reply) {
        // Forwards the message to an AbilityScreen first, then handles it only for a MindScreen
        // held in f_91080_.
        if (Minecraft.m_91087_().f_91080_ instanceof AbilityScreen)
            AbilityScreen.reply(reply.message());
        if (Minecraft.m_91087_().f_91080_ instanceof MindScreen s) {
            // Save replies (actions 0, 8 and 9) are dropped unless a save is pending and the id
            // equals pendingRequest. A late reply to a timed-out or superseded request therefore
            // cannot clear dirty flags or fire afterSave. Example: request 5 times out, request 6
            // is sent, then reply 5 arrives and is ignored. Any other action only updates the
            // status line.
            if ((reply.action() == 0
                    || reply.action() == 8
                    || reply.action() == 9)
                    && (!s.saving || reply.requestId() != s.pendingRequest)) {
                return;
            }
            s.status = reply.message();
            // Actions 8 and 9 settle an appearance save: success clears only styleDirty. Action 9
            // also re-reads the hue from the ring of f_91074_ and rebuilds the widgets so the
            // slider shows it.
            if (reply.action() == 8
                    || reply.action() == 9) {
                s.saving = false;
                if (reply.success()) {
                    s.styleDirty = false;
                    if (reply.action() == 9) {
                        s.hue = GreenLantern.hue(GreenLantern.ring(Minecraft.m_91087_().f_91074_));
                        s.m_7856_();
                    }
                    // afterSave is cleared before it runs, so a callback that starts another save
                    // can queue a fresh action.
                    Runnable next = s.afterSave;
                    s.afterSave = null;
                    if (next != null) next.run();
                } else {
                    s.afterSave = null;
                }
            }
            // Action 0 settles a drawing save. That request also carried the appearance values, so
            // success clears both dirty flags.
            if (reply.action() == 0) {
                s.saving = false;
                if (reply.success()) {
                    s.styleDirty = false;
                    s.dirty = false;
                    Runnable next = s.afterSave;
                    s.afterSave = null;
                    if (next != null) next.run();
                } else {
                    s.afterSave = null;
                }
            }
        }
    }

    /**
     * behavior must be clamped and set before readRoles, which checks it before adding a seat from
     * the separate seat value. Cells pass through ConstructPattern.validate first, and
     * updateBudget runs last so blocks and budgetError match the loaded draft.
     */
    private MindScreen(LanternNetwork.Open request) {
        super(Component.m_237113_("The mind - construct workshop"));
        behavior = Mth.m_14045_(request.behavior(), 0, ConstructLibrary.MODES.length - 1);
        slot = request.slot();
        readRoles(request.roles(), request.emitter(), request.seat());
        designName = request.name();
        component = EnergyCircuits.index(request.component());
        hue = request.hue();
        glow = request.glow();
        scale = request.scale();
        aura = request.aura();
        costume = request.costume();
        for (int cell : ConstructPattern.validate(request.cells())) cells.add(cell);
        readMaterials(request.materials());
        updateBudget();
    }

    private int[] drawing() { return cells.stream().mapToInt(Integer::intValue).toArray(); }
    /**
     * Rebuilds roles from packed entries and drops any whose role is 0. The separate emitter and
     * seat values are used only when packed is empty, and the seat is skipped for behavior 0. The
     * pilot stays on the given seat cell only if that cell ended up with the SEAT role; otherwise
     * it becomes the first seat by cell order, or -1. Example: packed empty, emitter 300, seat 17,
     * behavior 5 gives roles {17: SEAT, 300: EMITTER} and pilot 17.
     */
    private void readRoles(int[] packed, int emitter, int seat) {
        roles.clear();
        for (int entry : packed)
            if (ConstructRoles.role(entry) != 0)
                roles.put(ConstructRoles.cell(entry), ConstructRoles.role(entry));
        if (packed.length == 0) {
            if (emitter >= 0) roles.put(emitter, ConstructRoles.EMITTER);
            if (seat >= 0 && behavior != 0)
                roles.put(seat, ConstructRoles.SEAT);
        }
        pilot = seat >= 0 && roles.getOrDefault(seat, ConstructRoles.NONE) == ConstructRoles.SEAT ? seat : -1;
        if (pilot < 0) pilot = firstCell(ConstructRoles.SEAT);
    }

    /**
     * Returns the lowest cell code holding role, because the TreeMap iterates keys in ascending
     * order; -1 if no cell has it.
     */
    private int firstCell(int role) {
        for (Map.Entry<Integer, Integer> e : roles.entrySet())
            if (e.getValue() == role) return e.getKey();
        return -1;
    }
    private int seat() {
        return pilot >= 0 && roles.getOrDefault(pilot, ConstructRoles.NONE) == ConstructRoles.SEAT
                ? pilot : firstCell(ConstructRoles.SEAT);
    }
    private int emitter() { return firstCell(ConstructRoles.EMITTER); }
    private int[] packedRoles() { return ConstructRoles.pack(roles); }
    /**
     * Values come out ordered by cell code. Each value carries its own cell, so readMaterials can
     * rebuild the keys from the values alone.
     */
    private int[] materialValues() {
        return materials.values().stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * Replaces the material map and seeds the brush from the entry of the lowest-coded cell, so
     * after a load painting continues with a material the blueprint already uses. An empty array
     * restores the energy-cube brush (-1, turn 0, face UP).
     */
    private void readMaterials(int[] values) {
        materials.clear();
        for (int value : values) materials.put(ConstructBlueprint.cell(value), value);
        materialBrush = materials.isEmpty() ? -1
                : ConstructBlueprint.material(materials.firstEntry().getValue());
        materialTurn = materials.isEmpty() ? 0
                : ConstructBlueprint.turn(materials.firstEntry().getValue());
        materialFace = materials.isEmpty() ? Direction.UP
                : ConstructBlueprint.face(materials.firstEntry().getValue());
    }

    /**
     * Builds the tag that the validators and planners read. The blueprint schema and material list
     * are written only when materials exist, so an energy-cube drawing is described by pattern,
     * scale, behavior and roles alone.
     */
    private CompoundTag definition() {
        CompoundTag tag = new CompoundTag();
        tag.m_128385_("Pattern", drawing());
        tag.m_128405_("Scale", scale);
        tag.m_128405_("Behavior", behavior);
        ConstructRoles.write(tag, roles, pilot);
        if (!materials.isEmpty()) {
            tag.m_128405_("BlueprintSchema", 1);
            tag.m_128385_("CellMaterials", materialValues());
        }
        return tag;
    }

    private String brushName() {
        return materialBrush < 0 ? "Energy cube" : EnergyCircuits.name(materialBrush);
    }

    /**
     * A cell without its own entry in a material blueprint is described with the same default
     * entry the grid and middle-click use: material 0, turn 0, face UP.
     */
    private String cellDescription(int cell) {
        if (!cells.contains(cell)) return "Empty";
        if (materials.isEmpty()) return "Energy cube";
        int entry = materials.getOrDefault(cell, ConstructBlueprint.pack(cell, 0, 0, Direction.UP));
        return EnergyCircuits.name(ConstructBlueprint.material(entry)) + " / "
                + MaterialPicker.direction(ConstructBlueprint.turn(entry)) + " / "
                + MaterialPicker.mount(ConstructBlueprint.face(entry));
    }

    /**
     * MaterialPicker reports a choice back through chooseMaterial, or switches to the shape list
     * through openShapes.
     */
    private void openMaterials() {
        f_96541_.m_91152_(new MaterialPicker(this, materialBrush, materialTurn, materialFace,
                this::chooseMaterial, this::openShapes));
    }

    /**
     * A native material (component at least 0) needs scale index 3, which the confirm text calls 1
     * m cells. On switching, the draft is checkpointed, scale is forced to 3 and every existing
     * cell gets a default entry (material 0, turn 0, face UP) without overwriting existing
     * entries. The same conversion runs for an energy-cube drawing already at scale 3. The
     * energy-cube brush (-1) never converts the drawing.
     */
    private void chooseMaterial(MaterialPicker.Brush next) {
        Runnable apply = () -> {
            if (next.component() >= 0
                    && (scale != 3
                    || materials.isEmpty() && !cells.isEmpty())) {
                checkpoint();
                scale = 3;
                for (int cell : cells) materials.putIfAbsent(cell,
                        ConstructBlueprint.pack(cell, 0, 0, Direction.UP));
                dirty = true;
            }
            materialBrush = next.component();
            materialTurn = next.turn();
            materialFace = next.face();
            // Picking a brush always returns to the Draw tool so the next stroke paints with it.
            brush = 0;
            paletteOpen = false;
            updateBudget();
            f_96541_.m_91152_(this);
            status = "Brush: " + brushName() + " / "
                    + MaterialPicker.direction(materialTurn) + " / "
                    + MaterialPicker.mount(materialFace)
                    + ". Paint cells; middle-click picks a cell.";
        };
        // Confirmation is asked only when the change would resize existing cells. Cancelling goes
        // back to the workshop with nothing changed, because apply never ran.
        if (next.component() >= 0 && scale != 3 && !cells.isEmpty()) {
            f_96541_.m_91152_(new ConfirmScreen(ok -> {
                if (ok) apply.run(); else f_96541_.m_91152_(this);
            }, Component.m_237113_("Switch this drawing to 1 m cells?"),
                    Component.m_237113_("Native blocks and redstone use a 1 m grid. Existing cells "
                            + "become energy support blocks at this size. Undo restores the "
                            + "original drawing.")));
        } else apply.run();
    }

    private void openShapes() {
        f_96541_.m_91152_(new ShapePicker());
    }

    /**
     * Lists SHAPES as full-width buttons. A choice returns to the workshop and loads the shape
     * through template; Back and closing only return.
     */
    private final class ShapePicker extends Screen {
        ShapePicker() { super(Component.m_237113_("Starter shapes")); }

        protected void m_7856_() {
            int w = Math.min(220, f_96543_ - 32);
            int x = (f_96543_ - w) / 2;
            // Row pitch is the free height split over the shapes plus Back, held to 21..25 pixels.
            // With f_96544_ at 480: (480 - 70) / 9 = 45, held to 25; at 240: 170 / 9 = 18, raised
            // to 21.
            int step = Math.min(25, Math.max(21, (f_96544_ - 70)
                    / (SHAPES.length + 1)));
            for (int i = 0; i < SHAPES.length; i++) {
                int shape = i;
                m_142416_(MindNavigation.button(x, 38 + i * step, w, step - 4,
                        SHAPES[i], false, () -> {
                            f_96541_.m_91152_(MindScreen.this);
                            template(shape);
                        }));
            }
            m_142416_(MindNavigation.button(
                    x, 38 + SHAPES.length * step, w, 20, "Back", false,
                    this::m_7379_));
        }

        @Override
        public void m_7379_() { f_96541_.m_91152_(MindScreen.this); }

        @Override
        public boolean m_7043_() { return false; }

        @Override
        public void m_88315_(GuiGraphics g, int x, int y, float partial) {
            MindNavigation.header(g, f_96543_, "STARTER SHAPES");
            super.m_88315_(g, x, y, partial);
        }
    }

    /**
     * Recomputes blocks and budgetError. The baked energy-cube count comes first; both validators
     * then run, and for an active blueprint the planned part count replaces that count. Any
     * IllegalArgumentException from these steps marks the draft invalid: blocks becomes 1025 and
     * the message is kept, which refreshButtons turns into a disabled Save.
     */
    private void updateBudget() {
        try {
            blocks = ConstructPattern.bake(drawing(), scale, 0).size();
            ConstructBlueprint.validate(definition());
            ConstructLibrary.validate(definition());
            if (ConstructBlueprint.active(definition())) {
                blocks = ConstructBlueprint.plan(definition(), BlockPos.f_121853_, 0).parts().size();
            }
            budgetError = "";
        } catch (IllegalArgumentException invalid) {
            blocks = 1025;
            budgetError = invalid.getMessage();
        }
    }

    /**
     * Must be called before a change: it stores the current state, drops the oldest snapshot
     * beyond 48 and empties redo. Example: the 49th checkpoint in a row still leaves 48 snapshots,
     * losing the first.
     */
    private void checkpoint() {
        undo.addLast(new Edit(drawing(), packedRoles(), pilot, behavior, component, scale,
                designName, materialValues()));
        while (undo.size() > 48) undo.removeFirst();
        redo.clear();
        refreshButtons();
    }

    /**
     * Moves one step between the stacks. The current state is pushed onto the opposite stack
     * before the popped snapshot is applied, so undo followed by redo returns to the same state.
     * Refused while saving. Afterwards the draft is marked dirty, the budget is re-checked and
     * m_7856_ rebuilds the widgets so sliders and labels show the restored values.
     */
    private void history(boolean backwards) {
        if (saving) return;

        Deque<Edit> from = backwards ? undo : redo;
        Deque<Edit> to = backwards ? redo : undo;
        if (from.isEmpty()) return;
        to.addLast(new Edit(drawing(), packedRoles(), pilot, behavior, component, scale,
                designName, materialValues()));
        cells.clear();
        Edit edit = from.removeLast();
        for (int c : edit.cells()) cells.add(c);
        // emitter is -1 because the snapshot's packed roles hold the roles; the seat argument
        // carries the saved pilot so it is kept while its cell is still a seat.
        readRoles(edit.roles(), -1, edit.pilot());
        behavior = edit.behavior();
        component = edit.component();
        scale = edit.scale();
        designName = edit.name();
        readMaterials(edit.materials());
        dirty = true;
        updateBudget();
        m_7856_();
    }
    /**
     * A leading "> " in text marks the button as highlighted and is stripped from the label, so ">
     * Place" shows "Place" highlighted. Every button gets a tooltip and is added through
     * m_142416_.
     */
    private Button button(int x, int y, int w, int h, String text, Runnable action,
                          String help) {
        Button b = MindNavigation.button(
                x, y, w, h, text.replace("> ", ""), text.startsWith("> "), action);
        b.m_257544_(Tooltip.m_257550_(Component.m_237113_(help)));
        return m_142416_(b);
    }

    @Override
    protected void m_7856_() {
        m_169413_();
        rotating = false;
        painting = false;
        lastX = -1;
        MindNavigation.tabs(this, f_96543_, tab == 1 ? 2 : 1, this::m_142416_);

        // Layout with f_96543_ 854 and f_96544_ 480: hotbarY 452, workBottom 432, paletteWidth
        // min(160, 187) = 160, gridX 176, gridWidth (854 - 176 - 24) / 2 = 327, right 511,
        // panelWidth 335. The palette column is never narrower than 78.
        hotbarY = f_96544_ - (f_96543_ >= 600 ? 28 : 52);
        workBottom = hotbarY - (f_96544_ >= 300 ? 20 : 6);
        paletteWidth = Math.max(78, Math.min(160, f_96543_ * 22 / 100));
        gridX = 16 + paletteWidth;
        gridWidth = (f_96543_ - gridX - 24) / 2;
        right = gridX + gridWidth + 8;
        panelWidth = f_96543_ - right - 8;

        if (tab == 0) {
            // Nine slot buttons 20 pixels apart, 180 pixels wide in all and centred; the current
            // slot is highlighted through the "> " prefix. Pressing one goes through switchSlot,
            // which asks first when there are unsaved edits.
            for (int i = 0; i < 9; i++) {
                int pick = i;
                CompoundTag def =
                        ConstructLibrary.slot(GreenLantern.ring(f_96541_.f_91074_), i);
                button(f_96543_ / 2 - 90 + i * 20, hotbarY, 19, 20,
                        (i == slot ? "> " : "") + (i + 1), () -> switchSlot(pick),
                        "Slot " + (i + 1) + ": " + ConstructLibrary.name(def)
                        + ". Unsaved edits are protected.");
            }
        }

        // The appearance tab uses its own wider layout and returns early, so the name box,
        // palette, grid tools and undo and redo icons are not built here; saveButton is pointed at
        // "Save appearance" instead.
        if (tab == 1) {
            gridX = 12;
            gridWidth = (f_96543_ - 40) / 2;
            right = gridWidth + 28;
            panelWidth = f_96543_ - right - 12;
            // When the style's hue range holds one value, the slider is still shown but its
            // f_93623_ flag is cleared and its label names the fixed light instead of a degree
            // value.
            boolean fixedHue =
                    LanternUi.style().hueMin() == LanternUi.style().hueMax();
            // Slider callbacks ignore movement while saving; otherwise they update the value and
            // mark styleDirty.
            WorkshopSlider hueSlider = m_142416_(new WorkshopSlider(
                    16, 72, gridWidth - 8,
                    LanternUi.style().hueMin(), LanternUi.style().hueMax(), hue,
                    value -> fixedHue ? "Fixed " + LanternUi.style().name() + " light"
                            : "Shared hue " + value + " deg",
                    value -> { if (!saving) { hue = value; styleDirty = true; } }));
            if (fixedHue) hueSlider.f_93623_ = false;
            m_142416_(new WorkshopSlider(
                    16, 110, gridWidth - 8, 0, 100, glow,
                    value -> "Glow " + value + "%",
                    value -> { if (!saving) { glow = value; styleDirty = true; } }));
            button(16, 146, (gridWidth - 12) / 2, 20,
                    "Aura " + (aura ? "ON" : "OFF"), () -> {
                aura = !aura;
                styleDirty = true;
                m_7856_();
            }, "Your skin remains visible.");
            button(20 + (gridWidth - 12) / 2, 146, (gridWidth - 12) / 2, 20,
                    "Motif " + (costume ? "ON" : "OFF"), () -> {
                costume = !costume;
                styleDirty = true;
                m_7856_();
            }, "Chest and belt energy accents.");
            RingPlacement placement = RingPlacement.of(GreenLantern.ring(f_96541_.f_91074_));
            // Ring placement is not part of the draft. Each press reads the ring again and sends
            // the next RingPlacement ordinal, wrapping from the last back to the first.
            button(16, 172, gridWidth - 8, 20, placement.label + " >", () ->
                    AbilityNetwork.send(8,
                            (RingPlacement.of(GreenLantern.ring(f_96541_.f_91074_)).ordinal()
                            + 1) % RingPlacement.values().length, MindNavigation.ring),
                    "Ring attachment: inner side, back of hand, front "
                            + "/ knuckles, outer side. Saved immediately to this ring.");
            button(16, f_96544_ - 29, 66, 20, "Flight",
                    () -> f_96541_.m_91152_(new FlightSettingsScreen(this)),
                    "Flight response and camera settings.");
            button(86, f_96544_ - 29, 50, 20, "Atlas", () -> {
                SpaceNetwork.send(0, 0L);
                f_96541_.m_91152_(new AtlasScreen());
            }, "Open the Galaxy Atlas.");
            previewTop = 54;
            previewHeight = f_96544_ - 100;
            button(right, f_96544_ - 45, 18, 16, "<", () -> yaw -= 30,
                    "Rotate the live character; drag to rotate.");
            button(right + panelWidth - 18, f_96544_ - 45, 18, 16, ">", () -> yaw += 30,
                    "Rotate the live character.");
            saveButton = button(f_96543_ - 124, f_96544_ - 29, 116, 20,
                    "Save appearance", this::saveAppearance, "Apply shared ring, "
                    + "aura, tool and construct palette without saving a drawing.");
            return;
        }

        // Typing updates designName and marks the drawing dirty, except while saving.
        nameBox = new EditBox(f_96547_, 8, 52, f_96543_ / 3 - 4, 18,
                Component.m_237113_("Construct name"));
        nameBox.m_94199_(32);
        nameBox.m_94144_(designName);
        nameBox.m_257771_(Component.m_237113_("Name this construct"));
        nameBox.m_94151_(v -> { if (!saving) { designName = v; dirty = true; } });
        m_142416_(nameBox);
        button(f_96543_ / 3 + 8, 52, f_96543_ / 3 - 8, 18,
                "Behavior: " + ConstructLibrary.MODES[behavior],
                () -> f_96541_.m_91152_(new BehaviorPicker()),
                "Structure, floating tools, circuits and vehicles.");
        // The target depends on behavior: circuit mode (3) opens the palette filter, placed shapes
        // (0) the material picker, and every other behavior the starter shapes.
        button(f_96543_ * 2 / 3 + 4, 52, f_96543_ - f_96543_ * 2 / 3 - 12, 18,
                "Materials", () -> {
                    if (behavior == 3)
                        f_96541_.m_91152_(new PaletteFilter());
                    else if (behavior == 0) openMaterials();
                    else openShapes();
                },
                "Block brush and orientation for structures; starter shapes "
                        + "for floating tools and vehicles.");
        searchBox = new EditBox(f_96547_, 10, 76, paletteWidth - 4, 18,
                Component.m_237113_("Search components"));
        searchBox.m_94144_(query);
        searchBox.m_257771_(Component.m_237113_("Search..."));
        // Any change to the query returns the palette to its first page, because the old page may
        // lie past the new result count.
        searchBox.m_94151_(v -> { query = v; palettePage = 0; });
        m_142416_(searchBox);

        button(8, 98, paletteWidth, 18, FILTERS[paletteFilter] + " v",
                () -> f_96541_.m_91152_(new PaletteFilter()),
                "Filter blocks, components, starter shapes or energy cubes.");
        // Page buttons keep palettePage within 0 to palettePages() - 1.
        button(8, workBottom - 18, 18, 18, "<",
                () -> palettePage = Math.max(0, palettePage - 1), "Previous page");
        button(8 + paletteWidth - 18, workBottom - 18, 18, 18, ">",
                () -> palettePage = Math.min(palettePages() - 1, palettePage + 1),
                "Next page");
        // Compact toolbar: when the span from gridX to right is under 63 + 6 * 21 + 20 = 209
        // pixels, plane and tool become single icons that cycle on click. Otherwise each plane and
        // each brush gets its own icon 21 pixels apart, the brush icons starting 63 pixels in.
        if (right - gridX < 63 + BRUSHES.length * 21 + 20) {
            icon(gridX, 76, "View: " + new String[]{"Front", "Side", "Top"}[plane],
                    new String[]{"front", "side", "top"}[plane], true, () -> {
                plane = (plane + 1) % 3;
                m_7856_();
            }, "Click to cycle Front / Side / Top");
            icon(gridX + 21, 76, "Tool: " + BRUSHES[brush], BRUSH_ICONS[brush],
                    true, () -> {
                brush = (brush + 1) % BRUSHES.length;
                m_7856_();
            }, "Click to cycle " + String.join(" / ", BRUSHES));
            icon(gridX + 42, 76, "Brush help", "help", false,
                    () -> {}, brushHelp());
        } else {
            for (int i = 0; i < 3; i++) {
                int planeIndex = i;
                icon(gridX + i * 21, 76, new String[]{"Front", "Side", "Top"}[i],
                        new String[]{"front", "side", "top"}[i], plane == i, () -> {
                    plane = planeIndex;
                    m_7856_();
                }, "Drawing plane");
            }
            for (int i = 0; i < BRUSHES.length; i++) {
                int brushIndex = i;
                icon(gridX + 63 + i * 21, 76, BRUSHES[i], BRUSH_ICONS[i], brush == i,
                        () -> {
                    brush = brushIndex;
                    m_7856_();
                }, brushTip(i));
            }
            icon(gridX + 63 + BRUSHES.length * 21, 76, "Brush help", "help",
                    false, () -> {}, brushHelp());
        }
        top = 100;
        // The grid is 16 square cells each way, so cellSize takes the smaller of the height and
        // width fits, held to 2..16. With the 854 x 480 layout: min((432 - 100 - 24) / 16 = 19,
        // (327 - 4) / 16 = 20) = 19, held to 16; left then centres 256 pixels in 327, giving 211.
        cellSize = Math.max(2, Math.min(16, Math.min((workBottom - top - 24) / 16,
                (gridWidth - 4) / 16)));
        left = gridX + (gridWidth - cellSize * 16) / 2;
        undoButton = icon(gridX, workBottom - 20, "Undo", "undo", false,
                () -> history(true), "Undo stroke, template or clear. Ctrl+Z.");
        redoButton = icon(gridX + 22, workBottom - 20, "Redo", "redo", false,
                () -> history(false), "Redo. Ctrl+Y.");
        // Clear goes through checkpoint, so Undo restores the geometry, and resets pilot because
        // the roles it pointed into are gone. Its f_93623_ flag is false in circuit mode (behavior
        // 3).
        icon(gridX + 44, workBottom - 20, "Clear", "clear", false,
                () -> {
                    if (saving) return;

                    checkpoint();
                    cells.clear();
                    materials.clear();
                    roles.clear();
                    pilot = -1;
                    dirty = true;
                    updateBudget();
                }, "Clear geometry; Undo restores it.").f_93623_ =
                behavior != 3;

        previewTop = 98;
        // With f_96544_ at least 300 the properties panel reserves 104 pixels and shows labels;
        // below that it reserves 40 and the size and depth sliders share one row.
        propertiesY = workBottom - (f_96544_ >= 300 ? 104 : 40);
        previewHeight = Math.max(18, propertiesY - previewTop - 4);
        button(right, 76, 18, 18, "<", () -> yaw -= 20,
                "Rotate left; drag the preview to rotate.");
        button(right + panelWidth - 18, 76, 18, 18, ">", () -> yaw += 20,
                "Rotate right");
        // Below a f_96544_ of 300 this button opens the full-size Comparison instead of resetting
        // the angle to 28.
        button(right + 21, 76, panelWidth - 42, 18,
                f_96544_ >= 300 ? "Reset" : "View", () -> {
            if (f_96544_ < 300) f_96541_.m_91152_(new Comparison());
            else yaw = 28;
        }, "Reset view; compact screens open the full comparison.");

        int py = propertiesY + (f_96544_ >= 300 ? 16 : 0);
        // The value is an index into ConstructPattern.SCALES, shown in metres. The slider is inert
        // for material blueprints and while a material brush is chosen, in both its enabled flag
        // and its callback, because native materials are tied to scale index 3.
        sizeSlider = m_142416_(new WorkshopSlider(
                right + 2, py, f_96544_ >= 300 ? panelWidth - 4 : (panelWidth - 8) / 2,
                0, 4, scale,
                value -> (f_96544_ >= 300 ? "Cell size " : "")
                        + metres(ConstructPattern.SCALES[value]) + " m", value -> {
            if (saving || !materials.isEmpty() || materialBrush >= 0) return;

            scale = value;
            dirty = true;
            updateBudget();
        }));
        sizeSlider.f_93623_ = behavior != 3 && materials.isEmpty()
                && materialBrush < 0;
        // Changing depth resets lastX, so a stroke in progress cannot draw a line across two
        // slices.
        sliceSlider = m_142416_(new WorkshopSlider(
                f_96544_ >= 300 ? right + 2 : right + panelWidth / 2 + 2,
                f_96544_ >= 300 ? py + 25 : py,
                f_96544_ >= 300 ? panelWidth - 4 : (panelWidth - 8) / 2,
                0, 15, slice,
                value -> "Depth " + (value + 1) + (f_96544_ >= 300 ? "/16" : ""), value -> {
            slice = value;
            lastX = -1;
        }));
        sliceSlider.f_93623_ = behavior != 3;
        sizeSlider.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Cell size in metres. Native materials use 1 m cells. Focus and use "
                        + "arrow keys, or drag the slider.")));
        sliceSlider.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                "Depth: one of 16 slices. Scroll over the grid, drag the slider, or "
                        + "focus and use arrow keys.")));

        int y = f_96544_ - 28;
        // Returns to the workshop whatever the answer; only a confirmation sends action 6 on
        // AbilityNetwork.
        button(f_96543_ - 200, y, 58, 20, "Dismiss", () ->
                f_96541_.m_91152_(new ConfirmScreen(ok -> {
                    f_96541_.m_91152_(this);
                    if (ok) AbilityNetwork.send(
                            6, 0, MindNavigation.ring);
                },
                Component.m_237113_("Dismiss your constructs?"),
                Component.m_237113_("Removes your nearby drawings, circuits, floating "
                        + "tool and vehicle. Inventory equipment stays."))),
                "Dismiss nearby placed and floating constructs.");
        saveButton = button(f_96543_ - 138, y, 46, 20, "Save", this::save,
                "Save to this ring slot. Ctrl+S.");
        // With nothing unsaved it goes straight to ConstructBar.prepare for this slot. Otherwise
        // that call is queued as afterSave and a save starts, so build mode begins only after the
        // server confirms the draft.
        useButton = button(f_96543_ - 88, y, 80, 20, "> Place", () -> {
            if (saving) return;

            Runnable use = () -> ConstructBar.prepare(slot);
            if (!dirty && !styleDirty) use.run();
            else { afterSave = use; save(); }
        }, "Save changes, close the menu and enter build mode. "
                + "Hold Use to preview; release to place. Closing never places automatically.");
        refreshButtons();
    }

    private Button icon(int x, int y, String label, String glyph, boolean selected,
                        Runnable run, String help) {
        return m_142416_(new WorkbenchIcon(
                x, y, 19, label, glyph, selected, run, help));
    }

    private String brushHelp() {
        return "Brush: " + brushName()
                + ". Left paint / right erase / middle pick. Scroll grid for depth. "
                + "Materials selects block and orientation. Gold emitter = firing cell; "
                + "cyan seat = rider seat (first = pilot, up to 8); white rotor cells "
                + "spin; grey wheel cells roll. Any seated drawing can be ridden. Drag "
                + "preview to rotate. Person = 1.8 m.";
    }

    private static String modeHelp(int mode) {
        return switch (mode) {
            case 0 -> "A placed shape. With a Seat cell it becomes an anchored seat you can sit in.";
            case 1 -> "A floating pickaxe that mines where you aim.";
            case 2 -> "A floating hand that grabs creatures and items.";
            case 3 -> "One real circuit component.";
            case 4 -> "A floating blaster firing from its first Emitter cell.";
            case 5 -> "Ground vehicle: W/S drive, A/D steer, Sneak brakes, Sprint boosts. Wheels roll.";
            case 6 -> "Aircraft: W/S throttle, A/D bank, Space pitches up, Sneak down. Needs a run-up to lift.";
            case 7 -> "Rotorcraft: Space climbs, Sneak descends, W/S tilt, A/D turn. Rotor cells spin.";
            default -> "";
        };
    }

    private String brushTip(int brush) {
        return switch (brush) {
            case 2 -> "Emitter: a firing cell. Vehicles alternate between all of "
                    + "theirs; a floating Blaster fires from the first.";
            case 3 -> "Seat: a rider's place. The first seat is the pilot's; up to 8.";
            case 4 -> "Rotor: these cells spin as one part while the engine runs (helicopters).";
            case 5 -> "Wheel: these cells roll with the ground speed (cars).";
            default -> "Brush tool";
        };
    }

    /**
     * Palette ids: -1 is the energy cube, -2 and below select SHAPES[-id - 2], and 0 upward are
     * EnergyCircuits indices. Example: id -4 gives SHAPES[2], "Wall".
     */
    private String paletteName(int id) {
        return id == -1 ? "Energy cube"
                : id < -1 ? SHAPES[-id - 2] : EnergyCircuits.name(id);
    }
    /**
     * Builds the filtered palette in display order: energy cube, circuit ids, then shapes. Filter
     * 0 shows all, 1 only ids 0 and 37 upward, 2 the remaining ids, 3 the shapes and 4 the energy
     * cube; circuit mode (3) drops the energy cube and shapes. The search is a case-insensitive
     * substring test on the display name, plus the EnergyCircuits id string for circuit ids.
     */
    private List<Integer> matches() {
        ArrayList<Integer> list = new ArrayList<>();

        if (behavior != 3 && (paletteFilter == 0 || paletteFilter == 4))
            list.add(-1);
        if (paletteFilter <= 2) {
            for (int i = 0; i < EnergyCircuits.IDS.length; i++) {
                boolean block = i == 0 || i >= 37;
                if (paletteFilter == 0 || paletteFilter == 1 && block
                        || paletteFilter == 2 && !block) list.add(i);
            }
        }
        if (behavior != 3 && (paletteFilter == 0 || paletteFilter == 3))
            for (int i = 0; i < SHAPES.length; i++) list.add(-i - 2);
        list.removeIf(item -> !(paletteName(item) + (item >= 0
                        ? " " + EnergyCircuits.IDS[item] : ""))
                .toLowerCase(Locale.ROOT)
                .contains(query.toLowerCase(Locale.ROOT)));
        return list;
    }

    /**
     * Rows are 23 pixels from y 120 down to the page buttons, at least one. For workBottom 432:
     * (432 - 142) / 23 = 12 rows.
     */
    private int paletteRows() {
        return Math.max(1, (workBottom - 142) / 23);
    }

    /**
     * Overlay listing the filters at the palette's position. A choice resets the page to 0 because
     * the result count changes.
     */
    private final class PaletteFilter extends Screen {
        PaletteFilter() { super(Component.m_237113_("Palette filter")); }

        @Override
        protected void m_7856_() {
            for (int i = 0; i < FILTERS.length; i++) {
                int filter = i;
                m_142416_(MindNavigation.button(
                        8, 98 + i * 20, paletteWidth, 20, FILTERS[i], paletteFilter == i,
                        () -> {
                            paletteFilter = filter;
                            palettePage = 0;
                            f_96541_.m_91152_(MindScreen.this);
                        }));
            }
        }

        @Override public boolean m_7043_() { return false; }

        @Override public void m_7379_() { f_96541_.m_91152_(MindScreen.this); }

        /**
         * Any press not taken by a filter button closes the overlay, so clicking outside acts as
         * cancel.
         */
        @Override public boolean m_6375_(double x, double y, int button) {
            if (super.m_6375_(x, y, button)) return true;

            m_7379_();
            return true;
        }

        /**
         * Draws the workshop underneath with the pointer at (-1, -1) so its hover tips stay
         * hidden, dims it, then draws this list offset 400 in depth so it sits above the workshop.
         */
        @Override public void m_88315_(GuiGraphics g, int x, int y, float partial) {
            MindScreen.this.m_88315_(g, -1, -1, partial);
            g.m_280509_(0, 0, f_96543_, f_96544_, 0x55000000);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0f, 0.0f, 400.0f);
            super.m_88315_(g, x, y, partial);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Ceiling division of matches by rows, never below 1 even for an empty list: 25 matches over
     * 12 rows give (25 + 11) / 12 = 3 pages.
     */
    private int palettePages() {
        return Math.max(1, (matches().size() + paletteRows() - 1) / paletteRows());
    }

    /**
     * Ignored while saving or for the current slot. With unsaved drawing edits the DraftChoice
     * prompt decides; otherwise loadSlot runs at once. Appearance-only edits (styleDirty) do not
     * trigger the prompt here.
     */
    private void switchSlot(int next) {
        if (saving || next == slot) return;

        Runnable change = () -> { slot = next; loadSlot(); };
        if (dirty)
            f_96541_.m_91152_(new DraftChoice("Switch to slot " + (next + 1) + "?", change));
        else change.run();
    }

    /**
     * Sends action 8 with the appearance values and an empty pattern under a new request id; reply
     * then matches that id, clears styleDirty and runs afterSave.
     */
    private void saveAppearance() {
        if (saving) return;

        saving = true;
        saveTicks = 0;
        pendingRequest = ++requestSequence;
        LanternNetwork.send(new LanternNetwork.Design(8,
                hue, aura, costume, scale, glow, new int[0])
                .identified(pendingRequest));
    }

    /**
     * Offers save, discard or cancel before next runs. Save queues next as afterSave so it runs
     * only after a successful reply, using a drawing save when the drawing is dirty and an
     * appearance save otherwise. Discard clears dirty before running next, so the action does not
     * raise the prompt again.
     */
    private final class DraftChoice extends Screen {
        final Runnable next;
        DraftChoice(String title, Runnable next) {
            super(Component.m_237113_(title));
            this.next = next;
        }
        @Override protected void m_7856_() {
            int w = Math.min(190, f_96543_ - 32);
            int x = (f_96543_ - w) / 2;
            int y = f_96544_ / 2 - 18;
            m_142416_(MindNavigation.button(x, y, w, 20, "Save & continue", false, () -> {
                f_96541_.m_91152_(MindScreen.this);
                afterSave = next;
                if (dirty) save();
                else saveAppearance();
            }));
            m_142416_(MindNavigation.button(x, y + 24, w, 20, "Discard & continue", false, () -> {
                f_96541_.m_91152_(MindScreen.this);
                dirty = false;
                next.run();
            }));
            m_142416_(MindNavigation.button(x, y + 48, w, 20, "Cancel", false, this::m_7379_));
        }
        @Override public boolean m_7043_() { return false; }
        @Override public void m_7379_() { f_96541_.m_91152_(MindScreen.this); }
        @Override public void m_88315_(GuiGraphics g, int x, int y, float partial) {
            MindNavigation.header(g, f_96543_, "UNSAVED DRAWING");
            g.m_280653_(f_96547_, f_96539_,
                    f_96543_ / 2, f_96544_ / 2 - 50, LanternUi.text());
            super.m_88315_(g, x, y, partial);
        }
    }

    /**
     * Full-size preview reached from the View button. Drags change the shared yaw, so the workshop
     * preview keeps the same angle on return.
     */
    private final class Comparison extends Screen {
        Comparison() { super(Component.m_237113_("Construct / human scale")); }
        @Override protected void m_7856_() {
            m_142416_(MindNavigation.button(f_96543_ / 2 - 60, f_96544_ - 28, 120, 20, "Back", false,
                    this::m_7379_));
        }
        @Override public void m_7379_() {
            f_96541_.m_91152_(MindScreen.this);
        }
        @Override public boolean m_7043_() {
            return false;
        }
        @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
            yaw += dx;

            return true;
        }
        @Override public void m_88315_(GuiGraphics g, int x, int y, float partial) {
            MindNavigation.header(g, f_96543_, "CONSTRUCT / HUMAN SCALE");
            // Circuit mode previews one cell at (8, 0, 8) at scale index 3 showing the chosen
            // component; materials are passed only for placed shapes (behavior 0).
            ConstructPreview.draw(g, 8, 32, f_96543_ - 16, f_96544_ - 85,
                    behavior == 3
                            ? List.of(ConstructPattern.encode(8, 0, 8)) : cells,
                    behavior == 3 ? 3 : scale,
                    LanternPalette.energy(hue), yaw, behavior == 3
                            ? component : -1, behavior == 0 ? materials : Map.of());
            g.m_280056_(f_96547_, "Person 1.8 m / " + (behavior == 3
                    ? EnergyCircuits.name(component) : dimensions()), 10, f_96544_ - 47,
                    LanternUi.text(), false);
            super.m_88315_(g, x, y, partial);
        }
    }

    /**
     * Picking a behavior marks the drawing dirty and re-runs updateBudget, because validation
     * reads behavior; circuit mode (3) also sets paletteOpen.
     */
    private final class BehaviorPicker extends Screen {
        BehaviorPicker() { super(Component.m_237113_("Construct behavior")); }
        @Override protected void m_7856_() {
            int w = Math.min(220, f_96543_ - 32);
            int x = (f_96543_ - w) / 2;
            int step = Math.min(25, Math.max(21, (f_96544_ - 70) / (ConstructLibrary.MODES.length + 1)));
            for (int i = 0; i < ConstructLibrary.MODES.length; i++) {
                int mode = i;
                Button b = MindNavigation.button(
                        x, 38 + i * step, w, step - 4, ConstructLibrary.MODES[i],
                        behavior == i, () -> {
                    behavior = mode;
                    dirty = true;
                    paletteOpen = mode == 3;
                    updateBudget();
                    f_96541_.m_91152_(MindScreen.this);
                });
                b.m_257544_(Tooltip.m_257550_(Component.m_237113_(modeHelp(i))));
                m_142416_(b);
            }
            m_142416_(MindNavigation.button(x, 38 + ConstructLibrary.MODES.length * step, w, 20, "Back",
                    false, this::m_7379_));
        }
        @Override public boolean m_7043_() { return false; }
        @Override public void m_7379_() { f_96541_.m_91152_(MindScreen.this); }
        @Override public void m_88315_(GuiGraphics g, int x, int y, float partial) {
            MindNavigation.header(g, f_96543_, "CHOOSE BEHAVIOR");
            super.m_88315_(g, x, y, partial);
        }
    }

    /**
     * Replaces the draft with a starter shape after a checkpoint, so Undo restores the previous
     * drawing. Materials and the material brush are reset, making the starter an energy-cube
     * drawing; behavior, roles, pilot, name and scale come from Blueprints for that index.
     */
    private void template(int index) {
        if (saving) return;
        checkpoint();
        cells.clear();
        materials.clear();
        materialBrush = -1;
        for (int c : Blueprints.starter(index)) cells.add(c);
        behavior = Blueprints.behavior(index);
        readRoles(Blueprints.roles(index), -1, Blueprints.pilot(index));
        designName = Blueprints.NAMES[index];
        scale = Blueprints.scale(index);
        dirty = true;
        updateBudget();
        m_7856_();
        status = "Starter shape loaded. Draw over it, resize it, then Save.";
    }

    /**
     * Reads the slot's stored definition from the ring. It checkpoints first so Undo can return to
     * the previous draft, and ends with dirty false because the loaded state matches what is
     * stored. Roles come from the tag's packed roles; the Emitter and Seat keys, or -1 when
     * absent, are used by readRoles only when no packed roles exist.
     */
    private void loadSlot() {
        CompoundTag d = ConstructLibrary.slot(GreenLantern.ring(f_96541_.f_91074_), slot);
        checkpoint();
        cells.clear();
        for (int c : d.m_128465_("Pattern")) cells.add(c);
        readMaterials(d.m_128465_("CellMaterials"));
        scale = ConstructPattern.scale(d);
        behavior = d.m_128451_("Behavior");
        component = d.m_128451_("Component");
        readRoles(ConstructRoles.pack(ConstructRoles.of(d)),
                d.m_128441_("Emitter") ? d.m_128451_("Emitter") : -1,
                d.m_128441_("Seat") ? d.m_128451_("Seat") : -1);
        designName = d.m_128461_("DesignName");
        dirty = false;
        updateBudget();
        m_7856_();
        status = "Loaded slot " + (slot + 1) + ". Edit, then Save.";
    }

    /**
     * Sends the whole draft as action 0: appearance, pattern, behavior, component, slot, emitter,
     * seat and name, plus materials and packed roles, under a new request id. It refuses while a
     * save is pending, and with a budget error it shows the error and drops any queued afterSave
     * instead of sending.
     */
    private void save() {
        if (saving) return;
        if (!budgetError.isEmpty()) { afterSave = null; status = budgetError; return; }

        saving = true;
        saveTicks = 0;
        status = "Saving to your ring...";
        pendingRequest = ++requestSequence;
        LanternNetwork.send(new LanternNetwork.Design(0,
                        hue, aura, costume, scale, glow, drawing(),
                        behavior, component, slot, emitter(), seat(), designName)
                .withMaterials(materialValues()).withRoles(packedRoles()).identified(pendingRequest));
    }
    /**
     * Each call while saving counts one tick; past 100 the save is given up locally: saving
     * clears, afterSave is dropped and the dirty flags stay, so the draft can be saved again.
     * Buttons are refreshed on every call so their enabled state follows saving and the history
     * stacks.
     */
    @Override public void m_86600_() {
        if (saving && ++saveTicks > 100) {
            saving = false;
            afterSave = null;
            status = "No save reply. Your draft is kept. Reopen with the same ring and retry.";
        }
        refreshButtons();
    }

    /**
     * Labels the use button Summon for behaviors 1, 2 and 4 (floating pickaxe, hand and blaster in
     * modeHelp) or any rideable definition, and Place otherwise. Enabled states are only set on
     * tab 0, where the undo, redo and save fields belong to the current widgets.
     */
    private void refreshButtons() {
        if (useButton != null) useButton.m_93666_(Component.m_237113_(
                behavior == 4 || behavior == 1
                        || behavior == 2
                        || ConstructLibrary.rideable(definition())
                        ? "Summon" : "Place"));
        if (undoButton != null && tab == 0) {
            undoButton.f_93623_ = !undo.isEmpty() && !saving;
            redoButton.f_93623_ = !redo.isEmpty() && !saving;
            saveButton.f_93623_ = !saving && budgetError.isEmpty();
        }
    }

    @Override public boolean m_7043_() { return false; }
    /**
     * Leaving is refused while a save is in flight. A clean draft closes at once and clears
     * MindNavigation.draft, so the next open builds a new screen from the server request; with
     * unsaved changes the DraftChoice prompt closes only after a save or discard.
     */
    @Override public void m_7379_() {
        if (saving) { status = "Waiting for server confirmation."; return; }

        if (!dirty && !styleDirty) {
            MindNavigation.draft = null;
            f_96541_.m_91152_(null);
        } else f_96541_.m_91152_(new DraftChoice("Close with unsaved changes?", () -> {
            MindNavigation.draft = null;
            f_96541_.m_91152_(null);
        }));
    }

    /**
     * Maps a grid point to a cell code for the current plane. Grid y is flipped (15 - y) on the
     * front and side planes so row 0 is the highest; the top plane uses y directly as the third
     * coordinate. Example on the front plane with slice 8: grid (3, 0) encodes (3, 15, 8).
     */
    private int encoded(int x, int y) {
        return switch (plane) {
            case 1 -> ConstructPattern.encode(slice, 15 - y, x);
            case 2 -> ConstructPattern.encode(x, slice, y);
            default -> ConstructPattern.encode(x, 15 - y, slice);
        };
    }

    /**
     * True only on the workbench tab outside circuit mode, and only inside the 16 x 16 cell square
     * starting at left, top.
     */
    private boolean inGrid(double x, double y) {
        return tab == 0 && behavior != 3 && (paletteWidth > 0 || !paletteOpen)
                && x >= left && y >= top
                && x < left + cellSize * 16 && y < top + cellSize * 16;
    }

    /**
     * Applies the active tool along the segment from the previous stroke point to the cell under
     * x, y, in count steps where count is the larger axis distance. Example: from (2, 3) to (6,
     * 5), count is 4, t steps by 0.25, and rounding visits (2,3), (3,4), (4,4), (5,5), (6,5).
     * Outside the grid or while saving it ends the stroke and returns false.
     */
    private boolean paint(double x, double y, int button) {
        if (saving || !inGrid(x, y)) {
            lastX = -1;
            return false;
        }

        int gx = (int) ((x - left) / cellSize);
        int gy = (int) ((y - top) / cellSize);
        if (lastX < 0) { lastX = gx; lastY = gy; }
        int count = Math.max(Math.abs(lastX - gx), Math.abs(lastY - gy));
        for (int i = 0; i <= count; i++) {
            float t = count == 0 ? 0 : i / (float) count;
            int v = encoded(Math.round(lastX + (gx - lastX) * t),
                    Math.round(lastY + (gy - lastY) * t));
            // The right button or the Erase tool removes the cell with its material and role;
            // erasing the pilot moves it to the first remaining seat.
            if (button == 1 || brush == 1) {
                if (cells.remove(v)) dirty = true;
                materials.remove(v);
                if (roles.remove(v) != null) dirty = true;
                if (pilot == v) pilot = firstCell(ConstructRoles.SEAT);
            } else if (cells.size() >= 512
                    && !cells.contains(v)) {
                status = "512 cells reached. Erase cells or undo to add more.";
            } else {
                if (cells.add(v)) dirty = true;
                // Material entries are written only in behavior 0 with the Draw tool once material
                // mode is on; Math.max turns the energy-cube brush -1 into material 0. Role
                // brushes leave materials untouched.
                if (behavior == 0 && brush == 0
                        && (materialBrush >= 0 || !materials.isEmpty())) {
                    materials.put(v, ConstructBlueprint.pack(
                            v, Math.max(0, materialBrush), materialTurn,
                            materialFace));
                    dirty = true;
                }
                if (brush >= 2) {
                    // Brushes map to roles: emitter 2, seat 1, rotor 3, wheel 4
                    int role = brush == 2
                            ? ConstructRoles.EMITTER
                            : brush == 3 ? ConstructRoles.SEAT
                            : brush == 4 ? ConstructRoles.ROTOR
                            : ConstructRoles.WHEEL;
                    Integer was = roles.put(v, role);
                    if (was == null || was != role) dirty = true;
                    // A new seat becomes pilot when no valid pilot exists; repainting the pilot
                    // cell with another role hands the pilot to the first remaining seat.
                    if (role == ConstructRoles.SEAT
                            && (pilot < 0 || roles.getOrDefault(pilot, ConstructRoles.NONE)
                            != ConstructRoles.SEAT)) pilot = v;
                    if (pilot == v && role != ConstructRoles.SEAT)
                        pilot = firstCell(ConstructRoles.SEAT);
                    // Role brushes can change behavior. Outside vehicle modes, an emitter turns a
                    // non-structure into a blaster (4) and a seat into a ground vehicle (5), while
                    // rotor (7) and wheel (5) convert even a placed shape.
                    boolean vehicle = ConstructLibrary.vehicle(behavior);
                    if (role == ConstructRoles.EMITTER && !vehicle && behavior != 0)
                        behavior = 4;
                    if (role == ConstructRoles.SEAT && !vehicle && behavior != 0)
                        behavior = 5;
                    if (role == ConstructRoles.ROTOR && !vehicle)
                        behavior = 7;
                    if (role == ConstructRoles.WHEEL && !vehicle)
                        behavior = 5;
                }
            }
        }
        // Stored so the next drag event continues the line from this cell.
        lastX = gx;
        lastY = gy;
        return true;
    }

    /**
     * Press handling in priority order: widgets, middle-click pick on the grid, a palette row,
     * starting a stroke, then starting a preview rotation. While saving every press is swallowed.
     */
    @Override public boolean m_6375_(double x, double y, int button) {
        if (saving) return true;

        if (super.m_6375_(x, y, button)) return true;
        // Middle-click copies a filled cell's material, turn and face into the brush. In an
        // energy-cube drawing the brush becomes -1, while turn and face are read from the default
        // entry.
        if (button == 2 && inGrid(x, y)) {
            int cell = encoded((int) ((x - left) / cellSize), (int) ((y - top) / cellSize));
            if (cells.contains(cell)) {
                int entry = materials.getOrDefault(cell,
                        ConstructBlueprint.pack(cell, 0, 0, Direction.UP));
                materialBrush = materials.isEmpty() ? -1
                        : ConstructBlueprint.material(entry);
                materialTurn = ConstructBlueprint.turn(entry);
                materialFace = ConstructBlueprint.face(entry);
                status = "Picked " + brushName() + ". Paint to copy its material and direction.";
            }
            return true;
        }
        if (tab == 0 && (paletteWidth > 0 || paletteOpen) && button == 0 && !saving) {
            int px = paletteWidth > 0 ? 8 : gridX;
            int pw = paletteWidth > 0 ? paletteWidth : gridWidth;
            // Rows are 23 pixels from y 120. Example: y 170 gives (170 - 120) / 23 = 2, so with 12
            // rows on the second page (palettePage 1) the index is 14.
            int row = (int) (y - 120) / 23;
            int index = palettePage * paletteRows() + row;
            List<Integer> list = matches();
            if (x >= px && x < px + pw && y >= 120 && row < paletteRows()
                    && index < list.size()) {
                int chosen = list.get(index);
                // Shapes load as templates. Outside circuit mode, a block or the energy cube first
                // switches the draft to placed shape, since materials only paint in behavior 0; in
                // circuit mode the pick sets the single component.
                if (chosen < -1) template(-chosen - 2);
                else if (behavior != 3) {
                    if (behavior != 0) { behavior = 0; dirty = true; }
                    chooseMaterial(new MaterialPicker.Brush(chosen,
                            materialTurn, materialFace));
                } else {
                    component = list.get(index);
                    dirty = true;
                    status = EnergyCircuits.name(component)
                            + " selected for the whole slot. Places one component.";
                }
                return true;
            }
        }
        if (!saving && (button == 0 || button == 1) && inGrid(x, y)) {
            // One checkpoint per stroke, so a single Undo reverts the whole stroke; lastX -1 makes
            // the stroke start at the press point instead of joining an older one.
            checkpoint();
            painting = true;
            lastX = -1;
            return paint(x, y, button);
        }
        if (button == 0 && x >= right && x < right + panelWidth
                && y >= previewTop && y < previewTop + previewHeight) {
            rotating = true;
            return true;
        }
        return false;
    }

    /**
     * Continues a stroke, or turns the preview by 0.8 for each unit of dx.
     */
    @Override public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        if (painting) { paint(x, y, button); return true; }
        if (rotating) { yaw += dx * 0.8; return true; }
        return super.m_7979_(x, y, button, dx, dy);
    }

    /**
     * updateBudget runs once at the end of a stroke rather than per painted cell, so blocks and
     * budgetError show the stroke's effect only after release.
     */
    @Override public boolean m_6348_(double x, double y, int button) {
        if (painting) updateBudget();
        rotating = false;
        painting = false;
        lastX = -1;
        return super.m_6348_(x, y, button);
    }

    /**
     * Over the palette, scrolling moves one page per event against the scroll sign, clamped to the
     * page range. Over the grid it moves the depth slice through the slider, so the slider's own
     * clamping and callback apply.
     */
    @Override public boolean m_6050_(double x, double y, double scroll) {
        if (tab == 0 && (paletteWidth > 0 || paletteOpen)
                && x < (paletteWidth > 0 ? 8 + paletteWidth : gridX + gridWidth)
                && y >= 120 && y < workBottom - 18) {
            palettePage = Math.max(0, Math.min(palettePages() - 1,
                    palettePage - (int) Math.signum(scroll)));
            return true;
        }
        if (inGrid(x, y)) { sliceSlider.select(slice + (int) Math.signum(scroll)); return true; }
        return super.m_6050_(x, y, scroll);
    }

    /**
     * Every key is swallowed while saving. A focused EditBox gets keys first, so shortcuts do not
     * fire while typing. With m_96637_() true, Z undoes or, when m_96638_() is also true, redoes;
     * Y redoes; S saves the current tab's content.
     */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (saving) return true;

        if (m_7222_() instanceof EditBox) return super.m_7933_(key, scan, mods);
        if (m_96637_() && key == GLFW.GLFW_KEY_Z) {
            history(!m_96638_());
            return true;
        }
        if (m_96637_() && key == GLFW.GLFW_KEY_Y) {
            history(false);
            return true;
        }
        if (m_96637_() && key == GLFW.GLFW_KEY_S) {
            if (tab == 1) saveAppearance();
            else save();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /**
     * Picks the fewest decimals that keep the value, then strips trailing zeros after a point.
     * Examples: 1.0 gives "1", 0.5 gives "0.5", and 0.25 formats as "0.250" and is trimmed to
     * "0.25". Integers such as "10" have no point, so the pattern leaves them alone.
     */
    private static String metres(double value) {
        return String.format(Locale.ROOT, value == Math.rint(value) ? "%.0f"
                : value * 10 == Math.rint(value * 10) ? "%.1f" : "%.3f", value)
                .replaceAll("(\\.[0-9]*?)0+$", "$1");
    }

    /**
     * Energy cost of the planned blueprint, or 0 when planning rejects the definition.
     */
    private int blueprintCost() {
        try {
            return ConstructBlueprint.plan(definition(), BlockPos.f_121853_, 0).cost();
        } catch (IllegalArgumentException invalid) {
            return 0;
        }
    }

    /**
     * Bounding box of the drawn cells in metres. Cell coordinates are read as three 4-bit fields,
     * and max holds one past the last cell, so the extents count whole cells. Example: x from 3 to
     * 5 gives max 6 and min 3, so 3 cells times the scale in metres.
     */
    private String dimensions() {
        if (cells.isEmpty()) return "Empty drawing";

        int[] min = {16, 16, 16}; int[] max = {0, 0, 0};
        for (int c : cells) {
            int[] v = {c & 15, (c >> 4) & 15, (c >> 8) & 15};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], v[i]);
                max[i] = Math.max(max[i], v[i] + 1); }
        }
        double unit = ConstructPattern.SCALES[scale];
        return metres((max[0] - min[0]) * unit) + " x " + metres((max[1] - min[1]) * unit)
                + " x " + metres((max[2] - min[2]) * unit) + " m";
    }

    /**
     * On tab 1 draws the live character preview and style labels; on tab 0 the construct preview,
     * properties, then either the circuit card or the grid, and the palette. The status line and
     * widgets follow on both tabs.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        MindNavigation.header(g, f_96543_, tab == 1 ? "APPEARANCE" : "CONSTRUCT WORKBENCH" + (dirty ? " *" : ""));
        int rgb = LanternPalette.energy(hue);
        if (tab == 1) {
            LocalPlayer player = f_96541_.f_91074_;
            float body = player.f_20883_;
            float oldBody = player.f_20884_;
            float head = player.f_20885_;
            float oldHead = player.f_20886_;
            float rot = player.m_146908_();
            float oldRot = player.f_19859_;
            float pitch = player.m_146909_();
            float oldPitch = player.f_19860_;
            // The player's facing values are overwritten only for this draw. The finally block
            // restores all eight, clears LanternClient.preview and ends the clipping, so a throw
            // during drawing cannot leave the player turned.
            g.m_280588_(right + 2, 70, right + panelWidth - 2, f_96544_ - 32 - 22);
            LanternClient.preview = new LanternClient.Preview(hue, glow, aura, costume);
            try {
                // facing is 180 + yaw, so yaw 0 draws the character at 180.
                float facing = 180 + yaw;
                player.f_20883_ = player.f_20885_ = player.f_20886_ = player.f_20884_ = facing;
                player.m_146922_(facing); player.f_19859_ = facing;
                player.m_146926_(0); player.f_19860_ = 0;
                InventoryScreen.m_280432_(g, right + panelWidth / 2, f_96544_ - 32 - 27,
                        Math.min((panelWidth - 12) / 2, (f_96544_ - 84 - 43) / 2),
                        new Quaternionf().rotateZ(3.1415927f), null, player);
            } finally {
                player.f_20883_ = body;
                player.f_20884_ = oldBody;
                player.f_20885_ = head;
                player.f_20886_ = oldHead;
                player.m_146922_(rot); player.f_19859_ = oldRot;
                player.m_146926_(pitch); player.f_19860_ = oldPitch;
                LanternClient.preview = null;
                g.m_280618_();
            }
            g.m_280056_(f_96547_, f_96547_.m_92834_("Corps light: "
                    + LanternPalette.label(LanternUi.style()), gridWidth - 8),
                    16, 56, LanternUi.text(), false);
            if (f_96544_ >= 300) g.m_280056_(f_96547_, "Ring / aura / tools / constructs",
                    16, f_96544_ - 63, LanternUi.muted(), false);
        } else {
        ConstructPreview.draw(g, right, previewTop, panelWidth, previewHeight,
                behavior == 3
                        ? List.of(ConstructPattern.encode(8, 0, 8)) : cells,
                behavior == 3 ? 3 : scale,
                rgb, yaw, behavior == 3 ? component : -1,
                behavior == 0 ? materials : Map.of());
        g.m_280509_(right - 2, propertiesY - 2, right + panelWidth + 2, workBottom,
                LanternUi.shade(0.035f));
        if (f_96544_ >= 300) g.m_280056_(f_96547_, "PROPERTIES", right, propertiesY, LanternUi.text(),
                false);
        String stats = cells.size() + " cells / " + blocks + " blocks";
        // Duration label: 2 min for an energy-cube placed shape, 10 min for every other draft.
        String duration = behavior == 0 && materials.isEmpty() ? "2 min" : "10 min";
        int statsY = propertiesY + (f_96544_ >= 300 ? 68 : 27);
        g.m_280056_(f_96547_, f_96547_.m_92834_(stats, panelWidth), right, statsY,
                LanternUi.muted(), false);
        if (f_96544_ >= 300) {
            g.m_280056_(f_96547_, f_96547_.m_92834_(duration + " / " + dimensions(),
                    panelWidth), right, statsY + 12, LanternUi.muted(), false);
            g.m_280056_(f_96547_, "PERSON 1.8 m", right, statsY + 24, LanternUi.muted(), false);
        }
        // Hovering the stats area shows one tooltip that joins the stats, duration and size, with
        // the blueprint cost added when materials exist.
        if (mx >= right && mx < right + panelWidth && my >= statsY && my < workBottom)
            tip(g, Component.m_237113_(stats + " / " + duration + " / "
                    + dimensions() + " / person 1.8 m"
                    + (materials.isEmpty() ? "" : " / " + blueprintCost() + " energy")), mx, my);
        if (behavior == 3
                && (paletteWidth > 0 || !paletteOpen)) {
            // The 16-pixel item icon is scaled to 36 pixels (factor 2.25). The help text shows at
            // most (f_96544_ - 276) / 10 lines: 20 when f_96544_ is 480, none below 286.
            int icon = 36;
            int px = gridX + gridWidth / 2 - icon / 2;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(px, 132.0f, 0.0f);
            g.m_280168_().m_85841_(icon / 16f, icon / 16f, 1.0f);
            g.m_280480_(new ItemStack(EnergyCircuits.item(component)), 0, 0);
            g.m_280168_().m_85849_();
            g.m_280137_(f_96547_, EnergyCircuits.name(component),
                    gridX + gridWidth / 2, 177, LanternUi.text());
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(
                            "Place one component, then connect more in the world. "
                                    + "Drawing cells are not used in Circuit mode."),
                    gridWidth - 14);
            for (int i = 0; i < Math.min(lines.size(), Math.max(0, (f_96544_ - 276) / 10)); i++)
                g.m_280649_(f_96547_, lines.get(i), gridX + 7, 195 + i * 10,
                        LanternUi.muted(), false);
        }
        if (behavior != 3
                && (paletteWidth > 0 || !paletteOpen)) {
        // Draws all 256 cells of the current slice in grid coordinates, converting each through
        // encoded() so the picture matches what a click would paint.
        for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) {
            int code = encoded(x, y);
            boolean fill = cells.contains(code);
            boolean ghost = false;
            // Empty cells show a ghost when another depth slice is filled at this position
            if (!fill) for (int occupied : cells) {
                // Reads each occupied cell's fields in the axis mapping encoded() uses for this
                // plane, including the flipped height, so a ghost lines up with the cell it stands
                // for.
                int ax = plane == 1 ? ((occupied >> 8) & 15) : (occupied & 15);
                int by = plane == 2 ? ((occupied >> 8) & 15) : (15 - ((occupied >> 4) & 15));
                if (ax == x && by == y) { ghost = true; break; }
            }
            int px = left + x * cellSize;
            int py = top + y * cellSize;
            int role = fill
                    ? roles.getOrDefault(code, ConstructRoles.NONE)
                    : 0;
            // Role colours: the pilot seat is brighter than other seats, emitters gold, rotors
            // white and wheels grey; plain cells use a shade, ghosts a fainter shade and empty
            // cells a dark fill.
            int color = fill ? switch (role) {
                case ConstructRoles.SEAT -> code == pilot
                        ? 0xFF65DDFF : 0xFF4FB2CF;
                case ConstructRoles.EMITTER -> 0xFFFFCF71;
                case ConstructRoles.ROTOR -> 0xFFE8ECF4;
                case ConstructRoles.WHEEL -> 0xFF8F9AA6;
                default -> LanternUi.shade(0.48f);
            } : ghost ? LanternUi.shade(0.18f) : 0xFF111B20;
            g.m_280509_(px, py, px + cellSize - 1, py + cellSize - 1, color);
            // Bevel highlight lines only when cells are at least 5 pixels across.
            if (fill && cellSize >= 5) {
                g.m_280656_(px + 1, px + cellSize - 3, py + 1, role == ConstructRoles.EMITTER
                        ? 0xFFFFF0B8
                        : role == ConstructRoles.SEAT ? 0xFFD4FFFF
                        : role != ConstructRoles.NONE ? 0xFFFFFFFF : LanternUi.accent());
                g.m_280315_(px + 1, py + 1, py + cellSize - 3, LanternUi.accent());
            }
            if (fill && behavior == 0 && !materials.isEmpty()) {
                int entry = materials.getOrDefault(
                        code, ConstructBlueprint.pack(code, 0, 0, Direction.UP));
                // Cells of 5 pixels or more show the material's item icon scaled to the cell;
                // smaller cells get a flat colour whose hue is material * 0.137 wrapped to 0..1,
                // so material 10 gives hue 0.37.
                if (cellSize >= 5) {
                    g.m_280168_().m_85836_();
                    g.m_280168_().m_252880_(px, py, 0.0f);
                    g.m_280168_().m_85841_((cellSize - 1) / 16f, (cellSize - 1) / 16f, 1.0f);
                    g.m_280480_(new ItemStack(EnergyCircuits.item(
                            ConstructBlueprint.material(entry))), 0, 0);
                    g.m_280168_().m_85849_();
                } else {
                    g.m_280509_(px, py, px + cellSize - 1, py + cellSize - 1,
                            0xFF000000 | Mth.m_14169_(
                                    (ConstructBlueprint.material(entry) * 0.137f) % 1f,
                                    0.6f, 0.9f));
                }
            }
            // Letters appear from 10 pixels up: P for the pilot seat, S for other seats, otherwise
            // the first letter of the role's name.
            if (fill && cellSize >= 10 && role != ConstructRoles.NONE)
                g.m_280056_(f_96547_, role == ConstructRoles.SEAT
                                ? (code == pilot ? "P" : "S")
                                : String.valueOf(ConstructRoles.NAMES[role].charAt(0)),
                        px + 2, py + 1, 0xFF10191C, false);
        }
        g.m_280637_(left - 1, top - 1, cellSize * 16 + 1, cellSize * 16 + 1, 0xFF475B50);
        // The tooltip shows the hovered cell's content, its grid column and row and the 1-based
        // depth.
        if (inGrid(mx, my))
            tip(g, Component.m_237113_(cellDescription(encoded((mx - left) / cellSize,
                    (my - top) / cellSize)) + " / cell " + ((mx - left) / cellSize)
                    + ", " + ((my - top) / cellSize) + " / depth " + (slice + 1)
                    + (behavior == 3
                    ? ". Shape is retained; Circuit places one "
                    + EnergyCircuits.name(component) + "."
                    : ". Middle-click picks this cell. Gold E = emitter; cyan S = seat.")), mx, my);
        }
        if (paletteWidth > 0 || paletteOpen) renderPalette(g, mx, my);
        }

        // A budget error replaces the status line on the workbench tab. When f_96544_ is under 300
        // on that tab the line is not drawn and is only shown as a tooltip over the strip just
        // above hotbarY.
        String line = !budgetError.isEmpty() && tab != 1 ? budgetError : status;
        if (tab == 1 || f_96544_ >= 300)
            g.m_280056_(f_96547_, f_96547_.m_92834_(line,
                            tab == 1 ? gridWidth - 8 : f_96543_ - 16), 8,
                    tab == 1 ? f_96544_ - 41
                            : hotbarY - 13, LanternUi.muted(), false);
        super.m_88315_(g, mx, my, partial);
        if (!line.isEmpty() && my >= hotbarY - 16 && my < hotbarY)
            tip(g, Component.m_237113_(line), mx, my);
    }

    /**
     * Wraps tooltip text to at most 260 pixels, or f_96543_ - 24 if that is narrower.
     */
    private void tip(GuiGraphics g, Component text, int x, int y) {
        g.m_280245_(f_96547_, f_96547_.m_92923_(text, Math.min(260, f_96543_ - 24)), x, y);
    }

    /**
     * Pulls palettePage back into range first, so a narrower search or new filter cannot leave an
     * empty page. Rows are 23 pixels from y 120; the row matching materialBrush (placed shapes) or
     * component (other behaviors) is highlighted.
     */
    private void renderPalette(GuiGraphics g, int mx, int my) {
        int px = paletteWidth > 0 ? 8 : gridX;
        int pw = paletteWidth > 0 ? paletteWidth : gridWidth;
        List<Integer> list = matches();
        palettePage = Math.min(palettePage, palettePages() - 1);
        for (int row = 0; row < paletteRows(); row++) {
            int idx = palettePage * paletteRows() + row;
            if (idx >= list.size()) break;

            int id = list.get(idx);
            int y = 120 + row * 23;
            g.m_280509_(px, y, px + pw, y + 21,
                    id == (behavior == 0 ? materialBrush : component)
                            ? LanternUi.shade(0.22f) : 0xFF121D21);
            g.m_280637_(px, y, pw, 21,
                    id == (behavior == 0 ? materialBrush : component)
                            ? LanternUi.accent() : 0xFF2B3B34);
            if (id >= 0) g.m_280480_(new ItemStack(EnergyCircuits.item(id)), px + 2, y + 2);
            else g.m_280056_(f_96547_, id == -1 ? "[]" : "*",
                    px + 4, y + 7, LanternUi.accent(), false);
            g.m_280056_(f_96547_, f_96547_.m_92834_(paletteName(id), pw - 24),
                    px + 22, y + 7, LanternUi.text(), false);
            if (mx >= px && mx < px + pw && my >= y && my < y + 21)
                tip(g, Component.m_237113_(paletteName(id) + (id < -1
                        ? " / starter shape; Undo restores the draft"
                        : id == -1 ? " / energy cube brush"
                        : " / native block or component / 1 m grid")), mx, my);
        }
        g.m_280137_(f_96547_, (palettePage + 1) + " / " + palettePages(),
                px + pw / 2, workBottom - 13, LanternUi.muted());
    }
}
