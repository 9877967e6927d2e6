/*
 * Runs the client side of the dream sequence, driven by the phase, token and colour the server
 * sends in status(). The client tick and GUI-render handlers then react to that phase: they lock
 * movement, switch the camera, black out or hide the GUI, show hint text, and open or close the
 * Question screen. Camera perspective and the hide-GUI option are saved when first changed and put
 * back when the phase ends, when play stops, or when the player leaves the DREAM dimension.
 * Answers are sent through answer(), which tags them with the current token and phase.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.recruitment.RecruitmentNetwork;
import dev.lanterns.space.lantern.recruitment.WillRecruitment;

import java.util.UUID;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side dream presentation and input suspension. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class WillDreamClient {
    /**
     * Token of the current dream, echoed back with every answer; null means there is no dream to
     * answer.
     */
    private static UUID token;
    /**
     * -1 means no dream is active; all handlers treat any negative phase as idle.
     */
    private static int phase = -1;
    private static String color = "green";
    /**
     * System.nanoTime() value when the server's answer window closes, used only for the countdown.
     */
    private static long deadline;
    /**
     * Set once the client has reported arriving in the dream during phase 0, so the arrival answer
     * goes out only once.
     */
    private static boolean ready;
    /**
     * Perspective saved before forcing third-person in phase 2; non-null means it still needs
     * restoring.
     */
    private static CameraType camera;
    /**
     * The player's own hide-GUI setting, saved on entering phase 5 or later; null means nothing is
     * saved and nothing needs restoring.
     */
    private static Boolean hiddenGui;

    public static int phase() { return phase; }
    public static void status(RecruitmentNetwork.Status s) {
        var mc = Minecraft.m_91087_();
        token = s.token();
        phase = s.phase();
        color = s.color();
        // Saves the setting only on the first status at phase 5 or later, so the forced value
        // written during the blackout never overwrites it.
        if (phase >= 5 && hiddenGui == null) hiddenGui = mc.f_91066_.f_92062_;
        if (phase < 0 && hiddenGui != null) {
            mc.f_91066_.f_92062_ = hiddenGui;
            hiddenGui = null;
        }
        // Ticks are 50 ms each; for example, 200 ticks puts the deadline 10 s ahead.
        deadline = System.nanoTime() + s.ticks() * 50_000_000L;
        if (phase == 0) ready = false;
        // Phases 1 and 4 always open a new Question, which reads the colour and phase just stored.
        // Otherwise an open Question is closed, and so is chat when the phase is 2.
        if (phase == 1 || phase == 4) mc.m_91152_(new Question());
        else if (mc.f_91080_ instanceof Question || mc.f_91080_ instanceof ChatScreen && phase == 2) mc.m_91152_(null);
        // The third-person view is skipped when reduced motion is on. The first-person perspective
        // is saved only once, so repeated phase-2 statuses keep the original.
        if (phase == 2 && !FlightTuning.REDUCED_MOTION.get()) {
            if (camera == null) camera = mc.f_91066_.m_92176_();
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
        // Any phase other than 2 restores the saved perspective.
        if (phase != 2 && camera != null) { mc.f_91066_.m_92157_(camera); camera = null; }
    }

    /**
     * Actions used here: -1 is yes, 1 is no, 3 reports arrival in the dream, and -2 is sent when
     * the Question closes.
     */
    private static void answer(int action) {
        if (token == null) return;
        // For clicks and keys on an open Question, the first answer marks it pending and disables
        // its buttons, so later presses send nothing. The close action -2 skips this check so it
        // is always sent.
        if (action != -2 && Minecraft.m_91087_().f_91080_ instanceof Question q) {
            if (q.pending) return;
            q.pending = true;
            q.m_6702_().forEach(w -> { if (w instanceof Button b) b.f_93623_ = false; });
        }
        RecruitmentNetwork.answer(token, phase, action);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        var mc = Minecraft.m_91087_();
        // With no player or level, play has stopped: the saved camera and GUI settings are put
        // back and the dream state is dropped.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            if (camera != null) { mc.f_91066_.m_92157_(camera); camera = null; }
            if (hiddenGui != null) { mc.f_91066_.f_92062_ = hiddenGui; hiddenGui = null; }
            phase = -1; token = null; return;
        }
        // Forces the GUI hidden on every tick of phases 5 and 6, overriding any toggle by the
        // player.
        if (phase == 5 || phase == 6) mc.f_91066_.f_92062_ = false;
        if (phase == 0 && !ready && mc.f_91073_.m_46472_().equals(WillRecruitment.DREAM)) { ready = true; answer(3); }
        // Leaving the DREAM dimension during phase 1 or later ends the dream locally in the same
        // way as a negative status.
        if (phase >= 1 && !mc.f_91073_.m_46472_().equals(WillRecruitment.DREAM)) {
            if (camera != null) { mc.f_91066_.m_92157_(camera); camera = null; }
            if (mc.f_91080_ instanceof Question) mc.m_91152_(null);
            if (hiddenGui != null) { mc.f_91066_.f_92062_ = hiddenGui; hiddenGui = null; }
            phase = -1;
        }
    }

    @SubscribeEvent
    public static void input(MovementInputUpdateEvent e) {
        // Movement stays suspended only in phases 0, 1, 2 and 4, and only for the local player's
        // input.
        if (phase < 0 || phase >= 3 && phase != 4 || e.getEntity() != Minecraft.m_91087_().f_91074_) return;
        Input in = e.getInput();
        // Zeroes both movement axes and clears the jump and sneak flags for this update.
        in.f_108566_ = in.f_108567_ = 0F;
        in.f_108572_ = in.f_108573_ = false;
    }

    /**
     * Runs first and cancels the normal GUI pass, then paints a full-screen black rectangle. The
     * rectangle is pushed to z 3000 and the colour is reset so it draws over everything, and
     * pending draws are flushed before and after.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void blackout(RenderGuiEvent.Pre e) {
        if (phase != 5 && phase != 6) return;
        e.setCanceled(true);
        GuiGraphics g = e.getGuiGraphics();
        g.m_280262_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 3000);
        g.m_280246_(1, 1, 1, 1);
        g.m_280509_(0, 0, g.m_280182_(), g.m_280206_(), 0xFF000000);
        g.m_280262_();
        g.m_280168_().m_85849_();
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post e) {
        var mc = Minecraft.m_91087_();
        // Post covers the screen in black again, and otherwise shows hint text 70 px above the
        // bottom in phases 0 and 3. The hint appears only when no screen is open and the GUI is
        // not hidden; green uses a fixed tint, and other colours are the palette energy mixed 45%
        // toward white.
        if ((phase == 5 || phase == 6) && mc.f_91074_ != null) e.getGuiGraphics().m_280509_(0, 0, e.getGuiGraphics().m_280182_(), e.getGuiGraphics().m_280206_(), 0xFF000000);
        else if ((phase == 0 || phase == 3) && mc.f_91074_ != null && mc.f_91080_ == null && !mc.f_91066_.f_92062_)
            e.getGuiGraphics().m_280137_(mc.f_91062_, phase == 0 ? "The "+color+" light gathers…" : "Walk to the ring · Right-click to accept",
                e.getGuiGraphics().m_280182_() / 2, e.getGuiGraphics().m_280206_() - 70, color.equals("green") ? 0x9DFFC0 : LanternPalette.mix(LanternPalette.energy(LanternPalette.forId(color).defaultHue()), 0xFFFFFF, .45F));
    }

    /**
     * Yes/No prompt. The title is chosen from colour and phase when the screen is built, and
     * pending blocks repeat answers.
     */
    public static final class Question extends Screen {
        private boolean pending;
        public Question() { super(Component.m_237113_(color.equals("yellow") ? (phase == 4 ? "WOULD YOU LIKE TO?" : "DO YOU KNOW FEAR?") : color.equals("violet") ? "WILL YOU PROTECT WHAT YOU LOVE?" : "ARE YOU AFRAID?")); }
        @Override protected void m_7856_() {
            // Each button is at most 130 px wide. For example, a 320 px screen gives (320-32)/2 =
            // 144, so 130 is used, and Yes and No sit 12 px apart around the centre.
            int w = Math.min(130, (f_96543_ - 32) / 2), y = f_96544_ * 3 / 4;
            m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> answer(-1)).m_252987_(f_96543_/2 - w - 6, y, w, 20).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> answer(1)).m_252987_(f_96543_/2 + 6, y, w, 20).m_253136_());
        }
        @Override public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
            // Rounds the remaining time up to whole seconds; for example, 1.2 s left shows as 2.
            // Once the deadline passes it shows 0.
            int sec = (int)Math.max(0, (deadline - System.nanoTime() + 999_999_999L) / 1_000_000_000L), y = f_96544_*3/4 - 51;
            g.m_280509_(0, y - 8, f_96543_, Math.min(f_96544_, y + 88), 0x99102018);
            g.m_280653_(f_96547_, f_96539_, f_96543_/2, y, LanternPalette.energy(LanternPalette.forId(color).defaultHue()));
            g.m_280137_(f_96547_, pending ? "Waiting for the light…" : "Answer in " + sec + "s · Y / N", f_96543_/2, y + 16, LanternPalette.energy(LanternPalette.forId(color).defaultHue()));
            g.m_280137_(f_96547_, "Or use " + f_96541_.f_91066_.f_92098_.m_90863_().getString() + " to answer in chat", f_96543_/2, y + 29, 0xB0C9B9);
            super.m_88315_(g, mx, my, pt);
        }
        /**
         * GLFW key codes 89 (Y) and 78 (N) answer directly. The chat key swaps this screen for
         * chat, which sends no close answer.
         */
        @Override public boolean m_7933_(int k, int s, int m) { if (k == 89) { answer(-1); return true; } if (k == 78) { answer(1); return true; }
            if (f_96541_.f_91066_.f_92098_.m_90832_(k, s)) { f_96541_.m_91152_(new ChatScreen("")); return true; }
            return super.m_7933_(k, s, m); }
        @Override public void m_7379_() { answer(-2); super.m_7379_(); }
        /**
         * Keeps the game running while the prompt is open.
         */
        @Override public boolean m_7043_() { return false; }
    }
    private WillDreamClient() {}
}
