/*
 * Shows a client-side corps journal and contact conversation, built entirely from one compound tag
 * snapshot that update replaces in full each time the server sends a newer one. Every action
 * funnels through request, which saves the action, argument and speaker token, marks the screen
 * pending and sends through CorpsNetwork. A later snapshot echoing the same RequestId ends the
 * wait; after more than 100 tick calls without one, the screen switches to a timed-out state that
 * offers retry. populate turns the snapshot into six reading panes, and the widget rebuild lays
 * them out for the journal or contact view, in wide or narrow form.
 */
package dev.lanterns.space.client.corps;

import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.client.AtlasScreen;
import dev.lanterns.space.client.lantern.LanternUi;
import dev.lanterns.space.client.ui.PanelUi;
import dev.lanterns.space.client.ui.ReadingPane;
import dev.lanterns.space.client.ui.StatefulScreen;
import dev.lanterns.space.corps.CorpsContent;
import dev.lanterns.space.corps.CorpsNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/** Corps journal and contact conversation screen. */
public final class CorpsScreen extends StatefulScreen {
    /**
     * Every pane, label and button state is read from this tag. It is swapped whole on each
     * update, never merged.
     */
    private CompoundTag data;
    private final Screen parent;
    /**
     * The panes outlive rebuilds: populate fills them and the rebuild only positions and re-adds
     * them, so their content persists when widgets are cleared.
     */
    private final ReadingPane details = new ReadingPane(false);
    private final ReadingPane records = new ReadingPane(false);
    private final ReadingPane standing = new ReadingPane(false);
    private final ReadingPane transcript = new ReadingPane(true);
    private final ReadingPane notes = new ReadingPane(false);
    private final ReadingPane identity = new ReadingPane(false);
    /**
     * page is 0 for assignments, 1 for records and 2 for standing; the atlas button never stores
     * 3. filter runs 0..3 for All, Available, In Progress and Completed. contactPane picks Talk,
     * Profile or Notes, but only on narrow layouts. ticks counts tick calls since the last send or
     * retry.
     */
    private int page, filter, contactPane, ticks;
    /**
     * pending and timedOut together block new requests, so at most one is outstanding.
     * compactDetail means a narrow journal shows the open assignment instead of the list. wide is
     * recomputed on every rebuild.
     */
    private boolean contact, compactDetail, pending, timedOut, wide;
    /**
     * action, argument and token record the last request, so retry can resend it unchanged and
     * update can put a refused chat line back.
     */
    private String message = "", action = "", argument = "", token = "";
    /**
     * Holds the id returned by CorpsNetwork.send and reused by retry. update compares it with the
     * snapshot's RequestId.
     */
    private long requestId;
    /**
     * Set by journalWidgets and reused by render for the empty-filter text, so they reflect the
     * most recent journal layout.
     */
    private int bodyTop, bodyBottom, detailX, detailWidth, listX, listWidth;
    /**
     * Survives rebuilds so a typed draft is kept. It stays null until the talk pane is first laid
     * out, and update nulls it when the speaker changes.
     */
    private EditBox question;
    /**
     * Replaced on every contact rebuild. The question box responder and the tick handler keep its
     * enabled state current.
     */
    private Button send;
    private final ItemStack assignmentIcon = new ItemStack(CorpsContent.LUMEN_HERB.get());

    /**
     * The first message depends on OpenConversation: a conversation header when it is set, the
     * server's Message otherwise. populate runs here so the panes already hold content before the
     * first layout.
     */
    public CorpsScreen(CompoundTag data, Screen parent) {
        super(Component.m_237113_("Corps journal"));
        this.data = data.m_6426_();
        this.parent = parent;
        contact = data.m_128471_("OpenConversation");
        message = contact ? "Conversation with " + data.m_128461_("NpcName") : data.m_128461_("Message");
        populate();
    }

    /**
     * Applies a fresh snapshot. Exactly one of three cases applies: the reply to our own request,
     * a plain open refresh, or a server-requested conversation.
     */
    public void update(CompoundTag next) {
        // Must be computed against the old snapshot before it is replaced.
        boolean speakerChanged = !data.m_128461_("SpeakerId").equals(next.m_128461_("SpeakerId"));
        data = next.m_6426_();
        // Dropping the box makes contactWidgets build a new, empty one, so a draft meant for the
        // previous speaker is not kept. Clearing pending and timedOut unblocks actions for the new
        // speaker.
        if (speakerChanged) { question = null; transcript.latest(); pending = false; timedOut = false; }
        // Only a snapshot carrying the id of the latest request counts as its reply. A snapshot
        // with a different id falls through to the other branches.
        if (data.m_128441_("RequestId") && data.m_128454_("RequestId") == requestId) {
            pending = false; timedOut = false;
            // A successful chat gets a fixed notice because the reply itself lands in the
            // transcript. Every other outcome shows the server's Message.
            message = action.equals("chat") && data.m_128461_("Result").equals("success") ? "Reply received." : data.m_128461_("Message");
            // A refused line was never delivered, so put it back into the empty input box
            // as long as the conversation is still with the same speaker.
            if (action.equals("chat") && data.m_128461_("Result").equals("refused")
                    && !speakerChanged && token.equals(data.m_128461_("SpeakerToken")) && question != null
                    && question.m_94155_().isEmpty()) question.m_94144_(argument);
            // Returns to the parent immediately, skipping populate and the rebuild.
            if (data.m_128471_("CloseConversation")) { m_7379_(); return; }
        } else if (data.m_128461_("Action").equals("open")) message = data.m_128461_("Message");
        else if (data.m_128471_("OpenConversation")) { contact = true; message = "Conversation with " + data.m_128461_("NpcName"); }
        populate();
        // The rebuild runs only once f_96541_ is set, the same reference used to switch screens.
        // Before that, an update only refreshes pane content.
        if (f_96541_ != null) m_7856_();
    }

