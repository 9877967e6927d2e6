/*
 * Redraws the level's sky at the end of the level pass when ShaderPackCompatibility.active() and
 * the client is in SpaceDimensions.SPACE or SURFACE. At AFTER_ENTITIES, render stores a copy of
 * the pose matrices with the render and partial tick. At AFTER_LEVEL, worldPose rebuilds a
 * PoseStack from that copy only if both ticks still match. drawing is true only while that redraw
 * runs.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.SpaceDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class CelestialSkyPass {
    private static boolean drawing;

    private static View view;

    private record View(Matrix4f pose, Matrix3f normal, int tick, float partial) {
    }

    static boolean drawing() {
        return drawing;
    }

    /**
     * Other stages get the event's own stack. At AFTER_LEVEL the result is null when no snapshot
     * exists yet or it belongs to another frame, and render then skips the redraw.
     */
    static PoseStack worldPose(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return event.getPoseStack();
        }

        // Reuse the pose captured after entities, but only for the same frame.
        if (view == null || view.tick != event.getRenderTick() || view.partial != event.getPartialTick()) {
            return null;
        }

        PoseStack pose = new PoseStack();
        // set copies the snapshot values into the new stack, so callers can change the returned
        // stack without altering view.
        pose.m_85850_().m_252922_().set(view.pose);
        pose.m_85850_().m_252943_().set(view.normal);
        return pose;
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            PoseStack.Pose pose = event.getPoseStack().m_85850_();
            // Copied so that later changes to the event's matrices don't alter the snapshot.
            view = new View(new Matrix4f(pose.m_252922_()), new Matrix3f(pose.m_252943_()),
                    event.getRenderTick(), event.getPartialTick());
            return;
        }

        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL
                || !ShaderPackCompatibility.active()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null
                || (!level.m_46472_().equals(SpaceDimensions.SPACE)
                && !level.m_46472_().equals(SpaceDimensions.SURFACE))) {
            return;
        }

        PoseStack pose = worldPose(event);
        if (pose == null) {
            return;
        }

        drawing = true;
        try {
            level.m_104583_().renderSky(level, event.getRenderTick(), event.getPartialTick(), pose,
                    event.getCamera(), event.getProjectionMatrix(), false, () -> {
                    });
        } finally {
            // Runs in finally, so the flag clears even if renderSky throws, and the shader color
            // goes back to opaque white for whatever draws next.
            drawing = false;
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private CelestialSkyPass() {
    }
}
