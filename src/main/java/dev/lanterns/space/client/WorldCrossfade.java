/*
 * Runs a client-side veil and camera move around a change of level, started by an Atmosphere
 * packet and then stepped by render, viewport and screen event handlers. accept() fills the static
 * state and sets APPROACH. advance(), called from the FOV, level and screen handlers, moves the
 * stage to HOLD when the level changes, to REVEAL once loading screens are gone, and back to IDLE;
 * an early phase-2 packet turns APPROACH into UNWIND instead. While still in the old level, each
 * level frame is copied into an offscreen target, and draw() lays that copy and a coloured
 * gradient over later frames and over the cancelled progress screen. The handlers share only the
 * static fields, and every curve is timed from their millisecond stamps.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.lantern.FlightTuning;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * The destination arriving out of the destination's own air: the world holds while it loads
 * (reusing the engine's receiving/progress screens, which define what is ready), the
 * approach colour creeps in around the frame, and on arrival the last approach frame is
 * held/faded out over the freshly rendered destination with the whisper caption on top.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class WorldCrossfade {
    /**
     * IDLE means nothing is running. APPROACH runs before the level swap, HOLD while the new level
     * loads, and REVEAL while the held frame fades out. UNWIND is used when the transition ends
     * without leaving the source level.
     */
    enum Stage { IDLE, APPROACH, HOLD, REVEAL, UNWIND }

    private static Stage stage = Stage.IDLE;
    /**
     * Offscreen copy of the most recent source-level frame. It is created on first use and resized
     * in place when the main target's size changes.
     */
    private static RenderTarget held;
    /**
     * True only while held contains a frame at the current main size. ensureTarget clears it on
     * resize and finish clears it at the end.
     */
    private static boolean captured;
    /**
     * Level that was current when the transition began. The swap is detected by an identity
     * comparison against the current level.
     */
    private static ClientLevel source;
    /**
     * Millisecond stamps from Util.m_137550_. Zero means not set yet: advance() relies on this for
     * revealAt, and draw() relies on it for swapped.
     */
    private static long began;
    private static long swapped;
    private static long revealAt;
    private static long unwindAt;

    /**
     * False only for packet mode 2. It picks the FOV direction, camera target, veil tint, gradient
     * weighting and sound pitch.
     */
    private static boolean entering;
    /**
     * Point the camera turns toward. It is non-null only when entering from SpaceDimensions.SPACE
     * with a known target.
     */
    private static Vec3 focus;
    private static int airColor;
    private static float startYaw;
    private static float startPitch;
    /**
     * Last FOV multiplier applied; 1 leaves the FOV unchanged.
     */
    private static float lastFov = 1f;
    private static float lastYaw;
    private static float lastPitch;
    private static String caption = "";

    /**
     * Durations in milliseconds. REVEAL_DELAY_MS is the wait after the loading screens close
     * before the reveal fade starts.
     */
    static final long APPROACH_MS = 1_600;
    static final long REVEAL_MS = 1_500;
    static final long REVEAL_DELAY_MS = 180;
    static final long UNWIND_MS = 600;

    public static boolean enabled() {
        return SpaceClientConfig.TRANSITION.get() == SpaceClientConfig.Transition.CROSSFADE
            && !ShaderPackCompatibility.active();
    }

    public static boolean active() {
        return stage != Stage.IDLE;
    }

    /**
     * Camera effects need CAMERA_MOTION on and REDUCED_MOTION off. Without them fov() and angles()
     * do nothing, but the veil and caption still draw.
     */
    private static boolean motion() {
        return SpaceClientConfig.CAMERA_MOTION.get() && !FlightTuning.REDUCED_MOTION.get();
    }

    /**
     * Phase 0 restarts the transition from any stage. Phase 2 only matters during APPROACH while
     * the level is unchanged. Any other phase, or phase 2 in any other stage, is ignored.
     */
    public static void accept(SpaceNetwork.Atmosphere packet) {
        var mc = Minecraft.m_91087_();
        long now = Util.m_137550_();
        if (packet.phase() == 0) {
            var target = SpaceClient.target();
            entering = packet.mode() != 2;
            source = mc.f_91073_;
            began = now;
            // Clearing these stamps keeps advance() and draw() from reading stale times from an
            // earlier run.
            unwindAt = revealAt = swapped = 0;
            captured = false;
            caption = packet.title();
            // Three cases: a fixed colour with no target, another for UniverseData.HOME, and
            // otherwise the colour CelestialVisual.air gives for the target.
            airColor = target == null ? 0x6FA8D8
                : target.id() == UniverseData.HOME ? 0x7FB8E8
                : CelestialVisual.air(target.id(), target.palette());
            // With focus left null, entering keeps the camera near level instead of turning toward
            // a body.
            focus = entering && target != null && mc.f_91073_ != null
                && mc.f_91073_.m_46472_().equals(SpaceDimensions.SPACE) ? target.position() : null;
            if (mc.f_91074_ != null) {
                startYaw = lastYaw = mc.f_91074_.m_5675_(1f);
                startPitch = lastPitch = mc.f_91074_.m_5686_(1f);
                // The sound pitch is lower for entering (0.7) than leaving (0.9).
                mc.f_91074_.m_5496_(SoundEvents.f_11886_, 0.45f, entering ? 0.7f : 0.9f);
            }
            stage = Stage.APPROACH;
        } else if (packet.phase() == 2
            && stage == Stage.APPROACH && mc.f_91073_ == source) {
            // completed while still in the source level: unwind the approach
            stage = Stage.UNWIND;
            unwindAt = now;
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        stage = Stage.IDLE;
        source = null;
    }

    /**
     * Evaluates t*t*(3-2t) after Mth.m_14036_ with bounds 0 and 1, giving flat ends. For example,
     * t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
     */
    private static float smooth(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        return t * t * (3 - 2 * t);
    }

    /**
     * The order matters: a swap detected at the top can reach the HOLD check in the same call. For
     * example, if loading screens close at 5000 ms, revealAt becomes 5180, REVEAL starts on the
     * first call at or after 5180, and finish() runs after 6680.
     */
    private static void advance() {
        var mc = Minecraft.m_91087_();
        long now = Util.m_137550_();
        if (stage == Stage.APPROACH && mc.f_91073_ != source) {
            stage = Stage.HOLD;
            swapped = now;
        }
        // the loading screens define "ready" for us
        boolean loading = mc.f_91080_ instanceof ReceivingLevelScreen
            || mc.f_91080_ instanceof ProgressScreen;
        if (stage == Stage.HOLD && mc.f_91073_ != null && mc.f_91073_ != source && !loading) {
            // revealAt is set only once, so a HOLD that keeps being re-checked does not push the
            // reveal back.
            if (revealAt == 0) revealAt = now + REVEAL_DELAY_MS;
            if (now >= revealAt) {
                stage = Stage.REVEAL;
            }
        }
        if (stage == Stage.REVEAL && now - revealAt > REVEAL_MS) {
            finish();
        }
        if (stage == Stage.UNWIND && now - unwindAt > UNWIND_MS) {
            finish();
        }
        // never trap the player under the veil
        if ((stage == Stage.APPROACH || stage == Stage.HOLD) && now - began > 60_000) {
            finish();
        }
    }

    /**
     * Caption and held are kept. The texture is reused by the next transition.
     */
    private static void finish() {
        stage = Stage.IDLE;
        source = null;
        captured = false;
    }

    /**
     * Returns progress from 0 to 1: rising over APPROACH_MS during APPROACH, falling from 1 over
     * UNWIND_MS during UNWIND, and 0 in every other stage.
     */
    private static float approach() {
        long now = Util.m_137550_();
        return switch (stage) {
            case APPROACH -> smooth((now - began) / (float) APPROACH_MS);
            case UNWIND -> 1f - smooth((now - unwindAt) / (float) UNWIND_MS);
            default -> 0f;
        };
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fov(ViewportEvent.ComputeFov event) {
        // The FOV is left alone when the event is not using the configured FOV, when idle, or when
        // motion is off.
        if (!event.usedConfiguredFov() || stage == Stage.IDLE || !motion()) return;
        advance();
        float mod = 1f;
        long now = Util.m_137550_();
        if (stage == Stage.APPROACH || stage == Stage.UNWIND) {
            float t = approach();
            // entering: pull in toward the body as the veil closes; leaving: slight widening
            mod = entering ? 1f - 0.38f * t : 1f + 0.12f * t;
        } else if (stage == Stage.REVEAL) {
            float t = smooth((now - revealAt) / (float) REVEAL_MS);
            // REVEAL starts from 0.86 (entering) or 1.14 (leaving) and eases back to 1 over
            // REVEAL_MS. HOLD keeps the multiplier at 1.
            mod = Mth.m_14179_(t, entering ? 0.86f : 1.14f, 1f);
        }
        lastFov = mod;
        event.setFOV(event.getFOV() * mod);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        // Read as (not APPROACH and not UNWIND) or motion off: only those two stages move the
        // camera.
        if (stage != Stage.APPROACH && stage != Stage.UNWIND || !motion()) return;
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        float t = approach();
        // leaving: tilt up toward the sky; entering: level out, or face the body when in space
        float toYaw = event.getYaw(), toPitch = -72f;
        if (entering) {
            if (focus == null) {
                toPitch = Mth.m_14036_(event.getPitch(), -10f, 35f);
            } else {
                var eye = event.getCamera().m_90583_();
                var to = focus.m_82546_(eye);
                // Angles come from the offset between the eye and focus. For example, a focus
                // straight along +z gives yaw 0, and one directly above gives pitch -90.
                toYaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
                toPitch = (float) -Math.toDegrees(Math.asin(Mth.m_14008_(to.m_82541_().f_82480_, -1.0, 1.0)));
            }
        }
        // At t = 0 the yaw equals the event's own, so the turn starts from where the player is
        // looking.
        float yaw = event.getYaw() + Mth.m_14177_(toYaw - event.getYaw()) * t;
        float pitch = Mth.m_14179_(t, event.getPitch(), toPitch);
        lastYaw = yaw;
        lastPitch = pitch;
        event.setYaw(yaw);
        event.setPitch(pitch);
    }

    /**
     * Creates held at main's size, or resizes it when the window changes. Clearing captured stops
     * draw() from showing a copy taken at the old size.
     */
    private static void ensureTarget(RenderTarget main) {
        if (held == null) {
            held = new TextureTarget(main.f_83915_, main.f_83916_, false, Minecraft.f_91002_);
            held.m_83936_(9729);
        } else if (held.f_83915_ != main.f_83915_ || held.f_83916_ != main.f_83916_) {
            held.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
            captured = false;
        }
    }

    /**
     * Runs on every source-level frame during APPROACH, so held always has the newest frame before
     * the swap.
     */
    private static void capture() {
        var main = Minecraft.m_91087_().m_91385_();
        ensureTarget(main);
        // read framebuffer = main, draw framebuffer = held; copy the colour buffer
        GlStateManager._glBindFramebuffer(36008, main.f_83920_);
        GlStateManager._glBindFramebuffer(36009, held.f_83920_);
        GlStateManager._glBlitFrameBuffer(0, 0, main.f_83915_, main.f_83916_,
            0, 0, held.f_83915_, held.f_83916_, 16384, 9728);
        main.m_83947_(true);
        captured = true;
    }

    @SubscribeEvent
    public static void level(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL || stage == Stage.IDLE) return;
        advance();
        var mc = Minecraft.m_91087_();
        // The capture happens before draw() below, so the copy never includes the veil drawn on
        // top of it.
        if (stage == Stage.APPROACH && mc.f_91073_ == source) {
            capture();
        }
        draw(null);
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void screen(ScreenEvent.Render.Pre event) {
        if (stage == Stage.IDLE) return;
        if (!(event.getScreen() instanceof ReceivingLevelScreen)
            && !(event.getScreen() instanceof ProgressScreen)) return;
        // A ProgressScreen after a capture enters HOLD even before the level reference changes, so
        // the veil settles from the start of loading.
        if (stage == Stage.APPROACH && captured && event.getScreen() instanceof ProgressScreen) {
            // the frame where loading starts: anything before was still ours
            stage = Stage.HOLD;
            swapped = Util.m_137550_();
        }
        advance();
        event.setCanceled(true);
        if (event.getScreen() instanceof ProgressScreen) {
            draw(event.getGuiGraphics());
        }
    }

    /**
     * photo is the held frame's opacity and wash is the veil's, with veil as its RGB. In APPROACH
     * and UNWIND the photo is 0 and only the wash rises. In HOLD without a capture, photo 1 later
     * becomes a fully opaque veil.
     */
    private static void draw(GuiGraphics graphics) {
        var mc = Minecraft.m_91087_();
        Window win = mc.m_91268_();
        int w = win.m_85441_();
        int h = win.m_85442_();
        float photo = 0f;
        float wash;
        int veil;
        long now = Util.m_137550_();
        if (captured) {
            photo = heldAlpha();
        } else if (stage == Stage.HOLD) {
            photo = 1f;
        }
        if (stage == Stage.APPROACH || stage == Stage.UNWIND) {
            wash = 0.3f * approach();
            // The leaving tint passes through blend with weight 0.35 toward a light colour.
            veil = entering ? airColor : blend(airColor, 0xEAF4FF, 0.35f);
        } else {
            // the veil deepens while the destination loads, then fades with the held frame
            float settle = stage == Stage.HOLD
                ? smooth((now - swapped) / 1200f) : 1f;
            // In REVEAL the wash starts at 0.52 and fades with the held frame.
            wash = (0.30f + 0.22f * settle) * (stage == Stage.REVEAL ? heldAlpha() : 1f);
            veil = entering ? airColor : blend(blend(airColor, 0xEAF4FF, 0.35f), 0x050B1C, settle);
        }
        // Returning here skips all state changes when nothing would be visible.
        if (photo <= 0f && wash <= 0f) return;

        RenderSystem.backupProjectionMatrix();
        // both passes need the fullscreen ortho space \u2014 the level draw left it on the
        // world projection, and nothing must leak the camera's fov into the veil
        var ortho = new Matrix4f().setOrtho(0f, w, h, 0f, 1000f, 3000f);
        RenderSystem.setProjectionMatrix(ortho, VertexSorting.f_276633_);
        PoseStack pose = RenderSystem.getModelViewStack();
        pose.m_85836_();
        pose.m_166856_();
        pose.m_252880_(0f, 0f, -2000f);
        RenderSystem.applyModelViewMatrix();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The alpha channel is masked off so the main target's alpha stays as the level left it.
        RenderSystem.colorMask(true, true, true, false);
        try {
            if (photo > 0f && captured) {
                // slow living zoom while the photograph is held: keeps the last composite
                // from looking frozen even on a quiet surface
                float age = (now - (swapped == 0 ? now : swapped)) / 1000f;
                float grow = 1f + (entering ? 0.05f : 0.04f) * Math.min(age, 3.5f);
                float lo = 0.5f - 0.5f / grow;
                float hi = 0.5f + 0.5f / grow;
                RenderSystem.setShader(GameRenderer::m_172820_);
                RenderSystem.setShaderTexture(0, held.m_83975_());
                Tesselator tess = Tesselator.m_85913_();
                BufferBuilder buf = tess.m_85915_();
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                int alpha = (int) (photo * 255);
                // The screen bottom (y = h) takes v = lo and the top takes hi, matching how the
                // held texture is stored.
                buf.m_5483_(0, h, 0).m_7421_(lo, lo).m_6122_(255, 255, 255, alpha).m_5752_();
                buf.m_5483_(w, h, 0).m_7421_(hi, lo).m_6122_(255, 255, 255, alpha).m_5752_();
                buf.m_5483_(w, 0, 0).m_7421_(hi, hi).m_6122_(255, 255, 255, alpha).m_5752_();
                buf.m_5483_(0, 0, 0).m_7421_(lo, hi).m_6122_(255, 255, 255, alpha).m_5752_();
                BufferUploader.m_231202_(buf.m_231175_());
            } else if (photo > 0f) {
                // With no held copy there is no picture to show, so the wash is raised to at least
                // photo and the veil itself covers the swap.
                wash = Math.max(wash, photo);
            }
            if (wash > 0f) {
                RenderSystem.setShader(GameRenderer::m_172811_);
                Tesselator tess = Tesselator.m_85913_();
                BufferBuilder buf = tess.m_85915_();
                buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
                int r = veil >> 16 & 0xFF;
                int gg = veil >> 8 & 0xFF;
                int b = veil & 0xFF;
                // Example with wash 0.52: entering gives top 99 and bottom 152, while leaving
                // gives top 145 and bottom 106, clamped to 0..255.
                int top = (int) (Mth.m_14036_(wash * (entering ? 0.75f : 1.1f), 0f, 1f) * 255);
                int bottom = (int) (Mth.m_14036_(wash * (entering ? 1.15f : 0.8f), 0f, 1f) * 255);
                // vertical gradient: entering weighs the bottom, leaving the top
                buf.m_5483_(0, h, 0).m_6122_(r, gg, b, bottom).m_5752_();
                buf.m_5483_(w, h, 0).m_6122_(r, gg, b, bottom).m_5752_();
                buf.m_5483_(w, 0, 0).m_6122_(r, gg, b, top).m_5752_();
                buf.m_5483_(0, 0, 0).m_6122_(r, gg, b, top).m_5752_();
                BufferUploader.m_231202_(buf.m_231175_());
            }
        } finally {
            // Restored in finally, so a failed draw cannot leave the blend, depth, mask or
            // projection state changed for the rest of the frame.
            RenderSystem.colorMask(true, true, true, true);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            pose.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }

    /**
     * Opacity of the held frame: 1 in HOLD, easing to 0 over REVEAL_MS in REVEAL, and 0 otherwise.
     */
    private static float heldAlpha() {
        long now = Util.m_137550_();
        return switch (stage) {
            case HOLD -> 1f;
            case REVEAL -> 1f - smooth((now - revealAt) / (float) REVEAL_MS);
            default -> 0f;
        };
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hud(RenderGuiEvent.Post event) {
        // Nothing is drawn while idle or when the packet's title was empty.
        if (stage == Stage.IDLE || caption.isEmpty()) return;
        var mc = Minecraft.m_91087_();
        long now = Util.m_137550_();
        // The caption fades in over 500 ms, holds, then fades over 900 ms in REVEAL or 300 ms in
        // UNWIND. These are shorter than the veil fades, so the text clears first.
        float alpha = switch (stage) {
            case APPROACH -> smooth((now - began) / 500f);
            case HOLD -> 1f;
            case REVEAL -> 1f - smooth((now - revealAt) / 900f);
            case UNWIND -> 1f - smooth((now - unwindAt) / 300f);
            default -> 0f;
        };
        if (alpha <= 0.02f) return;
        var graphics = event.getGuiGraphics();
        // The top byte is alpha scaled to at most 230. The text is placed 28 pixels below the
        // screen centre.
        int a = (int) (alpha * 230) << 24;
        graphics.m_280137_(mc.f_91062_, caption, graphics.m_280182_() / 2,
            graphics.m_280206_() / 2 + 28, a | 0xD9F2FF);
    }

    /**
     * Each 8-bit channel of a and b is combined with t through Mth.m_14179_, truncated to int and
     * repacked. Bits above the low 24 are dropped, so the result carries no alpha.
     */
    private static int blend(int a, int b, float t) {
        return ((int) Mth.m_14179_(t, a >> 16 & 0xFF, b >> 16 & 0xFF)) << 16
            | ((int) Mth.m_14179_(t, a >> 8 & 0xFF, b >> 8 & 0xFF)) << 8
            | (int) Mth.m_14179_(t, a & 0xFF, b & 0xFF);
    }

    private WorldCrossfade() {}
}
