/*
 * Keeps a bounded queue of energy beams taken in by accept, each stamped with the world's game
 * time and dimension. Each frame, at the after-particles stage, it draws them together with the
 * grip tethers from GripVisuals. Beams from another dimension, or older than 12 ticks, are pruned
 * during render, and the queue is cleared on logout. Each beam becomes four nested 12-sided tubes
 * plus three growing rings at its end, drawn into a private buffer source that render flushes at
 * its end.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.LanternPalette;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders short-lived energy beams and the grip tethers in the world. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class LanternEffects {
    private record Beam(LanternNetwork.Beam link, long created,
                        ResourceKey<Level> dimension) {}
    /**
     * Oldest beam first; accept keeps it to at most 48 entries.
     */
    private static final Deque<Beam> beams = new ArrayDeque<>();
    /**
     * A private source backed by a 32 KiB builder. Its batch is ended by m_109911_ at the end of
     * render.
     */
    private static final MultiBufferSource.BufferSource buffers =
            MultiBufferSource.m_109898_(
                    new BufferBuilder(32 * 1024));
    /** Queues a beam for rendering; non-finite or overly long beams are dropped. */
    public static void accept(LanternNetwork.Beam link) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Beams are dropped when the world is missing, when an endpoint is not finite, or when the
        // distance between the ends exceeds 80 (compared against 80 squared, 6400).
        if (minecraft.f_91073_ == null
                || !Double.isFinite(link.start().m_82556_())
                || !Double.isFinite(link.end().m_82556_())
                || link.start().m_82557_(link.end()) > 80.0 * 80.0) return;
        // Evicts from the front, so a burst of 60 beams keeps only the last 48.
        while (beams.size() >= 48) {
            beams.removeFirst();
        }
        beams.add(new Beam(link, minecraft.f_91073_.m_46467_(), minecraft.f_91073_.m_46472_()));
    }
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        beams.clear();
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The event fires for several stages, and drawing happens only at AFTER_PARTICLES.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || minecraft.f_91073_ == null) return;
        // Pruning happens here and not on tick. Tethers never enter the deque, so they are not
        // affected.
        beams.removeIf(beam -> beam.dimension != minecraft.f_91073_.m_46472_()
                || minecraft.f_91073_.m_46467_() - beam.created > 12);
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        VertexConsumer out = buffers.m_6299_(EnergyRender.RIM);
        // A per-frame copy, so tethers added below never persist into later frames.
        ArrayList<Beam> visible = new ArrayList<>(beams);
        for (LanternNetwork.Beam tether : GripVisuals.beams(event.getPartialTick(),
                event.getPoseStack().m_85850_().m_252922_(), RenderSystem.getProjectionMatrix())) {
            // Tethers are stamped with the current time, so their age is just the partial tick and
            // they draw near full strength.
            visible.add(new Beam(tether, minecraft.f_91073_.m_46467_(), minecraft.f_91073_.m_46472_()));
        }
        for (Beam beam : visible) {
            LanternNetwork.Beam link = beam.link;
            double age = minecraft.f_91073_.m_46467_() - beam.created
                    + event.getPartialTick();
            // Adding the partial tick makes fading smooth between ticks. For example, a normal
            // beam aged 6 has fade 0.5, while a tether would fade out over 5 ticks. Beams starting
            // more than 128 blocks from the camera are skipped.
            float fade = (float) Math.max(0, 1 - age / (link.tether() ? 5 : 12));
            if (fade <= 0 || link.start().m_82557_(camera) > 128 * 128) continue;
            // Working relative to the camera keeps vertex coordinates small.
            Vec3 start = link.start().m_82546_(camera);
            Vec3 end = link.end().m_82546_(camera);
            Vec3 axis = end.m_82546_(start).m_82541_();
            Vec3 u = axis.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            // For a vertical beam, the cross product with up is nearly zero, so the x axis gives
            // the perpendicular instead.
            if (u.m_82556_() < 0.01) u = axis.m_82537_(new Vec3(1, 0, 0)).m_82541_();
            Vec3 v = axis.m_82537_(u).m_82541_();
            // Beam thickness scales with its power, clamped to [0.3, 3].
            float power = Math.max(0.3f, Math.min(3.0f, link.power()));
            // Nested translucent tubes from the outside in; the innermost core is whitened.
            for (int shell = 3; shell >= 0; shell--) {
                // At power 1, shell 3 has radius 0.062 and the core, shell 0, has radius 0.008.
                double radius = (0.008 + shell * 0.018) * power;
                int rgb = shell == 0
                        ? LanternPalette.mix(link.color(), 0xFFFFFF, 0.8f)
                        : link.color();
                // The core is drawn at 0.95; shells 1, 2 and 3 at 0.25, 0.125 and about 0.083, all
                // times fade.
                float alpha = fade * (shell == 0 ? 0.95f : 0.25f / shell);
                for (int i = 0; i < 12; i++) {
                    // Twelve 30-degree segments, each a quad along the beam's length, shaded with
                    // its first edge's normal.
                    double a0 = Math.PI * i / 6, a1 = Math.PI * (i + 1) / 6;
                    Vec3 n0 = u.m_82490_(Math.cos(a0)).m_82549_(v.m_82490_(Math.sin(a0)));
                    Vec3 n1 = u.m_82490_(Math.cos(a1)).m_82549_(v.m_82490_(Math.sin(a1)));
                    Vec3 A = start.m_82549_(n0.m_82490_(radius)), B = end.m_82549_(n0.m_82490_(radius));
                    Vec3 C = end.m_82549_(n1.m_82490_(radius)), D = start.m_82549_(n1.m_82490_(radius));
                    EnergyRender.face(pose, out, new double[][]{
                            {A.f_82479_, A.f_82480_, A.f_82481_},
                            {B.f_82479_, B.f_82480_, B.f_82481_},
                            {C.f_82479_, C.f_82480_, C.f_82481_},
                            {D.f_82479_, D.f_82480_, D.f_82481_}
                    }, (float) n0.f_82479_, (float) n0.f_82480_, (float) n0.f_82481_, rgb, alpha);
                }
            }
            // Rings expanding with age around the beam's end, facing the camera.
            Vec3 normal = end.m_82541_().m_82490_(-1);
            // Because end is relative to the camera, the normal points from the end back toward
            // the viewer. Unlike the tube basis, this one has no fallback when the normal is
            // vertical.
            Vec3 perpA = normal.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            Vec3 perpB = normal.m_82537_(perpA).m_82541_();
            for (int ring = 0; ring < 3; ring++) {
                // Radius grows 0.025 per tick. At age 4 with power 1, ring 1 has radius 0.1 + 0.1
                // + 0.08 = 0.28.
                double radius = (0.1 + age * 0.025 + ring * 0.08) * power;
                for (int i = 0; i < 24; i++) {
                    double n = Math.PI * i / 12, m = Math.PI * (i + 1) / 12;
                    Vec3 A = end.m_82549_(perpA.m_82490_(Math.cos(n) * radius))
                            .m_82549_(perpB.m_82490_(Math.sin(n) * radius));
                    Vec3 B = end.m_82549_(perpA.m_82490_(Math.cos(m) * radius))
                            .m_82549_(perpB.m_82490_(Math.sin(m) * radius));
                    // The outer edge sits 12% farther from the end than the inner edge, so each
                    // ring's width is 12% of its radius.
                    Vec3 C = end.m_82549_(B.m_82546_(end).m_82490_(1.12));
                    Vec3 D = end.m_82549_(A.m_82546_(end).m_82490_(1.12));
                    EnergyRender.face(pose, out, new double[][]{
                            {A.f_82479_, A.f_82480_, A.f_82481_},
                            {B.f_82479_, B.f_82480_, B.f_82481_},
                            {C.f_82479_, C.f_82480_, C.f_82481_},
                            {D.f_82479_, D.f_82480_, D.f_82481_}
                    }, (float) perpA.f_82479_, (float) perpA.f_82480_, (float) perpA.f_82481_, link.color(), fade * 0.5f);
                }
            }
        }
        // Flushes every tube and ring from this frame in one batch.
        buffers.m_109911_();
    }
}
