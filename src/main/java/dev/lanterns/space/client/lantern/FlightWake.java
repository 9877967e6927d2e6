/*
 * Keeps one FlightWakePath per nearby eligible player, advances each path at the end of every
 * client tick, and draws the paths as translucent tubes after particles. tick drops all paths when
 * the level changes, when m_91104_ holds, or after a gap of more than half a second. It then feeds
 * each flying player's raised position and speed into that player's path. render asks geometry for
 * sections and writes two tube layers per player into a private buffer. Material registers the
 * shader; the loaded instance goes into the shared shader field, which the MATERIAL shader state
 * reads lazily.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.FlightNetwork;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternFlight;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Render-only trailing wake, one path per player. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class FlightWake extends RenderStateShard {
    /**
     * Keyed by player UUID. An entry exists while a player flies or while that player's wake is
     * still fading; tick, reset and logout are the only places that change it.
     */
    private static final Map<UUID, FlightWakePath> paths = new HashMap<>();
    /**
     * Private buffer source with a 64 KiB builder, so render draws and flushes wake quads apart
     * from the level's shared buffers.
     */
    private static final MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(
            new BufferBuilder(64 * 1024));
    /**
     * Level seen on the previous tick, compared by identity to detect a world change.
     */
    private static Object level;
    /**
     * System.nanoTime at the previous tick end; while it is 0, the gap check in tick is skipped.
     */
    private static long nanos;
    /**
     * Set by the shader registration callback. MATERIAL reads it through a supplier, so it can be
     * null until shaders load.
     */
    private static ShaderInstance shader;
    /**
     * Quad render type with a 64 KiB buffer, bound to the lazily supplied shader; extending
     * RenderStateShard gives access to the inherited shard constants used here.
     */
    private static final RenderType MATERIAL = RenderType.m_173215_(
            "lantern_flight_wake", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 64 * 1024, false, true,
            RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(() -> shader))
                    .m_110685_(FlightWake.f_110139_).m_110661_(FlightWake.f_110110_)
                    .m_110663_(FlightWake.f_110113_).m_110687_(FlightWake.f_110115_).m_110691_(false));

    /**
     * Subscribes on the mod bus, separately from the outer class, because RegisterShadersEvent is
     * posted there.
     */
    @Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Material {
        @SubscribeEvent
        public static void shaders(RegisterShadersEvent e) throws IOException {
            // Loads the flight_wake shader with the wake vertex format; the callback stores each
            // loaded instance in FlightWake.shader, replacing any earlier one.
            e.registerShader(new ShaderInstance(e.getResourceProvider(),
                    ResourceLocation.fromNamespaceAndPath("lanternsspace", "flight_wake"),
                    DefaultVertexFormat.f_85812_) {
                // Each time the shader is applied, this also enables blending with factors 770 and
                // 771.
                @Override public void m_173363_() {
                    super.m_173363_();
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(770, 771);
                }
            }, shader -> FlightWake.shader = shader);
        }
    }

    /**
     * Counts tracked paths, not the points inside them.
     */
    public static int sampleCount() { return paths.size(); }
    /**
     * Accepts null; removing the path makes the player's next flight start a fresh trail.
     */
    public static void reset(Player player) { if (player != null) paths.remove(player.m_20148_()); }
    /**
     * Uses the interpolated position raised 0.9 blocks, the same height tick samples at. The local
     * player uses its own motion; other players use the network frame velocity, or zero without a
     * frame, and zero velocity makes sections return an empty list.
     */
    public static List<FlightWakePath.Section> geometry(Player player, float partial) {
        FlightWakePath path = paths.get(player.m_20148_());
        if (path == null) return List.of();
        FlightNetwork.Frame network = FlightPresentation.motionFrame(player);
        Vec3 velocity = player == Minecraft.m_91087_().f_91074_ ? player.m_20184_()
                : network == null ? Vec3.f_82478_ : network.velocity();
        return path.sections(player.m_20318_(partial).m_82520_(0, .9, 0), velocity);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Only the END phase runs, so paths advance once per client tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        long now = System.nanoTime();
        // Clears every path on a level change, when m_91104_ holds, or after more than 500 ms
        // since the last tick (a 0.6 s gap clears), so old points are never joined to a far-off
        // new position.
        if (mc.f_91073_ != level || mc.m_91104_() || nanos != 0 && now - nanos > 500_000_000) paths.clear();
        level = mc.f_91073_; nanos = now;
        // With no level or local player there is nothing to sample.
        if (mc.f_91073_ == null || mc.f_91074_ == null) { paths.clear(); return; }
        // Paths were already cleared above in this state; returning here skips sampling.
        if (mc.m_91104_()) return;
        // Drops paths whose UUID no longer resolves to a player in the level.
        paths.keySet().removeIf(id -> mc.f_91073_.m_46003_(id) == null);
        for (var player : mc.f_91073_.m_6907_()) {
            // Ineligible players, players farther than 128 blocks (squared distance 16384), and
            // the local player during a SpaceClient transition lose their path at once.
            if (!FlightBodyPresentation.eligible(player) || player.m_20280_(mc.f_91074_) > 128 * 128
                    || player == mc.f_91074_ && SpaceClient.transitioning()) { paths.remove(player.m_20148_()); continue; }
            var network = FlightPresentation.motionFrame(player);
            Vec3 velocity = player == mc.f_91074_ ? player.m_20184_()
                    : network == null ? Vec3.f_82478_ : network.velocity();
            // Flying means LanternFlight mode 2 while m_20096_ is false.
            boolean flying = LanternFlight.mode(player) == 2 && !player.m_20096_();
            // A player who isn't flying gets no new path, but an existing path keeps ticking so
            // its strength can fade.
            if (!flying && !paths.containsKey(player.m_20148_())) continue;
            var path = paths.computeIfAbsent(player.m_20148_(), ignored -> new FlightWakePath());
            // Speed goes in as blocks per second (motion per tick times 20); the level's game time
            // stamps each point.
            path.tick(player.m_20182_().m_82520_(0, .9, 0), velocity.m_82553_() * 20, flying, mc.f_91073_.m_46467_());
            // Removes the path once it is grounded and faded below 0.005, the same threshold below
            // which sections returns nothing.
            if (!flying && path.strength() < .005) paths.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Runs once per frame, at the AFTER_PARTICLES stage.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Two percentage settings multiplied: effects 50 and wake intensity 40 give 0.2. Below
        // 0.001, nothing is drawn.
        double user = FlightTuning.EFFECTS.get() / 100. * FlightTuning.WAKE_INTENSITY.get() / 100.;
        if (user < .001) return;
        int rendered = 0;
        for (var player : mc.f_91073_.m_6907_()) {
            var path = paths.get(player.m_20148_());
            // Skips players without a path, players for which m_20177_ is true against the local
            // player, and the local player when the camera option's m_90612_ holds.
            if (path == null || player.m_20177_(mc.f_91074_)
                    || player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue;
            var geometry = geometry(player, e.getPartialTick());
            // sections returns either an empty list or at least three entries, so this skips wakes
            // with nothing to draw.
            if (geometry.size() < 3) continue;
            // At most 16 players get a wake per frame; reaching the 17th stops the loop.
            if (++rendered > 16) break;
            var out = buffers.m_6299_(MATERIAL);
            int color = GreenLantern.color(GreenLantern.ring(player));
            // Two layers over each consecutive pair of sections, each ring cut into 16 slices of
            // pi/8, giving 2 × (n−1) × 16 quads per player.
            for (int layer = 0; layer < 2; layer++)
                for (int s = 1; s < geometry.size(); s++)
                    for (int i = 0; i < 16; i++) {
                        double a = i * Math.PI / 8, b = (i + 1) * Math.PI / 8;
                        // Core layer 0.6 and outer shell 0.12, times path strength and the user
                        // scale; vertex then multiplies this by each section's own alpha.
                        double alpha = path.strength() * user * (layer == 0 ? .6 : .12);
                        // Quad corners in order: previous section at angle a, current at a,
                        // current at b, previous at b.
                        vertex(e, out, geometry.get(s - 1), a, layer, color, alpha);
                        vertex(e, out, geometry.get(s), a, layer, color, alpha);
                        vertex(e, out, geometry.get(s), b, layer, color, alpha);
                        vertex(e, out, geometry.get(s - 1), b, layer, color, alpha);
                    }
        }
        // Draws out the private buffer once, after every player has been written.
        buffers.m_109911_();
    }

    private static void vertex(RenderLevelStageEvent e, VertexConsumer out,
                               FlightWakePath.Section section, double a, int layer, int color, double alpha) {
        // Unit offset in the section's right/up plane (a = 0 along right, a = pi/2 along up); it
        // also serves as the vertex normal.
        Vec3 normal = section.right().m_82490_(Math.cos(a)).m_82549_(section.up().m_82490_(Math.sin(a)));
        // Layer 1 sits at 1.16 times the radius, forming the shell; subtracting the camera
        // position makes the coordinates camera-relative.
        Vec3 position = section.center().m_82549_(normal.m_82490_(
                section.radius() * (layer == 0 ? 1 : 1.16))).m_82546_(e.getCamera().m_90583_());
        var pose = e.getPoseStack().m_85850_();
        // Colour comes from the ring's packed RGB bytes, and alpha is section alpha times layer
        // alpha. u wraps 0 to 1 around the tube, v is the distance along the wake, and light is
        // fixed at 0xf000f0.
        out.m_252986_(pose.m_252922_(), (float)position.f_82479_, (float)position.f_82480_, (float)position.f_82481_)
                .m_85950_(((color >> 16) & 255) / 255.f, ((color >> 8) & 255) / 255.f, (color & 255) / 255.f,
                        (float)(section.alpha() * alpha)).m_7421_((float)(a / (Math.PI * 2)), (float)section.distance())
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xf000f0)
                .m_252939_(pose.m_252943_(), (float)normal.f_82479_, (float)normal.f_82480_, (float)normal.f_82481_)
                .m_5752_();
    }

    /**
     * Resetting the remembered level makes the first tick after reconnecting clear again.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e) { paths.clear(); level = null; }
    /**
     * Never instantiated; the superclass setup and clear actions are passed as no-ops.
     */
    private FlightWake() { super("flight_wake", () -> {}, () -> {}); }
}