    /**
     * Returns the current requestId. If a request is already pending or timed out, nothing is sent
     * and the earlier id comes back.
     */
    public long load() { request("open", ""); return requestId; }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }

    /**
     * Width is clamped to at least 24; for example, w = 10 yields a 24-wide button. Disabled
     * buttons are still added so their tooltip can explain why, and a blank hint falls back to the
     * label.
     */
    private Button button(int x, int y, int w, String text, PanelUi.Kind kind, boolean enabled, String hint, Runnable run) {
        Button b = m_142416_(PanelUi.button(x, y, Math.max(24, w), 20, text, kind, run));
        b.f_93623_ = enabled;
        b.m_257544_(Tooltip.m_257550_(Component.m_237113_(hint.isBlank() ? text : hint)));
        return b;
    }

    /**
     * Ignored while waiting or timed out. The speaker token is captured at send time so update can
     * tell whether a refused line still belongs to this conversation. ticks is reset to start a
     * fresh timeout window, and the rebuild disables the action buttons.
     */
    private void request(String name, String value) {
        if (pending || timedOut) return;
        action = name; argument = value; token = data.m_128461_("SpeakerToken");
        pending = true; ticks = 0; message = "Sending request...";
        requestId = CorpsNetwork.send(name, value, token); m_7856_();
    }

    /**
     * Reuses the saved requestId, action, argument and token rather than calling request, so no
     * new id is issued and a late reply to the original still matches in update.
     */
    private void retry() {
        if (!timedOut) return;
        timedOut = false; pending = true; ticks = 0; message = "Checking the same request...";
        CorpsNetwork.retry(requestId, action, argument, token); m_7856_();
    }

    /**
     * request applies the same pending and timedOut guard, so once this guard passes the send
     * always goes ahead.
     */
    private void ask(String words) {
        if (pending || timedOut || !data.m_128471_("CanTalk") || words.isBlank()) return;
        // The comparison is on stripped text, so a draft of "  hi " sent as "hi" counts as
        // submitted. Clicking a topic button leaves an unrelated draft in place.
        boolean submittedDraft = question != null && question.m_94155_().strip().equals(words.strip());
        request("chat", words.strip());
        // The draft is cleared once sent; update() restores it if the server refuses the line.
        if (submittedDraft) question.m_94144_("");
    }
    /**
     * Sends a SpaceNetwork message, then opens the atlas with this screen passed as its parent.
     */
    private void atlas() { SpaceNetwork.send(0, 0L); f_96541_.m_91152_(new AtlasScreen(this)); }
    /**
     * Any journal destination leaves the contact view.
     */
    private void destination(int next) { contact = false; page = next; m_7856_(); }

    /**
     * Buttons are recreated on every rebuild, so focus is matched by identity (which only the
     * persistent question box can satisfy) or by label. For example, a focused Send button is a
     * new object afterwards but is found again by its "Send" label.
     */
    @Override protected void m_7856_() {
        GuiEventListener oldFocus = m_7222_(); String focusedLabel = oldFocus instanceof AbstractWidget w ? w.m_6035_().getString() : "";
        m_169413_(); m_7522_(null);
        // Wide needs at least 600 by 340. A narrow body starts at 78 to leave rows for the
        // navigation or pane buttons, and bodyBottom leaves 58 pixels for the footer.
        wide = f_96543_ >= 600 && f_96544_ >= 340; bodyTop = wide ? 42 : 78; bodyBottom = f_96544_ - 58;
        button(f_96543_ - 52, 8, 44, "Close", PanelUi.Kind.SECONDARY, true, "Close and return", this::m_7379_);
        if (contact) contactWidgets(); else journalWidgets();
        // Retry is offered in every view while a request has timed out.
        if (timedOut)
            button(f_96543_ - 162, 8, 76, "Retry", PanelUi.Kind.PRIMARY, true,
                    "Retry this same request safely; an already processed request is not applied twice.", this::retry);
        // Restore focus to the same widget, or to one with the same label, after rebuilding.
        for (GuiEventListener child : m_6702_())
            if (child == oldFocus || (child instanceof AbstractWidget w && !focusedLabel.isBlank()
                    && w.m_6035_().getString().equals(focusedLabel))) { m_7522_(child); break; }
    }

    /**
     * Builds the journal: navigation, then either a single records or standing pane, or the
     * filtered assignment list with its detail and actions.
     */
    private void journalWidgets() {
        String[] names = {"Assignments", "Records", "Standing", "Atlas"};
        // A narrow layout fits four buttons in one row. At width 400, (400 - 28) / 4 = 93, so x
        // runs 8, 105, 202, 299 and the last button ends at 392.
        int navWidth = wide ? Math.min(116, f_96543_ / 6) : (f_96543_ - 28) / 4;
        for (int i = 0; i < 4; i++) {
            int next = i;
            // Wide navigation stacks vertically 26 pixels apart from bodyTop; narrow navigation
            // sits in one row at y 32.
            button(wide ? 8 : 8 + i * (navWidth + 4), wide ? bodyTop + i * 26 : 32, navWidth, names[i],
                    page == i ? PanelUi.Kind.SELECTED : PanelUi.Kind.SECONDARY, true, names[i], () -> {
                // The atlas opens its own screen instead of switching the journal page.
                if (next == 3) atlas(); else destination(next);
            });
        }
        if (wide) {
            // Placed at bodyTop + 116, just below the four stacked buttons, which take 4 × 26 =
            // 104 pixels.
            if (!data.m_128461_("SpeakerId").isBlank())
                button(8, bodyTop + 116, navWidth, "Contact", PanelUi.Kind.SECONDARY, true,
                        "Return to this contact; speaking still requires proximity.", () -> { contact = true; m_7856_(); });
            // Back is offered only when something opened this screen.
            if (parent != null)
                button(8, bodyBottom - 20, navWidth, "Back", PanelUi.Kind.SECONDARY, true, "Return to the previous menu", this::m_7379_);
        }
        // The wide list column is clamped between 164 and 218. At width 900, navWidth is 116,
        // listX 132, listWidth 218 (300 - 18 = 282, capped), detailX 358 and detailWidth 534.
        listX = wide ? navWidth + 16 : 8; listWidth = wide ? Math.max(164, Math.min(218, f_96543_ / 3 - 18)) : f_96543_ - 16;
        detailX = wide ? listX + listWidth + 8 : 8; detailWidth = wide ? f_96543_ - detailX - 8 : f_96543_ - 16;
        // Records and standing replace both the list and the detail with one pane stretching to
        // the right edge, and return before any filter buttons are made.
        if (page != 0) {
            ReadingPane pane = page == 1 ? records : standing;
            pane.bounds(listX, wide ? bodyTop : 60, f_96543_ - listX - 8, f_96544_ - (wide ? bodyTop : 60) - 60); m_142416_(pane);
            int y = f_96544_ - 28;
            button(listX, y, 86, "Assignments", PanelUi.Kind.SECONDARY, true, "Return to the assignment list", () -> destination(0));
            if (!data.m_128461_("SpeakerId").isBlank())
                button(listX + 92, y, 74, "Contact", PanelUi.Kind.SECONDARY, true, "Return to conversation", () -> { contact = true; m_7856_(); });
            return;
        }
        int filterY = wide ? bodyTop : 56;
        // In wide mode the filters form a 2×2 grid inside the list column; with listWidth 218 each
        // is 107 wide.
        int fw = (listWidth - 4) / 2;
        String[] filters = {"All", "Available", "In Progress", "Completed"};
        for (int i = 0; i < 4; i++) {
            int f = i; int w = wide ? fw : (f_96543_ - 28) / 4;
            button(wide ? listX + (i % 2) * (fw + 4) : 8 + i * (w + 4), wide ? filterY + (i / 2) * 24 : filterY, w,
                    filters[i], filter == i ? PanelUi.Kind.SELECTED : PanelUi.Kind.SECONDARY, true, "Show " + filters[i].toLowerCase(Locale.ROOT) + " assignments",
                    () -> { filter = f; compactDetail = false; details.start(); populate(); m_7856_(); });
        }
        // The card appears only when the single snapshot passes the filter, and on narrow screens
        // only while the list is showing.
        if (matchesFilter() && (wide || !compactDetail)) assignmentCard(listX, wide ? bodyTop + 54 : 82, listWidth);

        // On narrow screens the list takes the whole body until the player opens the assignment,
        // so the briefing, actions and Back button do not overlap.
        if (!wide && !compactDetail) {
            if (!wide) button(8, f_96544_ - 28, 68, "Back", PanelUi.Kind.SECONDARY, true, "Return to the previous view", () -> {
                // Back returns to the contact when a speaker is known, and otherwise closes the
                // screen.
                if (!data.m_128461_("SpeakerId").isBlank()) { contact = true; m_7856_(); } else m_7379_();
            });
            return;
        }

        // The bottom margin leaves room for the action rows above the footer at height - 27.
        // Active work has two rows at bottom + 5 and bottom + 29, so with 91 they land at height -
        // 86 and height - 62. Other states have one row, so 67 puts it at height - 62.
        int top = wide ? bodyTop : 82, bottom = f_96544_ - (data.m_128471_("Active") ? 91 : 67);
        details.bounds(detailX, top, detailWidth, bottom - top); m_142416_(details);
        // Sits just left of Close, which starts at width - 52.
        if (!wide) button(f_96543_ - 80, 8, 24, "<", PanelUi.Kind.SECONDARY, true, "Return to assignment list", () -> {
            compactDetail = false; m_7856_();
        });
        if (matchesFilter()) assignmentActions(detailX, bottom + 5, detailWidth);
    }

    /**
     * Available requires no active or reward-pending state and OfferInTicks equal to 0. In
     * Progress includes reward-pending work. Completed depends only on a positive Completed count,
     * whatever the current status.
     */
    private boolean matchesFilter() { return switch (filter) { case 1 -> !data.m_128471_("Active") && !data.m_128461_("Status").equals("REWARD_PENDING") && data.m_128454_("OfferInTicks") == 0L;
        case 2 -> data.m_128471_("Active") || data.m_128461_("Status").equals("REWARD_PENDING"); case 3 -> data.m_128451_("Completed") > 0; default -> true; }; }
    /**
     * The Completed filter overrides the status text. An unmatched status with OfferInTicks above
     * zero reads as Restocking.
     */
    private String status() { if (filter == 3) return "Completed / " + data.m_128451_("Completed") + " deliveries";
        return switch (data.m_128461_("Status")) { case "ACTIVE" -> "In progress"; case "REWARD_PENDING" -> "Rewards reserved"; default -> data.m_128454_("OfferInTicks") > 0L ? "Restocking" : "Available offer"; }; }
    /**
     * Draws a custom card instead of a plain button. Clicking sets compactDetail, which opens the
     * detail on narrow layouts.
     */
    private void assignmentCard(int x, int y, int w) {
        Button card = new Button(x, y, w, 78, Component.m_237113_(data.m_128461_("Title")), clicked -> { compactDetail = true; m_7856_(); }, supplier -> supplier.get()) {
            @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
                PanelUi.frame(g, m_252754_(), m_252907_(), f_93618_, f_93619_); g.m_280509_(m_252754_()+1,m_252907_()+5,m_252754_()+3,m_252907_()+f_93619_-5,LanternUi.accent());
                if (m_198029_()) g.m_280637_(m_252754_()+2,m_252907_()+2,f_93618_-4,f_93619_-4,LanternUi.accent());
                // Title lines start at +9 and advance by 11, so the third line's +31 exceeds the
                // +30 limit and at most two lines are drawn.
                g.m_280480_(assignmentIcon,m_252754_()+8,m_252907_()+10); int yy=m_252907_()+9;
                for (var line : CorpsScreen.this.f_96547_.m_92923_(Component.m_237113_(data.m_128461_("Title")), f_93618_-40)) {
                    if (yy > m_252907_()+30) break; g.m_280649_(CorpsScreen.this.f_96547_,line,m_252754_()+30,yy,LanternUi.text(),false); yy+=11; }
                g.m_280056_(CorpsScreen.this.f_96547_,PanelUi.fit(data.m_128461_("Destination")+" / Supply request",f_93618_-18),m_252754_()+9,m_252907_()+43,LanternUi.muted(),false);
                g.m_280056_(CorpsScreen.this.f_96547_,PanelUi.fit(status(),f_93618_-18),m_252754_()+9,m_252907_()+61,LanternUi.accent(),false); }
        };
        card.m_257544_(Tooltip.m_257550_(Component.m_237113_(data.m_128461_("Title") + ". Open briefing, objectives and actions.")));
        m_142416_(card);
    }

    /**
     * Chooses one action layout: records only for the Completed filter, Claim/Review for reserved
     * rewards, a 2×2 grid for active work, and Accept/Decline for an offer. Gated buttons also
     * need the matching server flag and show its reason as the tooltip.
     */
    private void assignmentActions(int x, int y, int w) {
        boolean enabled = !pending && !timedOut; int half = (w - 4) / 2;
        if (filter == 3) { button(x, y, w, "Open records", PanelUi.Kind.PRIMARY, true, "Read recorded delivery outcomes", () -> destination(1)); return; }
        if (data.m_128461_("Status").equals("REWARD_PENDING")) {
            // These lambdas read Instance and Definition from the snapshot at click time, not at
            // build time.
            button(x, y, half, "Claim", PanelUi.Kind.PRIMARY, enabled && data.m_128471_("CanClaim"), reason("CanClaim"), () -> request("claim",data.m_128461_("Instance")));
            button(x + half + 4, y, half, "Review", PanelUi.Kind.SECONDARY, enabled, "Refresh authoritative progress", () -> request("review","")); }
        else if (data.m_128471_("Active")) {
            // Abandon asks for confirmation before anything is sent.
            button(x, y, half, "Deliver", PanelUi.Kind.PRIMARY, enabled && data.m_128471_("CanDeliver"), reason("CanDeliver"), () -> request("deliver",data.m_128461_("Instance")));
            // The label and the request sent both follow the current Tracked flag.
            button(x + half + 4, y, half, data.m_128471_("Tracked") ? "Hide HUD" : "Track", PanelUi.Kind.SECONDARY, enabled, "Show or hide your current objective", () -> request(data.m_128471_("Tracked") ? "hide" : "track", ""));
            button(x, y + 24, half, "Review", PanelUi.Kind.SECONDARY, enabled, "Refresh authoritative progress", () -> request("review", ""));
            button(x + half + 4, y + 24, half, "Abandon", PanelUi.Kind.DESTRUCTIVE, enabled && data.m_128471_("CanAbandon"), "Review confirmation before ending this contract", this::abandon); }
        else { button(x, y, half, "Accept", PanelUi.Kind.PRIMARY, enabled && data.m_128471_("CanAccept"), reason("CanAccept"), () -> request("accept",data.m_128461_("Definition"))); button(x + half + 4, y, half, "Decline", PanelUi.Kind.SECONDARY, enabled, "Decline this optional offer without spending anything", () -> request("decline","")); }
        // The footer shares the height - 27 row used by the contact view's footer.
        int fy = f_96544_ - 27;
        // Non-growers get Review here only when no Review button was already placed above.
        if (data.m_128461_("Role").equals("grower")) button(x, fy, half, "Trade", PanelUi.Kind.PRIMARY, enabled && data.m_128471_("CanTrade"), reason("CanTrade"), () -> request("trade",""));
        else if (!data.m_128471_("Active") && !data.m_128461_("Status").equals("REWARD_PENDING")) button(x, fy, half, "Review", PanelUi.Kind.SECONDARY, enabled, "Refresh authoritative progress", () -> request("review",""));
        if (!data.m_128461_("SpeakerId").isBlank()) button(x + half + 4, fy, half, "Contact", PanelUi.Kind.SECONDARY, true, "Return to this contact", () -> { contact = true; m_7856_(); });
    }
    /**
     * A non-blank server-supplied "<field>Reason" wins. Otherwise a built-in text applies, and any
     * other field, CanTrade included, falls to the trade text. For example, reason("CanClaim")
     * with a blank CanClaimReason gives the inventory-room text.
     */
    private String reason(String field) { String supplied = data.m_128461_(field + "Reason"); if (!supplied.isBlank()) return supplied;
        return switch (field) { case "CanAccept" -> "Visit Veyra Tal on Oa with your earned Green Corps membership.";
            case "CanDeliver" -> "Bring the required herbs to Ilen Marr on Oa."; case "CanClaim" -> "Make inventory room and visit Ilen Marr to claim reserved rewards.";
            default -> "Exchange " + data.m_128461_("TradeOffer") + " with Pela Moss."; }; }
    private void abandon() {
        // A destructive action asks for an explicit decision first.
        String instance = data.m_128461_("Instance");
        // The callback switches back to this screen first, so the request's rebuild happens on the
        // visible screen. Declining only returns.
        f_96541_.m_91152_(new ConfirmScreen(ok -> { f_96541_.m_91152_(this); if (ok) request("abandon", instance); },
                Component.m_237113_("Abandon this assignment?"),
                Component.m_237113_("This ends the current contract without its completion reward. Your history and ordinary inventory remain.")));
    }

    /**
     * A wide layout has three columns: identity on the left, the transcript and input in the
     * middle, notes on the right. At width 800 that gives left 164, right 266, cx 180 and cw 338.
     * A narrow layout shows one pane at a time through the Talk, Profile and Notes tabs.
     */
    private void contactWidgets() {
        int left = wide ? Math.min(164, f_96543_ / 4) : 0, right = wide ? Math.max(186, f_96543_ / 3) : 0;
        int cx = wide ? left + 16 : 8, cw = wide ? f_96543_ - cx - right - 16 : f_96543_ - 16;
        // The input sits 52 pixels above the bottom and the topic row 24 above it, leaving the
        // footer at height - 27 clear.
        int inputY = f_96544_ - 52, topicsY = inputY - 24;
        if (!wide) { String[] panes = {"Talk", "Profile", "Notes"};
            for (int i = 0; i < 3; i++) { int p = i; button(8 + i * ((f_96543_ - 24) / 3 + 4), 50, (f_96543_ - 24) / 3, panes[i], contactPane == i ? PanelUi.Kind.SELECTED : PanelUi.Kind.SECONDARY, true, panes[i], () -> { contactPane = p; m_7856_(); }); }
        }
        // In wide mode identity starts at bodyTop + 112, just under the 106-pixel portrait frame
        // drawn by render.
        if (wide || contactPane == 1) { int ix = 8, iw = wide ? left : f_96543_ - 16, iy = wide ? bodyTop + 112 : 78, ih = (wide ? f_96544_ - 58 : f_96544_ - 58) - iy; identity.bounds(ix, iy, iw, ih); m_142416_(identity); }
        if (wide || contactPane == 2) { int nx = wide ? f_96543_ - right - 8 : 8, ny = wide ? bodyTop : 78; notes.bounds(nx, ny, wide ? right : f_96543_ - 16, f_96544_ - 58 - ny); m_142416_(notes); }
        if (wide || contactPane == 0) {
            transcript.bounds(cx, wide ? bodyTop : 78, cw, topicsY - (wide ? bodyTop : 78) - 5); m_142416_(transcript);
            // At most three topic buttons share the width with 4-pixel gaps; cw 338 and three
            // topics give (338 - 8) / 3 = 110 each. Math.max avoids dividing by zero when there
            // are no topics, and then the loop makes no buttons.
            ListTag topics = data.m_128437_("Questions", 8); int count = Math.min(3, topics.size()); int tw = (cw - 4 * Math.max(0, count - 1)) / Math.max(1, count);
            // The button shows a short label but sends the full question, which also serves as the
            // tooltip.
            for (int i = 0; i < count; i++) { String value = topics.m_128778_(i); button(cx + i * (tw + 4), topicsY, tw, topicLabel(value), PanelUi.Kind.SECONDARY, data.m_128471_("CanTalk") && !pending && !timedOut, value, () -> ask(value)); }
            if (question == null) {
                // The box is kept across rebuilds so an unsent line survives; update() drops it
                // when the speaker changes.
                question = new EditBox(f_96547_, cx, inputY, cw - 56, 20, Component.m_237113_("Question for " + data.m_128461_("NpcName"))); question.m_94199_(256);
                // The send null check covers the window before send is assigned further down.
                question.m_94151_(text -> { if (send != null) send.f_93623_ = canSend(); });
            }
            // Position and width are reapplied on every rebuild because the box persists while the
            // layout may change. Editing is allowed only while no request is outstanding.
            question.m_252865_(cx); question.m_253211_(inputY); question.m_93674_(cw - 56); question.m_257771_(Component.m_237113_(data.m_128471_("CanTalk") ? "Ask a question..." : "Move closer to speak")); question.m_94186_(!pending && !timedOut);
            question.m_257544_(Tooltip.m_257550_(Component.m_237113_(data.m_128471_("CanTalk") ? "Enter sends. Your draft stays here during refreshes." : data.m_128461_("TalkReason")))); m_142416_(question);
            // The text is read when clicked, so the current draft is sent.
            send = button(cx + cw - 52, inputY, 52, "Send", PanelUi.Kind.PRIMARY, canSend(), "Send to " + data.m_128461_("NpcName"), () -> ask(question.m_94155_()));
        }
        // Four equal footer buttons with 4-pixel gaps starting at x 8.
        int bw = (f_96543_ - 28) / 4;
        // Setting compactDetail opens the assignment detail directly, even on narrow screens,
        // whereas Back lands on the list.
        button(8, f_96544_ - 27, bw, "Assignments", PanelUi.Kind.SECONDARY, true, "Open this assignment's briefing and actions", () -> { compactDetail = true; destination(0); });
        button(12 + bw, f_96544_ - 27, bw, "Records", PanelUi.Kind.SECONDARY, true, "Open your recorded outcomes", () -> destination(1));
        button(16 + 2 * bw, f_96544_ - 27, bw, "Back", PanelUi.Kind.SECONDARY, true, "Return to journal", () -> destination(0));
        // Goodbye is sent as an ordinary chat line when talking is allowed; otherwise the button
        // only closes the screen.
        button(20 + 3 * bw, f_96544_ - 27, bw, "Goodbye", PanelUi.Kind.SECONDARY, !pending && !timedOut, "Finish this conversation", () -> { if (data.m_128471_("CanTalk")) ask("Goodbye"); else m_7379_(); });
    }
    /**
     * Checked at rebuild, on every text change and on every tick, so Send follows typing, range
     * and request state.
     */
    private boolean canSend() { return question != null && !question.m_94155_().isBlank() && data.m_128471_("CanTalk") && !pending && !timedOut; }
    /**
     * Only known question texts get short labels; anything else is shown verbatim.
     */
    private String topicLabel(String value) { return switch (value) { case "What is the assignment?" -> "Assignment"; case "Where is Aster Vale?" -> "Aster Vale";
        case "Who can join?" -> "Membership"; case "Who lives here?" -> "Residents"; case "What is this place?" -> "This place"; case "How do I get to Oa?" -> "Route to Oa"; case "What's in the cargo?" -> "Cargo";
        case "Can I take something?" -> "Taking goods"; case "What is a Korrun?" -> "Korrun"; case "What's near here?" -> "Nearby"; case "Is it day or night here?" -> "Time of day";
        case "Where is the landing pad?" -> "Landing pad"; case "What do you see in the sky?" -> "The sky"; case "Where is the black hole?" -> "Black hole"; case "What colour is my ring?" -> "My ring"; default -> value; }; }

    /**
     * Fills all six panes from the snapshot regardless of the current view, so switching views
     * only needs a rebuild. It runs at construction, on every update that does not close, and on
     * filter changes.
     */
    private void populate() {
        List<ReadingPane.Entry> d = new ArrayList<>();
        // Exactly one detail variant applies: a filter miss, a completed-deliveries summary, or
        // the full briefing.
        if (!matchesFilter()) d.add(ReadingPane.Entry.text("empty", "No matching assignments", "There are no assignments in this filter. Choose All to review the relief request."));
        else if (filter == 3) d.add(ReadingPane.Entry.text("completed", "Relief delivery record", data.m_128451_("Completed") + " completed deliveries. Open Records to read your actual outcomes."));
        else { d.add(ReadingPane.Entry.text("title", data.m_128461_("Title"), "SUPPLY REQUEST / " + status()));
            d.add(ReadingPane.Entry.text("briefing", "BRIEFING", data.m_128461_("Briefing")));
            // Held and required counts are appended only while the assignment is active.
            d.add(ReadingPane.Entry.text("objective", "OBJECTIVE", data.m_128461_("Objective") + (data.m_128471_("Active") ? "\nHerbs held: " + data.m_128451_("Held") + " / " + data.m_128451_("Required") : "")));
            d.add(ReadingPane.Entry.text("destination", "DESTINATION", data.m_128461_("Destination"))); d.add(ReadingPane.Entry.text("requirements", "REQUIREMENTS", data.m_128461_("Requirements"))); d.add(ReadingPane.Entry.text("risk", "RISK", data.m_128461_("Risk")));
            // Open offers list both first and repeat rewards; accepted or reserved work shows the
            // single promised reward.
            if (!data.m_128471_("Active") && !data.m_128461_("Status").equals("REWARD_PENDING")) { d.add(ReadingPane.Entry.text("first", "FIRST COMPLETION", data.m_128461_("FirstRewards"))); d.add(ReadingPane.Entry.text("repeat", "REPEAT COMPLETION", data.m_128461_("RepeatRewards"))); }
            else d.add(ReadingPane.Entry.text("rewards", "ACCEPTED REWARD PROMISE", data.m_128461_("Rewards")));
            // The detail pane also repeats what to do next.
            d.add(ReadingPane.Entry.text("action", "NEXT STEP", reason(data.m_128471_("Active") ? "CanDeliver" : data.m_128461_("Status").equals("REWARD_PENDING") ? "CanClaim" : "CanAccept")));
            // Growers also get their exchange offer with its gating reason.
            if (data.m_128461_("Role").equals("grower")) d.add(ReadingPane.Entry.text("trade", "GROWER EXCHANGE", data.m_128461_("TradeOffer") + ". " + reason("CanTrade"))); }
        details.content(d);
        // Only the first record carries the section heading. The notes pane treats entry 0 as the
        // latest personal record.
        List<ReadingPane.Entry> r = new ArrayList<>(); ListTag events = data.m_128437_("Records", 8);
        if (events.isEmpty()) r.add(ReadingPane.Entry.text("none", "MISSION RECORDS", "No assignment events yet. Accepted work, deliveries and outcomes appear here as they happen."));
        for (int i = 0; i < events.size(); i++) r.add(ReadingPane.Entry.text("r" + i, i == 0 ? "MISSION RECORDS" : "", events.m_128778_(i)));
        records.content(r);
        // A fixed set of five entries; only the numbers and the membership text vary.
        standing.content(List.of(
                ReadingPane.Entry.text("member", "GREEN CORPS", data.m_128471_("Member") ? "Earned membership" : "Not recruited. A ring's colour does not grant membership."),
                ReadingPane.Entry.text("standing", "CORPS STANDING / " + data.m_128451_("Standing"), "Your service record. Standing cannot be spent."),
                ReadingPane.Entry.text("requisition", "REQUISITION / " + data.m_128451_("Requisition"), "Banked supply balance. Requisition services are not available yet."),
                ReadingPane.Entry.text("trust", "OA RELIEF TRUST / " + data.m_128451_("LocalTrust"), "Local relief outcomes. This is separate from standing and is not individual NPC trust."),
                ReadingPane.Entry.text("ownership", "YOUR RECORD", "Membership and rewards belong to your account. Borrowing or recolouring a ring does not transfer them.")));
        List<ReadingPane.Entry> t = new ArrayList<>();
        // Each transcript element is cast to a compound tag. Its Id becomes the entry key, and the
        // Player flag picks the "YOU" speaker label and is passed as the entry's fourth argument.
        for (Tag tag : data.m_128437_("Transcript", 10)) { CompoundTag line = (CompoundTag) tag;
            t.add(new ReadingPane.Entry(Long.toString(line.m_128454_("Id")), line.m_128471_("Player") ? "YOU" : data.m_128461_("NpcName"), line.m_128461_("Text"), line.m_128471_("Player"))); }
        // Without the placeholder, an empty session would leave the pane blank.
        if (t.isEmpty()) t.add(ReadingPane.Entry.text("empty", "CONVERSATION", "No exchange recorded with this person in this session."));
        transcript.content(t);
        List<ReadingPane.Entry> who = new ArrayList<>(); who.add(ReadingPane.Entry.text("name", data.m_128461_("NpcName"), data.m_128461_("RoleLabel")));
        // The species entry appears only when the snapshot names one.
        if (!data.m_128461_("Species").isBlank()) who.add(ReadingPane.Entry.text("species", data.m_128461_("Species").toUpperCase(Locale.ROOT), data.m_128461_("SpeciesNote")));
        who.add(ReadingPane.Entry.text("location", "LOCATION", data.m_128461_("Location"))); who.add(ReadingPane.Entry.text("available", data.m_128471_("CanTalk") ? "AVAILABLE" : "UNAVAILABLE", data.m_128471_("CanTalk") ? "Nearby conversation" : data.m_128461_("TalkReason"))); identity.content(who);
        // Notes come in two exclusive variants: the resident variant returns early, and the other
        // describes the relief request.
        List<ReadingPane.Entry> n = new ArrayList<>();
        // Residents are not Corps contacts, so they get their own notes instead of the relief request.
        if (data.m_128461_("ContactKind").equals("resident")) {
            n.add(ReadingPane.Entry.text("resident", "MERIDIAN CROSSING", "An independent waystation. Residents answer only from what they can see or keep themselves, and point you to whoever knows the rest."));
            if (!data.m_128461_("Homeworld").isBlank())
                n.add(ReadingPane.Entry.text("home", "HOMEWORLD", "From " + data.m_128461_("Homeworld") + "."));
            if (!data.m_128471_("CanTalk")) n.add(ReadingPane.Entry.text("range", "CONVERSATION PAUSED", data.m_128461_("TalkReason")));
            ListTag asks = data.m_128437_("Questions", 8); List<String> list = new ArrayList<>();
            for (int i = 0; i < asks.size(); i++) list.add(asks.m_128778_(i));
            // Lists every question, unlike the topic buttons, which stop at three.
            n.add(ReadingPane.Entry.text("hint", "THEY CAN TELL YOU ABOUT", String.join("\n", list)));
            notes.content(n); return;
        }
        // The objective text points to the briefing while the offer can be accepted, and otherwise
        // shows the server's Objective.
        n.add(ReadingPane.Entry.text("topic", "RELIEF REQUEST", data.m_128461_("Title"))); n.add(ReadingPane.Entry.text("next", "CURRENT OBJECTIVE", data.m_128471_("CanAccept") ? "Read the briefing in Assignments, then choose whether to accept this optional request." : data.m_128461_("Objective")));
        if (data.m_128461_("Role").equals("medic")) n.add(ReadingPane.Entry.text("delivery", "DELIVERY", data.m_128451_("Held") + " / " + data.m_128451_("Required") + " lumen herb held. " + reason("CanDeliver")));
        if (data.m_128461_("Role").equals("grower")) n.add(ReadingPane.Entry.text("trade", "GROWER EXCHANGE", data.m_128461_("TradeOffer")));
        // Shown only when records exist, because entry 0 is read directly.
        if (!events.isEmpty()) n.add(ReadingPane.Entry.text("record", "LATEST PERSONAL RECORD", events.m_128778_(0)));
        if (!data.m_128471_("CanTalk")) n.add(ReadingPane.Entry.text("range", "CONVERSATION PAUSED", data.m_128461_("TalkReason")));
        ListTag topics = data.m_128437_("Questions", 8); List<String> questions = new ArrayList<>(); for (int i = 0; i < topics.size(); i++) questions.add(topics.m_128778_(i));
        n.add(ReadingPane.Entry.text("hint", "FOLLOW-UP QUESTIONS", String.join("\n", questions))); notes.content(n);
    }

    /**
     * Runs on each tick. It keeps the question box and Send state current, then clears the screen
     * with null when the client has no player or the player fails m_6084_.
     */
    @Override public void m_86600_() {
        if (question != null) question.m_94120_();
        if (send != null) send.f_93623_ = canSend();
        if (f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_()) { f_96541_.m_91152_(null); return; }
        // ticks advances only while pending, so the 101st call after a send or retry flips to
        // timed out. The rebuild then adds Retry and disables the actions.
        if (pending && ++ticks > 100) { pending = false; timedOut = true; message = "No reply yet. Retry checks the same request safely."; m_7856_(); }
    }
    @Override public boolean m_7933_(int key, int scan, int modifiers) {
        // Enter (257) or keypad Enter (335) sends the draft, but only when the talk pane is
        // showing and the box has focus.
        if (contact && (wide || contactPane == 0) && question != null && question.m_93696_() && (key == 257 || key == 335)) { ask(question.m_94155_()); return true; }
        // On narrow screens Escape first returns from the open assignment to the list.
        if (key == 256 && !contact && !wide && compactDetail && page == 0) { compactDetail = false; m_7856_(); return true; }
        // Every other key keeps the default handling.
        return super.m_7933_(key, scan, modifiers);
    }

    /**
     * Draws in layers: background, header, narrow contact subtitle, empty-filter text and portrait
     * go beneath the widgets, and the status message goes on top.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280024_(0, 0, f_96543_, f_96544_, LanternUi.shade(0.04F), 0xFF050B11);
        g.m_280056_(f_96547_, PanelUi.fit(contact ? (data.m_128461_("Location").isBlank() ? "CORPS" : data.m_128461_("Location").toUpperCase(Locale.ROOT)) + " / CONTACT" : "OA / CORPS JOURNAL", f_96543_ - 78), 10, 12, LanternUi.text(), false);
        if (contact && !wide) g.m_280056_(f_96547_, PanelUi.fit(data.m_128461_("NpcName") + " / " + data.m_128461_("RoleLabel"), f_96543_ - 20), 10, 34, LanternUi.accent(), false);
        // Drawn only when the list view is showing and nothing matches, which is exactly when
        // journalWidgets leaves the card out.
        if (!contact && page == 0 && !matchesFilter() && !compactDetail) { int y = wide ? bodyTop + 62 : 88; for (var line : f_96547_.m_92923_(Component.m_237113_("No matching assignments. Choose All to review the relief request."), listWidth - 12)) { g.m_280649_(f_96547_,line,listX+6,y,LanternUi.muted(),false); y += 11; } }
        if (contact && wide) portrait(g);
        super.m_88315_(g, mx, my, partial);
        // The message is drawn in the danger colour when the snapshot's Result is refused.
        // Hovering within its row from x 8 shows the full message wrapped to min(300, width - 24).
        if (!message.isBlank()) { int y = contact ? 25 : f_96544_ - 39; g.m_280056_(f_96547_, PanelUi.fit(message, f_96543_ - (timedOut ? 110 : 20)), 10, y, data.m_128461_("Result").equals("refused") ? LanternUi.danger() : LanternUi.accent(), false); if (mx >= 8 && my >= y - 1 && my <= y + 10) g.m_280245_(f_96547_, f_96547_.m_92923_(Component.m_237113_(message), Math.min(300, f_96543_ - 24)), mx, my); }
    }
    private void portrait(GuiGraphics g) {
        // The frame is drawn even with no level loaded, so the layout stays stable.
        int w = Math.min(164, f_96543_ / 4); PanelUi.frame(g,8,bodyTop,w,106); if (f_96541_.f_91073_ == null) return;
        // The entity found by numeric id must also have the expected UUID string. Otherwise a
        // different entity that took the id would be drawn as the contact.
        Entity entity = f_96541_.f_91073_.m_6815_(data.m_128451_("SpeakerEntityId")); if (!(entity instanceof LivingEntity living) || !entity.m_20148_().toString().equals(data.m_128461_("SpeakerId"))) { g.m_280137_(f_96547_,"Contact unavailable",8+w/2,bodyTop + 48,LanternUi.muted()); return; }
        // Larger entities are drawn smaller. Height 1.8 gives 81.9 / 1.95 = 42, while height 3.0
        // gives 81.9 / 3.15 = 26. The current rotations are saved first for restoring afterwards.
        float body = living.f_20883_, head = living.f_20885_, yaw = living.m_146908_(), pitch = living.m_146909_(); int scale = (int) (81.9F / Math.max(1.95F, living.m_20206_() + 0.15F));
        // The region set here is released in the finally block below.
        g.m_280588_(12,bodyTop+4,w+4,bodyTop+102);
        // Rotations are overwritten to a fixed pose only for this draw. The finally block puts the
        // live entity's values back even if drawing throws.
        try { living.f_20885_ = 180F; living.f_20883_ = 180F; living.m_146922_(180F); living.m_146926_(0F); InventoryScreen.m_280432_(g,8+w/2,bodyTop + 98,scale,new Quaternionf().rotateZ((float)Math.PI),null,living); }
        finally { living.f_20883_ = body; living.f_20885_ = head; living.m_146922_(yaw); living.m_146926_(pitch); g.m_280618_(); }
    }
}
