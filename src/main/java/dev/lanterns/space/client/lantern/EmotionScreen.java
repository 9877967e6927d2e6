/*
 * Full-screen view of one player's emotion snapshot: a bar per Emotion showing the profile's score
 * out of 1000, followed by a wrapped list of history, candidacy, membership, the current contract
 * with per-deed progress, and journal lines. Buttons send "lantern ..." chat commands and rely on
 * a later snapshot to show changes. The draw method records the height of what it drew, and the
 * wheel handler uses it to clamp scrolling.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.emotion.CorpsQuest;
import dev.lanterns.space.lantern.emotion.Deed;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionNetwork;
import dev.lanterns.space.lantern.emotion.EmotionProfile;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EmotionScreen extends Screen {
    private final EmotionNetwork.Snapshot snapshot;
    private final EmotionProfile profile;
    private int scroll;
    /**
     * Height of everything drawn below the header on the last frame, set at the end of each draw
     * and read by the wheel handler.
     */
    private int contentHeight;

    public static void open(EmotionNetwork.Snapshot snapshot) {
        // Snapshots without a profile open nothing.
        if (snapshot.profile() != null)
            Minecraft.m_91087_().m_91152_(new EmotionScreen(snapshot));
    }

    private EmotionScreen(EmotionNetwork.Snapshot snapshot) {
        super(Component.m_237113_("Emotional spectrum / development"));
        this.snapshot = snapshot;
        this.profile = EmotionProfile.load(snapshot.profile());
    }

    @Override public boolean m_7043_() { return false; }

    private void command(String command) {
        // Silently does nothing when there is no local player.
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.f_108617_.m_246623_("lantern " + command);
    }

    @Override protected void m_7856_() {
        // Four equal buttons with 8 px outer margins and 4 px gaps, e.g. width 400 gives (400 -
        // 32) / 4 = 92 per button, at x 8, 104, 200 and 296.
        int width = (f_96543_ - 32) / 4;
        m_142416_(MindNavigation.button(8, f_96544_ - 27, width, 19,
            "Refresh", false, () -> command("emotions " + snapshot.player())));
        var start = m_142416_(MindNavigation.button(12 + width, f_96544_ - 27,
            width, 19, "Start quest", false, () -> command("quest start")));
        var claim = m_142416_(MindNavigation.button(16 + width * 2, f_96544_ - 27,
            width, 19, "Claim", false, () -> command("quest claim")));
        // Start and Claim send commands without a player argument, unlike Refresh, so they are
        // enabled only when the snapshot's player matches the local player.
        start.f_93623_ = claim.f_93623_ = f_96541_.f_91074_ != null
            && snapshot.player().equals(f_96541_.f_91074_.m_20148_());
        m_142416_(MindNavigation.button(20 + width * 3, f_96544_ - 27,
            width, 19, "Close", false, this::m_7379_));
    }

    @Override public boolean m_6050_(double h, double v, double amount) {
        // Each wheel step moves 22 px. Scroll stays between 0 and the content height minus the
        // visible area (screen height minus 75).
        scroll = Math.max(0, Math.min(Math.max(0, contentHeight - (f_96544_ - 75)), scroll - (int) amount * 22));
        return true;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xFF071811, 0xFF050C11);
        graphics.m_280056_(f_96547_, "SPECTRUM / DEVELOPMENT", 10, 10, LanternUi.text(), false);
        graphics.m_280056_(f_96547_, f_96547_.m_92834_(snapshot.name()
            + " / hidden server records", f_96543_ - 20), 10, 25, LanternUi.text(), false);
        graphics.m_280588_(8, 39, f_96543_ - 8, f_96544_ - 32);
        // Everything below the header shifts up by scroll and is clipped to the region set on the
        // line above.
        int y = 43 - scroll;
        for (var emotion : Emotion.values()) {
            int colour = LanternPalette.energy(emotion.style().defaultHue()) | 0xFF000000;
            graphics.m_280056_(f_96547_, emotion.style().name(), 12, y, colour, false);
            // Scores are out of 1000 and shown as percent, e.g. 735 gives "73.5%".
            var value = String.format(Locale.ROOT, "%.1f%%", profile.score(emotion) / 10.0);
            graphics.m_280056_(f_96547_, value, f_96543_ - 12 - f_96547_.m_92895_(value), y,
                LanternUi.text(), false);
            graphics.m_280509_(104, y + 1, f_96543_ - 58, y + 7, 0xFF19272A);
            // The fill ends at 104 + (width - 162) * score / 1000 with integer division, so a full
            // 1000 reaches width - 58, the track's end; width 400 and score 735 give 174 px.
            graphics.m_280509_(104, y + 1, 104 + (f_96543_ - 162) * profile.score(emotion) / 1000,
                y + 7, colour);
            y += 16;
        }
        var lines = new ArrayList<String>();
        lines.add("Ruthless history: " + profile.ruthlessness() + " / 1000; serious harms: " + profile.severeHarms());
        lines.add("Indigo intervention candidate: " + (profile.indigoCandidate() ? "yes" : "no"));
        lines.add("Selection candidates: " + (profile.candidates().isEmpty() ? "none yet" : String.join(", ", profile.candidates())));
        lines.add("Membership: " + (profile.corps().isEmpty() ? "unassigned" : profile.corps()) + " / completed contracts: " + profile.completed());
        var quest = CorpsQuest.forColor(profile.quest());
        if (quest != null) {
            lines.add("Contract: " + quest.title() + (profile.claimed() ? " / claimed" : profile.complete() ? " / ready to claim" : ""));
            // Deeds are listed in Deed order, and only those that are goals of this contract.
            for (var deed : Deed.values()) if (quest.goals().containsKey(deed))
                lines.add(deed.description + ": " + profile.progress(deed) + " / " + quest.goals().get(deed));
            if (quest.restraint()) lines.add("Harm to villagers/pets/animals or theft restarts this contract.");
        }
        lines.add("Development assignment: /lantern corps <colour>");
        lines.add("Ring recruitment is planned; this build records candidates and tests contracts.");
        lines.add("Recent activity:");
        lines.addAll(profile.journal());
        for (var line : lines) {
            // Each line is wrapped to the screen width less 24 px and advances y by 11 per wrapped
            // row.
            for (var wrapped : f_96547_.m_92923_(Component.m_237113_(line), f_96543_ - 24)) {
                graphics.m_280649_(f_96547_, wrapped, 12, y, LanternUi.text(), false);
                y += 11;
            }
        }
        // Undoes the starting offset 43 - scroll, leaving the drawn content height whatever the
        // scroll is.
        contentHeight = y + scroll - 43;
        graphics.m_280618_();
        super.m_88315_(graphics, mouseX, mouseY, partial);
    }
}
