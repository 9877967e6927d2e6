/*
 * Shows a ring's Cognitive Back-up from a compound tag sent by the server, and rebuilds its
 * widgets across four pages (Talk, Snapshot, Look, Cargo) each time that tag or the page changes.
 * Server packets enter through the static open(), which either merges into the BackupScreen
 * already shown or creates a new one. The static expectOpen, tickOpen and pendingOpenRequest
 * methods track one outstanding open request with a five-second deadline. Instance requests go
 * through BackupNetwork one at a time: after 100 ticks without a reply the screen is marked timed
 * out, and Retry resends the stored id and arguments. Every 60 ticks while idle, the screen polls
 * for fresh state with action 6.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.client.ui.EntityPortrait;
import dev.lanterns.space.client.ui.PanelUi;
import dev.lanterns.space.client.ui.ReadingPane;
import dev.lanterns.space.client.ui.StatefulScreen;
import dev.lanterns.space.lantern.backup.BackupNetwork;
import dev.lanterns.space.lantern.backup.DigitalEcho;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class BackupScreen extends StatefulScreen {
    /**
     * These static fields describe the single open request awaiting a reply; they live outside any
     * instance because the request exists before a BackupScreen does.
     */
    private static long expectedOpen;
    private static Screen openSource;
    private static Object openLevel;
    private static boolean opening;
    private static long openDeadline;
    /**
     * Latest server state; open() replaces it and every layout and render method reads from it.
     */
    private CompoundTag data;
    private final Screen parent;
    private EditBox question;
    private final ReadingPane transcript = new ReadingPane(true);
    private final ReadingPane identity = new ReadingPane(false), notes = new ReadingPane(false), info = new ReadingPane(false);
    /**
     * page picks the tab (0 Talk, 1 Snapshot, 2 Look, 3 Cargo), ticks counts toward the 100-tick
     * timeout, polling counts toward the 60-tick refresh, and pendingAction holds the action code
     * in flight.
     */
    private int page, opacity = 72, tint = 25, ticks, polling, pendingAction;
    private long requestId;
    /**
     * These are captured when a request is sent, so retry() repeats the same target even if data
     * has changed since.
     */
    private java.util.UUID requestRing, requestRevision;
    private int requestEntity;
    private String argument = "", message = "";
    /**
     * While pending or timedOut is set, request() and canTalk() refuse new work; wide selects the
     * three-column Talk layout.
     */
    private boolean pending, timedOut, wide;
    private Button send;

    private BackupScreen(CompoundTag data, Screen parent) {
        // appearance() and populate() run before any layout, so the sliders and panes start with
        // the server's values.
        super(Component.m_237113_("Cognitive Back-up")); this.data = data.m_6426_(); this.parent = parent; appearance(); populate();
    }

    private void appearance() {
        // The sliders fall back to opacity 72 and tint 25 when Presentation lacks those keys.
        CompoundTag p = data.m_128469_("Presentation");
        opacity = p.m_128441_("Opacity") ? p.m_128451_("Opacity") : 72;
        tint = p.m_128441_("Tint") ? p.m_128451_("Tint") : 25;
    }

    /**
     * Merges a server reply into the open BackupScreen, or opens a new one when the tag asks to
     * open; a null tag is ignored.
     */
    public static void open(CompoundTag data) {
        if (data == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // An unsolicited open (Open set, no RequestId) is dropped while another screen is shown,
        // when there is no level or player, or when the player fails either state check.
        if (data.m_128471_("Open") && !data.m_128441_("RequestId")
                && (mc.f_91080_ != null || mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.f_91074_.m_5833_())) return;
        // A reply to an open request (action 0) is used only if its id matches the still-live
        // expected open; a refusal is reported through openingFeedback, falling back to a default
        // text when the Message is blank.
        if (data.m_128441_("RequestId") && data.m_128451_("Action") == 0) {
            if (data.m_128454_("RequestId") != pendingOpenRequest()) return;
            opening = false;
            if (!data.m_128471_("Open")) {
                openingFeedback(data.m_128461_("Message").isBlank() ? "The Cognitive Back-up menu could not open. Try again nearby." : data.m_128461_("Message"));
                return;
            }
            if (mc.f_91080_ instanceof BackupScreen existing) existing.message = "";
        }
        if (mc.f_91080_ instanceof BackupScreen s) {
            boolean same = s.ring().equals(data.m_128342_("Ring"));
            if (!same && !data.m_128471_("Open")) return;
            // When the server sends no context for the same ring, the new fields are laid over the
            // known tag; the per-reply keys are removed first, so a stale Result or
            // CloseConversation cannot linger.
            if (same && data.m_128471_("ContextUnavailable")) {
                // Keep the known context and overlay only the fields sent now
                CompoundTag known = s.data.m_6426_();
                for (String key : List.of("RequestId", "Action", "Result", "Message", "CloseConversation", "Open")) known.m_128473_(key);
                for (String key : data.m_128431_()) known.m_128365_(key, data.m_128423_(key).m_6426_());
                data = known;
            }
            // A missing Revision compares as null, so gaining or losing one also counts as a
            // change.
            boolean revision = !Objects.equals(s.revision(), data.m_128403_("Revision") ? data.m_128342_("Revision") : null);
            if (!same || revision) {
                // A new ring or revision discards the draft box (conversation() rebuilds it) and
                // the old message.
                s.question = null; s.transcript.latest(); s.message = "";
            }
            s.data = data.m_6426_();
            // This clears the pending state when the reply carries this screen's requestId, or
            // when the ring changed.
            if (!same || data.m_128441_("RequestId") && data.m_128454_("RequestId") == s.requestId) {
                s.pending = false; s.timedOut = false;
                s.message = s.pendingAction == 4 && data.m_128461_("Result").equals("success")
                        ? "Reply received." : data.m_128461_("Message");
                // A refused question puts its text back only if the box is still empty and the
                // context is unchanged, so a newer draft is not overwritten.
                if (same && !revision && s.pendingAction == 4 && data.m_128461_("Result").equals("refused") && s.question != null && s.question.m_94155_().isEmpty()) s.question.m_94144_(s.argument);
                if (data.m_128471_("CloseConversation")) { s.m_7379_(); return; }
            }
            // Slider values reload from the server only when nothing is in flight and the Look
            // page is hidden, so polling cannot overwrite unsaved slider edits.
            if (!s.pending && s.page != 2) s.appearance();
            s.populate(); s.m_7856_();
        } else if (data.m_128471_("Open"))
            mc.m_91152_(new BackupScreen(data, mc.f_91080_ instanceof MindScreen || mc.f_91080_ instanceof AbilityScreen ? mc.f_91080_ : null));
    }

    /**
     * Records the current screen and level; the open stays live only while both stay the same and
     * the player passes the state check. An id of 0 or less clears it.
     */
    public static void expectOpen(long id) {
        Minecraft mc = Minecraft.m_91087_();
        expectedOpen = id; openSource = mc.f_91080_; openLevel = mc.f_91073_;
        opening = id > 0; openDeadline = System.nanoTime() + 5_000_000_000L;
        if (opening) openingFeedback("Opening Cognitive Back-up...");
    }

    public static long pendingOpenRequest() {
        // tickOpen runs first, so an expired or cancelled open returns 0 and open() then ignores
        // the late reply.
        tickOpen(); return opening ? expectedOpen : 0L;
    }

    public static void changingScreen(Screen next) {
        // A switch to any screen other than the one shown at expectOpen time cancels the wait.
        if (opening && next != openSource) opening = false;
    }

    /**
     * Silently cancels the wait when the context changes; after the five-second deadline it also
     * tells the player to try again.
     */
    public static void tickOpen() {
        if (!opening) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_6084_() || mc.f_91073_ != openLevel || mc.f_91080_ != openSource) {
            opening = false; return;
        }
        if (System.nanoTime() >= openDeadline) {
            opening = false;
            openingFeedback("No reply while opening Cognitive Back-up. You can try opening it again.");
        }
    }

    /**
     * Sends the text to the visible Back-up, Mind or Ability screen; otherwise it goes to the
     * player as a message.
     */
    private static void openingFeedback(String text) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof BackupScreen screen) screen.message = text;
        else if (mc.f_91080_ instanceof MindScreen screen) screen.message(text);
        else if (mc.f_91080_ instanceof AbilityScreen) AbilityScreen.reply(text);
        else if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(text), true);
    }

    public static void response(String words) {}

    private UUID ring() { return data.m_128342_("Ring"); }
    /**
     * Returns null when Revision is absent, matching the comparison in open().
     */
    private UUID revision() { return data.m_128403_("Revision") ? data.m_128342_("Revision") : null; }

    private void request(int action) { request(action, ""); }
    /**
     * Ignored while a request is pending or timed out, which keeps at most one request in flight.
     * Ring, revision and entity are stored for retry(), and the rebuild disables the buttons.
     */
    private void request(int action, String value) {
        if (pending || timedOut) return;
        pendingAction = action; argument = value; requestRing = ring(); requestRevision = revision();
        requestEntity = data.m_128451_("Entity");
        pending = true; ticks = 0; message = "Sending request...";
        requestId = BackupNetwork.send(action, requestRing, requestEntity, value, requestRevision); m_7856_();
    }

    /**
     * Works only after a timeout, and passes the stored requestId and arguments rather than the
     * current tag.
     */
    private void retry() {
        if (!timedOut) return;
        pending = true; timedOut = false; ticks = 0; message = "Checking the same request...";
        BackupNetwork.retry(requestId, pendingAction, requestRing, requestEntity, argument, requestRevision); m_7856_();
    }

    /**
     * The box is cleared only if the sent text matches its draft, so the topic buttons leave a
     * typed question untouched.
     */
    private void ask(String words) {
        if (!canTalk() || words.isBlank()) return;
        boolean submittedDraft = question != null && question.m_94155_().strip().equals(words.strip());
        request(4, words.strip());
        if (submittedDraft) question.m_94144_("");
    }

    /**
     * Adds a styled button with the given enabled state; a blank hint makes the tooltip repeat the
     * label.
     */
    private Button button(int x, int y, int w, String text, PanelUi.Kind kind, boolean enabled, String hint, Runnable run) {
        Button button = m_142416_(PanelUi.button(x, y, w, 20, text, kind, run));
        button.f_93623_ = enabled;
        button.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint.isBlank() ? text : hint)));
        return button;
    }

    @Override
    protected void m_7856_() {
        // The focused widget and its label are noted before clearing, so focus can be restored
        // after the rebuild.
        GuiEventListener focus = m_7222_(); String label = focus instanceof AbstractWidget w ? w.m_6035_().getString() : "";
        // Wide layout needs at least 600 by 340.
        m_169413_(); m_7522_(null); wide = f_96543_ >= 600 && f_96544_ >= 340;
        MindNavigation.tabs(this, f_96543_, 3, widget -> m_142416_((Button) widget));
        String[] tabs = {"Talk", "Snapshot", "Look", "Cargo"};
        // Four tabs share the width minus margins and 4-pixel gaps; at width 428, tw is 100 and
        // the tabs start at 8, 112, 216 and 320.
        int tw = (f_96543_ - 28) / 4;
        for (int i = 0; i < 4; i++) {
            int pageIndex = i;
            button(8 + i * (tw + 4), 54, tw, tabs[i], page == i ? PanelUi.Kind.SELECTED : PanelUi.Kind.SECONDARY, true, tabs[i], () -> { page = pageIndex; populate(); m_7856_(); });
        }
        if (page == 0) conversation();
        else if (page == 2) look();
        else {
            // Snapshot and Cargo share the info pane plus the Inspect and Back buttons; the
            // inventory grid is drawn in render.
            info.bounds(8, 96, f_96543_ - 16, 32); m_142416_(info);
            if (page == 3) {
                button(8, f_96544_ - 78, (f_96543_ - 20) / 2, "Give me items", PanelUi.Kind.PRIMARY, canTalk() && data.m_128471_("CanDirect"), "Request actual cargo; captured equipment stays a visual record", () -> ask("give me items"));
                button(12 + (f_96543_ - 20) / 2, f_96544_ - 78, (f_96543_ - 20) / 2, "Task help", PanelUi.Kind.SECONDARY, canTalk(), "Ask about actual companion commands", () -> ask("help"));
            }
            button(8, f_96544_ - 52, (f_96543_ - 20) / 2, "Inspect", PanelUi.Kind.SECONDARY, !pending && !timedOut, "Refresh the server's snapshot and real cargo", () -> request(7));
            button(12 + (f_96543_ - 20) / 2, f_96544_ - 52, (f_96543_ - 20) / 2, "Back", PanelUi.Kind.SECONDARY, true, "Return to conversation", () -> { page = 0; m_7856_(); });
        }
        // The three bottom buttons split the width minus 24; at width 428, bw is 134.
        int bw = (f_96543_ - 24) / 3;
        if (page != 2) {
            // Replacing an existing copy goes through a confirmation; that screen switches back
            // here before request(1), so the request's rebuild lands on this screen.
            button(8, f_96544_ - 27, bw, data.m_128441_("Snapshot") ? "Replace copy" : "Create copy", PanelUi.Kind.SECONDARY, data.m_128471_("Editable") && !pending && !timedOut, "Capture a frozen copy on this ring", () -> {
                if (!data.m_128441_("Snapshot")) request(1);
                else f_96541_.m_91152_(new ConfirmScreen(ok -> {
                    f_96541_.m_91152_(this);
                    if (ok) request(1);
                }, Component.m_237113_("Replace this ring's backup?"), Component.m_237113_("The frozen snapshot and its conversations will be replaced with you as you are now. Actual collected cargo stays separate.")));
            });
            button(12 + bw, f_96544_ - 27, bw, "Summon", PanelUi.Kind.PRIMARY, data.m_128471_("Editable") && data.m_128441_("Snapshot") && !pending && !timedOut, "Summon this ring's captured Back-up on clear ground", () -> request(2));
            button(16 + bw * 2, f_96544_ - 27, bw, "Dismiss", PanelUi.Kind.SECONDARY, data.m_128471_("CanDismiss") && data.m_128441_("Snapshot") && !pending && !timedOut, "Dismiss this ring's Back-up", () -> request(3));
        }
        // Retry sits beside the message strip, which render narrows by 84 pixels while timed out.
        if (timedOut) button(f_96543_ - 80, 76, 72, "Retry", PanelUi.Kind.PRIMARY, true, "Check the same request without repeating a mutation", this::retry);
        // Restore focus to the same widget, or to one with the same label after rebuilding
        for (GuiEventListener child : m_6702_())
            if (child == focus || child instanceof AbstractWidget w1 && (!label.isBlank() && w1.m_6035_().getString().equals(label))) { m_7522_(child); break; }
    }

    /**
     * The server's CanTalk flag must be set and no request may be in flight or timed out.
     */
    private boolean canTalk() { return data.m_128471_("CanTalk") && !pending && !timedOut; }
    private void conversation() {
        // Side columns appear only in wide layout; at width 800, side is 168, right is 206, x is
        // 184 and the transcript width is 394.
        int side = wide ? Math.min(168, f_96543_ / 4) : 0, right = wide ? Math.min(206, f_96543_ / 3) : 0;
        int x = wide ? side + 16 : 8, w = wide ? f_96543_ - x - right - 16 : f_96543_ - 16;
        if (wide) {
            identity.bounds(8, 212, side, f_96544_ - 245); m_142416_(identity);
            notes.bounds(f_96543_ - right - 8, 96, right, f_96544_ - 129); m_142416_(notes);
        }
        transcript.bounds(x, 96, w, f_96544_ - 176); m_142416_(transcript);
        String[] words = {"help", "lets chat", "Goodbye"}, labels = {"Task help", "Let's chat", "Goodbye"};
        int tw = (w - 8) / 3;
        for (int i = 0; i < 3; i++) {
            int index = i;
            // Goodbye stays enabled when talking is not allowed but nothing is pending, and then
            // it just closes the screen instead of sending.
            button(x + i * (tw + 4), f_96544_ - 76, tw, labels[i], PanelUi.Kind.SECONDARY, canTalk() || i == 2 && !pending && !timedOut, i == 2 ? "Finish the conversation" : words[i], () -> {
                if (index == 2 && !data.m_128471_("CanTalk")) m_7379_(); else ask(words[index]);
            });
        }
        // The box is created once and reused across rebuilds so typed text survives; open() nulls
        // it when the ring or revision changes.
        if (question == null) {
            question = new EditBox(f_96547_, x, f_96544_ - 52, w - 56, 20, Component.m_237113_("Question for the Back-up"));
            question.m_94199_(256);
            // The box's text-change callback keeps Send enabled only for non-blank text while
            // talking is allowed.
            question.m_94151_(value -> { if (send != null) send.f_93623_ = canTalk() && !value.isBlank(); });
        }
        question.m_252865_(x); question.m_253211_(f_96544_ - 52); question.m_93674_(w - 56);
        question.m_257771_(Component.m_237113_(data.m_128471_("CanTalk") ? "Ask your Back-up..." : "Summon and approach your Back-up"));
        question.m_94186_(!pending && !timedOut);
        question.m_257544_(Tooltip.m_257550_(Component.m_237113_(data.m_128471_("CanTalk") ? "Enter sends. Ordinary in-game chat also works near the Back-up." : data.m_128461_("TalkReason"))));
        m_142416_(question);
        send = button(x + w - 52, f_96544_ - 52, 52, "Send", PanelUi.Kind.PRIMARY, canTalk() && !question.m_94155_().isBlank(), "Send to this ring's Back-up", () -> ask(question.m_94155_()));
    }

    private void look() {
        // The appearance controls need an editable tag with a snapshot; otherwise the info pane
        // explains who may change it.
        if (data.m_128471_("Editable") && data.m_128441_("Snapshot")) {
            // The sliders write straight into opacity and tint; nothing is sent until Apply.
            m_142416_(new WorkshopSlider(16, 104, f_96543_ - 32, 20, 100, opacity, value -> "Opacity  " + value + "%", value -> opacity = value));
            m_142416_(new WorkshopSlider(16, 132, f_96543_ - 32, 0, 100, tint, value -> "Ring tint  " + value + "%", value -> tint = value));
            int bw = (f_96543_ - 40) / 3;
            // The presets change only the local values and rebuild; Apply still has to send them.
            button(16, 160, bw, "Natural", PanelUi.Kind.SECONDARY, true, "Opaque, natural colours", () -> { opacity = 100; tint = 0; m_7856_(); });
            button(20 + bw, 160, bw, "Hologram", PanelUi.Kind.SECONDARY, true, "Translucent, ring-tinted projection", () -> { opacity = 50; tint = 55; m_7856_(); });
            // The value is sent as "opacity,tint", for example "50,55" after Hologram.
            button(24 + bw * 2, 160, bw, "Apply", PanelUi.Kind.PRIMARY, !pending && !timedOut, "Save projection appearance", () -> request(5, opacity + "," + tint));
            button(8, f_96544_ - 27, 80, "Back", PanelUi.Kind.SECONDARY, true, "Return to conversation", () -> { page = 0; m_7856_(); });
        } else {
            info.bounds(8, 96, f_96543_ - 16, f_96544_ - 130); m_142416_(info);
        }
    }

    /**
     * Rebuilds the text of all four panes from data; the constructor and open() call it after each
     * state change.
     */
    private void populate() {
        CompoundTag snap = data.m_128469_("Snapshot");
        String name = snap.m_128456_() ? "No copy stored" : snap.m_128461_("Name") + " / Cognitive Back-up";
        ArrayList<ReadingPane.Entry> history = new ArrayList<>();
        // Each transcript row becomes an entry keyed by its Id; rows with the Player flag show as
        // YOU, the rest under the copy's name.
        for (var tag : data.m_128437_("Transcript", 10)) {
            CompoundTag row = (CompoundTag) tag;
            history.add(new ReadingPane.Entry(Long.toString(row.m_128454_("Id")), row.m_128471_("Player") ? "YOU" : name, row.m_128461_("Text"), row.m_128471_("Player")));
        }
        // An empty transcript shows a hint, which depends on whether a snapshot exists.
        if (history.isEmpty()) history.add(ReadingPane.Entry.text("none", name, snap.m_128456_() ? "Create a copy, then summon it to talk. Memories and equipment are captured on the original ring." : "No exchange recorded in this session. Summon and approach the Back-up, then use a topic or type a question."));
        transcript.content(history);
        CompoundTag home = snap.m_128469_("Home");
        // HomeBed is stored as a long and turned back into a BlockPos for display.
        String location = home.m_128441_("HomeDimension") ? coords(BlockPos.m_122022_(home.m_128454_("HomeBed"))) + " in " + home.m_128461_("HomeDimension") : "No home learned in this snapshot";
        identity.content(List.of(ReadingPane.Entry.text("identity", name, snap.m_128456_() ? "No snapshot" : "Captured on day " + snap.m_128454_("Day")),
                ReadingPane.Entry.text("available", data.m_128471_("CanTalk") ? "AVAILABLE" : "UNAVAILABLE", data.m_128461_("TalkReason")),
                ReadingPane.Entry.text("task", "CURRENT TASK", data.m_128461_("Task")),
                ReadingPane.Entry.text("power", "POWER", data.m_128471_("WillSustained") ? "Sustained by character Will. Summoning still requires the original ring." : "Original ring")));
        notes.content(List.of(ReadingPane.Entry.text("home", "CAPTURED HOME", location),
                ReadingPane.Entry.text("map", "CAPTURED SURVEY", home.m_128441_("SurveyAt") ? home.m_128437_("Survey", 10).size() + " landmarks" + (home.m_128471_("Partial") ? " / partial" : "") : "No completed survey captured"),
                ReadingPane.Entry.text("frozen", "SNAPSHOT", "Captured memories and equipment remain frozen on this ring. Open Snapshot to inspect."),
                ReadingPane.Entry.text("cargo", "REAL CARGO", "Collected items are separate. Open Cargo to inspect or request a permitted transfer."),
                ReadingPane.Entry.text("chat", "IN-GAME CHAT", "Look toward the Back-up within 8 blocks, or address 'echo, ...' within 12 blocks. Short replies keep the conversation going.")));
        // The info pane's heading and text depend on the page, so a tab change must call
        // populate().
        info.content(List.of(ReadingPane.Entry.text("info", page == 3 ? "REAL CARGO / " + data.m_128461_("Task") : page == 2 ? "PROJECTION APPEARANCE" : name + " / FROZEN SNAPSHOT",
                page == 3 ? "Items actually collected by the Back-up. Only its carrier or bound Will sustainer may request delivery."
                        : page == 2 ? "The ring carrier can change a stored Back-up's appearance."
                        : "Captured equipment is a visual record. It cannot be taken or claimed as a reward.")));
    }

    @Override
    public void m_86600_() {
        // The screen closes when the player is missing or fails the state check.
        if (f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_()) { f_96541_.m_91152_(null); return; }
        if (question != null) question.m_94120_();
        if (send != null) send.f_93623_ = canTalk() && question != null && !question.m_94155_().isBlank();
        // Every 60 ticks, if idle, action 6 asks for fresh state using the current ring; the reply
        // arrives through open().
        if (++polling % 60 == 0 && !pending) BackupNetwork.send(6, ring(), data.m_128451_("Entity"), "", revision());
        // After 100 ticks pending, the request is marked timed out, which shows Retry and blocks
        // new requests.
        if (pending && ++ticks > 100) { pending = false; timedOut = true; message = "No reply yet. Retry checks this request safely."; m_7856_(); }
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Both Enter keys (257 main, 335 keypad) send only when the question box has focus on the
        // Talk page.
        if ((key == 257 || key == 335) && question != null && question.m_93696_() && page == 0) { ask(question.m_94155_()); return true; }
        return super.m_7933_(key, scan, mods);
    }
    /**
     * Closing returns to the parent, or to no screen when the parent is null.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mx, int my, float partial) {
        MindNavigation.header(graphics, f_96543_, "COGNITIVE BACK-UP / CONTACT", data.m_128471_("WillSustained") ? "RINGLESS SUPPORT" : null);
        super.m_88315_(graphics, mx, my, partial);
        // The portrait is drawn only if the entity with that id is a DigitalEcho whose UUID
        // matches SpeakerId and whose visual Revision matches this tag's; otherwise a placeholder
        // is shown.
        if (page == 0 && wide) {
            int w = Math.min(168, f_96543_ / 4);
            PanelUi.frame(graphics, 8, 96, w, 110);
            Entity entity = f_96541_.f_91073_ == null ? null : f_96541_.f_91073_.m_6815_(data.m_128451_("Entity"));
            if (entity instanceof DigitalEcho echo
                    && data.m_128403_("SpeakerId") && echo.m_20148_().equals(data.m_128342_("SpeakerId"))
                    && echo.visual().m_128403_("Revision") && Objects.equals(echo.visual().m_128342_("Revision"), revision()))
                EntityPortrait.draw(graphics, echo, 8, 96, w, 110);
            else graphics.m_280137_(f_96547_, "Projection not nearby", 8 + w / 2, 134, LanternUi.muted());
        }
        if (page == 1 || page == 3) inventory(graphics, mx, my);
        // The message strip sits at y 82; a refused Result colours it as danger, and hovering
        // shows the full text wrapped to at most 300 pixels.
        if (!message.isBlank()) {
            int y = 82;
            graphics.m_280509_(8, y - 2, f_96543_ - (timedOut ? 84 : 8), y + 10, 0xF0081118);
            graphics.m_280056_(f_96547_, PanelUi.fit(message, f_96543_ - (timedOut ? 98 : 20)), 10, y, data.m_128461_("Result").equals("refused") ? LanternUi.danger() : LanternUi.accent(), false);
            if (my >= y - 2 && my <= y + 10) graphics.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(message), Math.min(300, f_96543_ - 24)), mx, my);
        }
    }

    private void inventory(GuiGraphics graphics, int mx, int my) {
        HashMap<Integer, ItemStack> items = new HashMap<>();
        CompoundTag snap = data.m_128469_("Snapshot");
        // Snapshot slots are masked to 0-255 and keyed by their stored slot number, so armour and
        // offhand keep their own keys.
        if (page == 1) for (var tag : snap.m_128437_("Inventory", 10)) { CompoundTag entry = (CompoundTag) tag; items.put(entry.m_128445_("Slot") & 255, ItemStack.m_41712_(entry)); }
        else {
            // Cargo is read through a 9-slot container and keyed 0 to 8.
            SimpleContainer container = new SimpleContainer(9);
            container.m_7797_(data.m_128437_("Cargo", 10));
            for (int i = 0; i < 9; i++) items.put(i, container.m_8020_(i));
        }
        // Cell size is clamped to 11-24; at 428 by 300 on Snapshot, min(404/9, 116/5) gives 23.
        int size = Math.max(11, Math.min(24, Math.min((f_96543_ - 24) / 9, (f_96544_ - (page == 1 ? 184 : 218)) / (page == 1 ? 5 : 1))));
        int x = (f_96543_ - size * 9) / 2, y = 130; ItemStack hovered = ItemStack.f_41583_;
        // Snapshot shows 41 cells in rows of nine (five rows, the last holding five); Cargo shows
        // one row of nine.
        for (int i = 0; i < (page == 1 ? 41 : 9); i++) {
            // 36 main slots, then armour at 100-103 and the offhand at 150
            int slot = i < 36 ? i : i < 40 ? 100 + i - 36 : 150, sx = x + i % 9 * size, sy = y + i / 9 * size;
            graphics.m_280509_(sx, sy, sx + size - 1, sy + size - 1, LanternUi.shade(0.13f));
            if (page == 1 && slot == snap.m_128451_("Selected")) graphics.m_280637_(sx, sy, size - 1, size - 1, LanternUi.accent());
            ItemStack item = items.getOrDefault(slot, ItemStack.f_41583_);
            // The pose is restored in finally, so an error while drawing an item cannot leave the
            // pose stack unbalanced.
            graphics.m_280168_().m_85836_();
            try {
                graphics.m_280168_().m_252880_(sx + 1, sy + 1, 0); graphics.m_280168_().m_85841_((size - 2) / 16f, (size - 2) / 16f, 1f);
                graphics.m_280480_(item, 0, 0); graphics.m_280370_(f_96547_, item, 0, 0);
            } finally {
                graphics.m_280168_().m_85849_();
            }
            if (mx >= sx && mx < sx + size && my >= sy && my < sy + size) hovered = item;
        }
        // The tooltip is drawn after the loop, so it sits above every cell.
        if (!hovered.m_41619_()) graphics.m_280153_(f_96547_, hovered, mx, my);
    }

    /**
     * Formats a position as "x, y, z", for example "10, 64, -3".
     */
    private static String coords(BlockPos pos) { return pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_(); }
}
