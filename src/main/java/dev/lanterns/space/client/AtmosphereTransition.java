/*
 * Plays a full-screen atmosphere transition on the client, driven by packets from the server.
 * accept() keeps the state in static fields: phase 0 starts a transition and records the target
 * body and the dimension it should end in, phase 2 cancels it, and any other phase marks arrival.
 * Each call to active() moves this state forward. It records the reveal moment once the client is
 * in the expected dimension, and it ends the transition after a timeout or after the fade-out. The
 * three render handlers call active() before draw(), so the overlay shows on the HUD, over other
 * screens, or in place of the loading screen. Logging out ends the transition.
 */
package dev.lanterns.space.client;

import com.mojang.math.Axis;

import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.UniverseData;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Atmosphere transition overlay, also drawn over the level loading screen. The player sees
 * breakthrough or descent, then a one-and-a-half second fade-out once the destination
 * dimension has been reached.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class AtmosphereTransition {
    /**
     * Clock readings in milliseconds. began == 0 means no transition is running; arrived and
     * revealed stay 0 until those steps happen.
     */
    private static long bodyId, began, arrived, revealed;
    /**
     * mode 1 means descending and mode 2 sends the destination to the space dimension; bodyKind 1
     * selects the grey, cloudless look.
     */
    private static int bodyKind, palette, mode;
    /**
     * destination is a dimension id string, compared in active() with the id of the client's
     * current level.
     */
    private static String destination = "", title = "";

    public static void accept(SpaceNetwork.Atmosphere packet) {
        // Cancelling clears only began; the other fields are reset by the next phase 0.
        if (packet.phase() == 2) {
            began = 0;
            return;
        }
        // With no target body, the id, kind and palette all fall back to 0.
        if (packet.phase() == 0) {
            var body = SpaceClient.target();
            bodyId = body == null ? 0 : body.id();
            bodyKind = body == null ? 0 : SurfaceOrbit.kind(body);
            palette = body == null ? 0 : body.palette();
            began = Util.m_137550_();
            arrived = 0; revealed = 0; mode = packet.mode();
            // Destination rule: mode 2 goes to the space dimension, the home body goes to the
            // overworld, and anything else goes to the surface dimension.
            destination = packet.mode() == 2 ? SpaceDimensions.SPACE.m_135782_().toString()
                    : bodyId == UniverseData.HOME ? "minecraft:overworld"
                    : SpaceDimensions.SURFACE.m_135782_().toString();
            title = packet.title();
            Minecraft mc = Minecraft.m_91087_();
            // The sound needs a local player, so it is skipped when none exists.
            if (mc.f_91074_ != null) mc.f_91074_.m_5496_(SoundEvents.f_11886_, 0.8f, 0.65f);
        } else if (began > 0) {
            arrived = Util.m_137550_();
            destination = packet.mode() == 2 ? SpaceDimensions.SPACE.m_135782_().toString()
                    : bodyId == UniverseData.HOME ? "minecraft:overworld"
                    : SpaceDimensions.SURFACE.m_135782_().toString();
        }
    }

    public static boolean active() {
        if (began == 0) return false;
        long now = Util.m_137550_();
        Minecraft mc = Minecraft.m_91087_();
        // The reveal is stamped once, and only after arrival, when the current level matches the
        // destination and the loading screen has closed.
        if (revealed == 0 && arrived > 0 && mc.f_91073_ != null
                && mc.f_91073_.m_46472_().m_135782_().toString().equals(destination)
                && !(mc.f_91080_ instanceof ReceivingLevelScreen)) revealed = now;
        // Example: a reveal at 10000 ms makes this return false from 11501 ms on. The 47-second
        // cap ends the transition even if arrival never comes.
        if (now - began > 47000 || (revealed > 0 && now - revealed > 1500)) { began = 0; return false; }
        return true;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hud(RenderGuiEvent.Post e) {
        // This runs only when no screen is open; the two screen handlers cover the other case.
        if (Minecraft.m_91087_().f_91080_ == null && active()) draw(e.getGuiGraphics());
    }

    /** Replaces vanilla's level loading screen. */
    @SubscribeEvent
    public static void loading(ScreenEvent.Render.Pre e) {
        // Cancelling the event stops the loading screen from drawing itself, so only the overlay
        // shows.
        if (e.getScreen() instanceof ReceivingLevelScreen && active()) {
            draw(e.getGuiGraphics());
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void screen(ScreenEvent.Render.Post e) {
        // For every other screen, the overlay is drawn on top after the screen renders.
        if (!(e.getScreen() instanceof ReceivingLevelScreen) && active()) draw(e.getGuiGraphics());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { began = 0; arrived = 0; }

    private static void draw(GuiGraphics g) {
        Minecraft mc = Minecraft.m_91087_();
        int w = g.m_280182_(), h = g.m_280206_();
        // Age of the transition in seconds.
        double age = (Util.m_137550_() - began) / 1000.0;
        g.m_280168_().m_85836_();
        // Pushing far forward in z keeps the overlay in front of whatever was drawn before it.
        g.m_280168_().m_252880_(0, 0, 1000);
        // Fades in over the first 0.65 s (at age 0.325, reveal is 0.5), then falls from 1 to 0
        // over the 1500 ms after the reveal.
        float reveal = revealed == 0 ? Math.min(1f, (float) age / 0.65f)
                : Math.max(0f, 1f - (Util.m_137550_() - revealed) / 1500f);
        // opacity runs from 0 to 255, and fade puts it in the alpha byte so it can be ORed onto
        // RGB colours.
        int opacity = (int) (reveal * 255), fade = opacity << 24;
        g.m_280024_(0, 0, w, h, 0x040917 | fade, (mode == 1 ? 0x457c96 : 0x182c50) | fade);

        // mode 1 = descending, streaks move outward; otherwise ascending, streaks move inward.
        int observed = CelestialVisual.air(bodyId, palette);
        boolean grey = bodyKind == 1;
        // The home body and grey bodies use fixed air colours; other bodies use the colour from
        // CelestialVisual.
        int air = bodyId == UniverseData.HOME ? 0x285864 : grey ? 0x909198 : observed;
        int rim = grey ? 0x777d88 : bodyId == UniverseData.HOME ? 0x9de9ff : mix(air, 0xffffff, .55f);
        // t rises from 0 to 1 over the first three seconds and then holds.
        double t = Math.min(1, age / 3.0);
        // When descending, the horizon rises from 0.75h to 0.5h; when ascending, it sinks from
        // 0.4h to 0.95h.
        double horizon = mode == 1 ? h * (.75 - t * .25) : h * (.4 + t * .55);
        // Parabola coefficient. Example: w=1000, mode 1, t=0 gives 1/1400, so the left edge sits
        // (-500)²/1400 ≈ 179 px below the horizon.
        double curve = (mode == 1 ? (1 - t * .85) : .15 + t * .85) / ((double) w * 1.4);
        for (int x = 0; x < w; x += 2) {
            // The ground is drawn as 2-px columns from the curve down to the bottom edge.
            int y = (int) (horizon + (x - w * .5) * (x - w * .5) * curve);
            if (y < h) g.m_280024_(x, Math.max(0, y), x + 2, h, air | fade, mix(air, 0x020509, .65f) | fade);
            // The rim glow spans from 24 px above the curve to 6 px below it, fading from
            // transparent to 18% (grey) or 80% of opacity.
            g.m_280024_(x, Math.max(0, y - 24), x + 2, y + 6, rim, (int) (opacity * (grey ? .18 : .8)) << 24 | rim);
        }
        // Radial speed streaks, then slower cloud veils drifting past.
        for (int i = 0; i < 64; i++) {
            // Stepping by about 2.4 rad (the golden angle) spreads the 64 streak directions
            // without lining them up.
            double a = i * 2.399963;
            // life cycles from 0 to 1. Its speed ranges from 0.28 to 0.55 depending on i % 7, and
            // each streak starts with its own phase offset.
            double life = (age * (0.28 + i % 7 * 0.045) + i * 0.137) % 1;
            // Descending moves streaks outward from the centre; ascending moves them inward. The
            // vertical spread is squashed to 62%.
            double radius = (mode == 1 ? life : 1 - life) * Math.max(w, h) * 0.8;
            double px = w * 0.5 + Math.cos(a) * radius, py = h * 0.43 + Math.sin(a) * radius * .62;
            // Rotating by a - π/2 points the 1-px-wide rectangle, drawn along its y axis, along
            // its ray.
            g.m_280168_().m_85836_(); g.m_280168_().m_85837_(px, py, 0); g.m_280168_().m_252781_(Axis.f_252403_.m_252961_((float) (a - Math.PI / 2)));
            // Streaks grow brighter as life rises, up to 35% of opacity.
            int streak = (int) (opacity * life * 0.35);
            g.m_280509_(0, 0, 1, 7 + (int) (life * 30), streak << 24 | 0xd8eeff); g.m_280168_().m_85849_();
        }
        // Grey bodies get no cloud veils.
        for (int i = 0; i < (grey ? 0 : 11); i++) {
            double life = (age * (0.17) + i * 0.131) % 1;
            // Despite the name, width is a centre x. Even and odd veils sit on opposite sides of
            // the centre and drift outward as life grows.
            int width = (int) (w * 0.5 + (i % 2 == 0 ? -1 : 1) * (w * .10 + life * w * .80));
            int y = (int) (h * 0.43 + Math.sin(i * 1.7) * h * .2 + life * h * .2);
            int rx = 35 + (int) (life * 100), ry = 10 + (int) (life * 30);
            // Each veil is an ellipse built from 2-px strips. Strip half-width follows the ellipse
            // equation, and alpha fades toward the top and bottom edges and as life grows.
            for (int yy = -ry; yy <= ry; yy += 2) {
                double v = yy / (double) ry;
                int half = (int) (rx * Math.sqrt(Math.max(0, 1 - v * v)));
                int a = (int) (opacity * .085 * (1 - v * v) * (1 - life));
                g.m_280509_(width - half, y + yy, width + half, y + yy + 2, a << 24 | 0xd8edf4);
            }
        }
        // Dark bands cover the top 20 px and bottom 28 px.
        g.m_280509_(0, 0, w, 20, fade | 0x02050a);
        g.m_280509_(0, h - 28, w, h, fade | 0x02050a);
        String label = grey
                ? (mode == 1 ? "APPROACHING THE LUNAR SURFACE" : "LEAVING THE LUNAR SURFACE")
                : (mode == 1 ? "DESCENDING THROUGH THE ATMOSPHERE" : "BREAKING THROUGH THE ATMOSPHERE");
        g.m_280137_(mc.f_91062_, label, w / 2, h - 63, fade | 0xd5f4ff);
        String detail = mode == 1 ? title : (grey ? "Returning to deep space" : "Leaving the atmosphere behind");
        // The detail text is trimmed to w - 40 pixels, never narrower than 80.
        g.m_280137_(mc.f_91062_, mc.f_91062_.m_92834_(detail, Math.max(80, w - 40)), w / 2, h - 48, fade | 0x7ccde4);
        g.m_280168_().m_85849_();
    }

    /**
     * Linear mix of each channel; n=0 gives a and n=1 gives b. Example: mix(0x000000, 0xffffff,
     * .55) gives 0x8c8c8c. The alpha byte is dropped.
     */
    private static int mix(int a, int b, float n) {
        return (int) ((a >> 16 & 255) * (1 - n) + (b >> 16 & 255) * n) << 16
                | (int) ((a >> 8 & 255) * (1 - n) + (b >> 8 & 255) * n) << 8
                | (int) ((a & 255) * (1 - n) + (b & 255) * n);
    }
    private AtmosphereTransition() {}
}
