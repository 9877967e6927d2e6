package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.CelestialDetailPolicy;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.UniverseData;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class SurfaceOrbit {
    /**
     * One shared 64 KiB buffer source, flushed after every body.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(65536));

    public static int kind(UniverseData.Body b) { return switch (b.kind()) { case GAS_GIANT -> 2; case RINGED_PLANET -> 3; case MOON -> 1; case STAR -> 4; default -> 0; }; }

    public static Vec3 lightAt(Vec3 pos) {
        return SpaceClient.state.bodies().stream()
                .filter(b -> b.kind() == UniverseData.Kind.STAR)
                .min(Comparator.comparingDouble(b -> b.position().m_82557_(pos)))
                .map(b -> b.position().m_82546_(pos).m_82541_())
                .orElse(new Vec3(-0.5, 0.3, 0.8));
    }

    // Keeps near bodies at true distance and squeezes farther ones into the remaining view range.
    public static double projectedDistance(double distance, double far) {
        // Bodies up to 58% of far keep their true distance; beyond that they approach 0.95×far but
        // never reach it. For far=240, a body at 2000 projects to 139.2 + 88.8×(1−e^(−1.034)) ≈
        // 207.6.
        double near = far * 0.58;
        if (distance <= near) return distance;
        double span = far * 0.37;
        return near + span * (1.0 - Math.exp(-(distance - near) / 1800.0));
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        var mc = Minecraft.m_91087_();
        // With a shader pack active it draws after the whole level rather than after entities.
        if (mc.f_91073_ == null || mc.f_91074_ == null
                || !mc.f_91073_.m_46472_().equals(SpaceDimensions.SPACE)
                || event.getStage() != (ShaderPackCompatibility.active()
                        ? RenderLevelStageEvent.Stage.AFTER_LEVEL : RenderLevelStageEvent.Stage.AFTER_ENTITIES)) return;
        var eye = event.getCamera().m_90583_();
        // Uses at least 72 blocks, and otherwise 15 blocks per render-distance chunk.
        double far = Math.max(72, mc.f_91066_.m_193772_() * 15);
        var bodies = new ArrayList<>(SpaceClient.state.bodies());
        // Farthest first, so nearer bodies blend over farther ones.
        bodies.sort(Comparator.comparingDouble((UniverseData.Body b) -> eye.m_82557_(b.position())).reversed());
        double nearest = bodies.stream()
                .filter(b -> b.kind() == UniverseData.Kind.STAR)
                .mapToDouble(b -> b.position().m_82554_(eye))
                .min()
                .orElse(1E12);
        PoseStack p = CelestialSkyPass.worldPose(event);
        if (p == null) return;
        float age = mc.f_91073_.m_46467_() + event.getPartialTick();
        try {
            for (var b : bodies) {
                if (b.kind() == UniverseData.Kind.STATION) continue;
                var delta = b.position().m_82546_(eye);
                // Clamps the distance to 1 so the projection ratio never divides by zero.
                double distance = Math.max(1.0, delta.m_82553_());
                double projection = projectedDistance(distance, far) / distance;
                double pixels = CelestialDetailPolicy.pixels(b.radius(), distance, mc.m_91268_().m_85442_(), mc.f_91066_.m_231837_().m_231551_());
                double size = b.kind() == UniverseData.Kind.STAR
                        ? CelestialDetailPolicy.starScale(distance, nearest, pixels)
                        : CelestialDetailPolicy.distanceScale(distance, pixels);
                // Nearby asteroids, within 160, are skipped here.
                if (b.kind() == UniverseData.Kind.ASTEROID && distance < 160.0) continue;
                p.m_85836_();
                p.m_85837_(delta.f_82479_ * projection, delta.f_82480_ * projection, delta.f_82481_ * projection);
                float render = (float) (b.radius() * projection * size);
                if (b.kind() == UniverseData.Kind.BLACK_HOLE) {
                    // Black holes get the projected radius without the detail scale.
                    BlackHoleVisual.render(p, BUFFERS, (float) (b.radius() * projection), age, b.seed(), distance);
                } else if (b.kind() == UniverseData.Kind.ASTEROID) {
                    p.m_85841_(render, render * 0.82F, render);
                    CelestialGeometry.drawSphere(p, BUFFERS.m_6299_(CelestialRenderType.rock(
                            CelestialVisual.texture(b.id(), b.seed(), 1, b.palette(), pixels * size > 36.0))),
                            0x00F000F0, 0x0077706B, 1.0F, 8, 6);
                } else {
                    // The segment count jumps to 64 when the size is above 120 pixels, and
                    // otherwise it is at least 8; the last argument is the camera offset in
                    // scaled-radius units.
                    CelestialVisual.render(p, BUFFERS, b.id(), b.seed(), kind(b), b.palette(), render, age,
                            pixels * size > 120.0 ? 64 : Math.max(8, CelestialDetailPolicy.segments(pixels * size)), lightAt(b.position()),
                            eye.m_82546_(b.position()).m_82490_(1.0 / Math.max(0.001, b.radius() * size)));
                }
                BUFFERS.m_109911_();
                p.m_85849_();
            }
        } finally {
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }
}
