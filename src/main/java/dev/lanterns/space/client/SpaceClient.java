/*
 * Keeps the client-side view of the space game and reacts to it. `snapshot()` stores the latest
 * body list from the network and refreshes the surface environment, and `atmosphere()` passes each
 * transition packet to either the crossfade or the classic effect and tracks its phase. The
 * end-of-tick handler turns key presses into numbered network requests and steers the player
 * directly during manual flight. The HUD handler draws navigation in space, and weather text and
 * tint on a surface. The nested `Registration` class registers the key mappings and the sky
 * effects on the mod bus.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.lanterns.space.PlanetClimate;
import dev.lanterns.space.PlanetTerrainShape;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.client.lantern.LanternInput;
import dev.lanterns.space.lantern.LanternFlight;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class SpaceClient {
    /**
     * True from a phase 0 or 1 atmosphere packet until a phase 2 packet or logout.
     */
    public static boolean transitioning() {
        return phase >= 0;
    }

    /**
     * Empty starting snapshot, the same value `logout` restores, so `target()` and `surface()`
     * find no body.
     */
    public static SpaceNetwork.Snapshot state = new SpaceNetwork.Snapshot(List.of(), 0L, 0L, false, true, false, 0, 0);
    public static final KeyMapping ATLAS = key("atlas", org.lwjgl.glfw.GLFW.GLFW_KEY_G);
    public static final KeyMapping ENTER = key("enter", org.lwjgl.glfw.GLFW.GLFW_KEY_J);
    public static final KeyMapping LEAVE = key("leave", org.lwjgl.glfw.GLFW.GLFW_KEY_K);
    public static final KeyMapping ROUTE = key("route", org.lwjgl.glfw.GLFW.GLFW_KEY_H);
    public static final KeyMapping FLIGHT = key("flight", org.lwjgl.glfw.GLFW.GLFW_KEY_V);
    public static final KeyMapping AUTO = key("automatic", org.lwjgl.glfw.GLFW.GLFW_KEY_U);
    public static final KeyMapping CANCEL = key("cancel", org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE);
    /**
     * -1 means no transition is running; otherwise it holds the last phase received.
     */
    private static int phase = -1;
    private static int age;
    private static String title = "";
    private static int mode;

    private static KeyMapping key(String name, int code) {
        return new KeyMapping("key.lanternsspace." + name, InputConstants.Type.KEYSYM, code, "key.categories.lanternsspace");
    }

    /**
     * `OrbitalLighting` is invalidated even when the player is on no surface.
     */
    public static void snapshot(SpaceNetwork.Snapshot value) {
        state = value;
        UniverseData.Body body = surface();
        if (body != null) {
            PlanetEnvironment.accept(true, body.palette(), 0, body.seed(), SurfaceOrbit.kind(body), body.id());
        }
        OrbitalLighting.invalidate();
    }

    /**
     * The first phase picks the style from `WorldCrossfade.enabled()`. A later phase keeps
     * crossfade if one is active, and otherwise uses crossfade only when no classic transition is
     * running and crossfade is enabled.
     */
    public static void atmosphere(SpaceNetwork.Atmosphere value) {
        // Later phases keep the style of a transition that is already running.
        boolean crossfade = value.phase() == 0
                ? WorldCrossfade.enabled()
                : WorldCrossfade.active()
                        || !AtmosphereTransition.active() && WorldCrossfade.enabled();
        if (crossfade) {
            WorldCrossfade.accept(value);
        } else {
            AtmosphereTransition.accept(value);
        }
        // Phase 2 ends the transition, and `age` restarts with every packet.
        phase = value.phase() == 2 ? -1 : value.phase();
        age = 0;
        title = value.title();
        mode = value.mode();
    }

    public static void wrap(SpaceNetwork.Wrap value) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p != null) {
            p.m_20256_(value.velocity());
        }
    }

    /**
     * Linear scan for the body whose id matches `state.target()`; returns null when none matches.
     */
    public static UniverseData.Body target() {
        return state.bodies().stream()
                .filter(b -> b.id() == state.target())
                .findFirst().orElse(null);
    }
    public static UniverseData.Body surface() {
        return state.bodies().stream().filter(b -> b.id() == state.surface()).findFirst().orElse(null);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        state = new SpaceNetwork.Snapshot(List.of(), 0L, 0L, false, true, false, 0, 0);
        phase = -1;
        SpaceSky.clearCache();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }
        if (phase >= 0) {
            age++;
        }
        // While a screen is open, queued clicks are consumed and discarded so they do not fire
        // when it closes.
        if (mc.f_91080_ != null) {
            for (KeyMapping key : new KeyMapping[]{ATLAS, ENTER, LEAVE, ROUTE, FLIGHT, AUTO, CANCEL}) {
                while (key.m_90859_()) {
                    // Drain clicks while a screen is open.
                }
            }
            return;
        }
        // Each press sends an action code: atlas 0, enter 2, leave 3, route 4 with the current
        // target id, cancel 5, flight 6, automatic 7. The atlas press also opens `AtlasScreen`.
        while (ATLAS.m_90859_()) {
            SpaceNetwork.send(0, 0L);
            mc.m_91152_(new AtlasScreen());
        }
        while (ENTER.m_90859_()) {
            SpaceNetwork.send(2, 0L);
        }
        while (LEAVE.m_90859_()) {
            SpaceNetwork.send(3, 0L);
        }
        while (ROUTE.m_90859_()) {
            SpaceNetwork.send(4, state.target());
        }
        while (FLIGHT.m_90859_()) {
            // Flight toggling is ignored while lantern input is blocked.
            if (!LanternInput.blocked()) {
                SpaceNetwork.send(6, 0L);
            }
        }
        while (AUTO.m_90859_()) {
            SpaceNetwork.send(7, 0L);
        }
        while (CANCEL.m_90859_()) {
            SpaceNetwork.send(5, 0L);
        }
        // Manual steering runs only with no screen, flight on and no route in progress, when the
        // `m_150110_().f_35935_` flag is set, when `m_20159_()` is false and when no transition is
        // running.
        if (mc.f_91080_ == null && !mc.f_91074_.m_20159_() && state.flight() && !state.routing() && mc.f_91074_.m_150110_().f_35935_ && phase < 0) {
            // Lantern flight handles its own movement.
            if (LanternFlight.mode(mc.f_91074_) > 0) {
                return;
            }
            double forward = mc.f_91074_.f_108618_.f_108567_;
            double side = mc.f_91074_.f_108618_.f_108566_;
            Vec3 look = mc.f_91074_.m_20154_();
            // A flat vector with zero y built from the look components and normalised, used as the
            // strafing axis.
            Vec3 right = new Vec3(look.f_82481_, 0.0, -look.f_82479_).m_82541_();
            Vec3 wish = look.m_82490_(forward).m_82549_(right.m_82490_(side));
            if (mc.f_91066_.f_92089_.m_90857_()) {
                wish = wish.m_82520_(0.0, 1.0, 0.0);
            }
            if (mc.f_91066_.f_92090_.m_90857_()) {
                wish = wish.m_82520_(0.0, -1.0, 0.0);
            }
            // Speed is 3.0 when `f_92091_` is held, otherwise 1.2.
            double speed = mc.f_91066_.f_92091_.m_90857_() ? 3.0 : 1.2;
            // Normalising only a non-zero vector avoids a NaN from a zero length when no key is
            // held.
            if (wish.m_82556_() > 0.0) {
                wish = wish.m_82541_().m_82490_(speed);
            }
            // Mixes 45% of the current velocity with 55% of the wish. Starting still at speed 1.2,
            // this gives 0.66, then 0.957, and approaches 1.2 while held. With no input the speed
            // shrinks by 0.45 each tick.
            mc.f_91074_.m_20256_(mc.f_91074_.m_20184_().m_82490_(0.45).m_82549_(wish.m_82490_(0.55)));
        }
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        GuiGraphics g = e.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();
        // The navigation HUD is drawn only in space.
        boolean space = mc.f_91073_.m_46472_().equals(SpaceDimensions.SPACE);
        if (space) {
            NavigationHud.draw(g, w, h);
        }
        // On a surface, the body name and the current weather, lower-cased, are drawn near the
        // bottom-left corner.
        if (mc.f_91073_.m_46472_().equals(SpaceDimensions.SURFACE) && surface() != null) {
            UniverseData.Body b = surface();
            PlanetClimate.State climate = PlanetClimate.sample(b.seed(), mc.f_91073_.m_46467_(), b.moon(),
                    PlanetTerrainShape.biome(b.seed(), mc.f_91074_.m_146903_(), mc.f_91074_.m_146907_(),
                            b.moon(), b.palette()));
            g.m_280056_(mc.f_91062_, b.name() + "  \u00b7  " + climate.weather().name().toLowerCase(Locale.ROOT),
                    14, h - 20, 0xC2D8E6, true);
            if (climate.intensity() > 0.1 && (climate.weather() == PlanetClimate.Weather.DUST
                    || climate.weather() == PlanetClimate.Weather.COLD)) {
                // The tint stays faint. For example, intensity 0.5 gives alpha 11 out of 255, and
                // the alpha is packed above the RGB colour.
                int alpha = (int) (climate.intensity() * 22.0F);
                int color = climate.weather() == PlanetClimate.Weather.DUST ? 0xB9A275 : 0xA5D9EF;
                g.m_280509_(0, 0, w, h, (alpha << 24) | color);
            }
        }
    }

    /**
     * Registered on the mod bus, where key mapping and dimension effect registration events are
     * posted.
     */
    @Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent e) {
            for (KeyMapping k : new KeyMapping[]{ATLAS, ENTER, LEAVE, ROUTE, FLIGHT, AUTO, CANCEL}) {
                e.register(k);
            }
        }
        @SubscribeEvent
        public static void effects(RegisterDimensionSpecialEffectsEvent e) {
            e.register(new ResourceLocation("lanternsspace", "space"), new SpaceSky(false));
        }
    }
}
