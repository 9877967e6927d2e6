package dev.lanterns.space.client;

import dev.lanterns.space.SpaceDimensions;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only listener; it renders players that the normal pass never reached while the level is
 * the space dimension.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class SpacePlayerVisibility {
    // Players the regular renderer already tried to draw this frame.
    private static final Set<UUID> attempted = new HashSet<>();

    /**
     * Runs last and also sees cancelled events, so a player counts as attempted even when another
     * handler cancelled its render.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void player(RenderPlayerEvent.Pre event) {
        attempted.add(event.getEntity().m_20148_());
    }

    // In space, draws any visible player the regular renderer skipped this frame.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void stage(RenderLevelStageEvent event) {
        // AFTER_SKY comes before entities in each frame, so clearing here scopes the set to one
        // frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            attempted.clear();
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Skips the shadow pass of a shader pack, so players are not drawn a second time into the
        // shadow map.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || mc.f_91073_ == null || mc.f_91074_ == null
                || !mc.f_91073_.m_46472_().equals(SpaceDimensions.SPACE) || ShaderPackCompatibility.shadowPass()) return;
        Vec3 eye = event.getCamera().m_90583_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        var buffers = mc.m_91269_().m_110104_();
        float partialTick = event.getPartialTick();
        for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
            // 16384 is 128 squared, so players more than 128 blocks from the camera are skipped;
            // the frustum test uses a box grown by 0.5 and is not applied to the local player.
            if (attempted.contains(player.m_20148_()) || player.m_213877_() || player.m_20177_(mc.f_91074_)
                    || player.m_20238_(eye) > 16384.0D
                    || player == event.getCamera().m_90592_() && !event.getCamera().m_90594_()
                    || player == mc.f_91074_ && mc.m_91288_() != mc.f_91074_
                    || player != mc.f_91074_ && !event.getFrustum().m_113029_(player.m_20191_().m_82400_(0.5D))) {
                continue;
            }
            // Positions are interpolated between the previous and current tick and made relative
            // to the camera, because the pose stack is camera-relative.
            dispatcher.m_114384_(player,
                    Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_()) - eye.f_82479_,
                    Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_()) - eye.f_82480_,
                    Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_()) - eye.f_82481_,
                    Mth.m_14179_(partialTick, player.f_19859_, player.m_146908_()), partialTick, event.getPoseStack(), buffers,
                    dispatcher.m_114394_(player, partialTick));
        }
        // Flushes the batched buffers so the added players appear in this stage.
        buffers.m_109911_();
    }
}
