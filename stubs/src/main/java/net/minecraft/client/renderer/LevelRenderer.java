// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

/**
 * Renders the client level as Minecraft does, drawing nothing: fog colour and fog (Forge's viewport events), the
 * sky (the level's sky effects), the entities and the block entities within render distance through their
 * renderers, the clouds, and Forge's render stages between them. The pose carries the camera's rotation;
 * positions are relative to the camera.
 */
public class LevelRenderer {
    /**
     * Empty here; the game marks the sections covering this block box for rebuilding.
     */
    public void m_109494_(int x1, int y1, int z1, int x2, int y2, int z2) {}

    /**
     * No terrain, translucent blocks, particles or weather are handled here; their stages are
     * still posted in the game's order, with nothing rendered before them.
     */
    public void m_109599_(PoseStack pose, float partialTick, Camera camera, GameRenderer gameRenderer, Matrix4f projection, Frustum frustum, int renderTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        DimensionSpecialEffects effects = level.m_104583_();
        Vec3 at = camera.m_90583_();
        int chunks = minecraft.f_91066_.m_193772_();
        float distance = chunks * 16;
        float daylight = Mth.m_14036_(Mth.m_14089_(level.m_46942_(partialTick) * ((float) Math.PI * 2F)) * 2.0F + 0.5F, 0.0F, 1.0F);
        Vec3 fogColor = effects.m_5927_(new Vec3(0.7529412, 0.84705883, 1.0), daylight);
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, (float) fogColor.f_82479_, (float) fogColor.f_82480_, (float) fogColor.f_82481_));
        Runnable skyFog = () -> fog(gameRenderer, camera, partialTick, 0, distance);
        skyFog.run();
        effects.renderSky(level, renderTick, partialTick, pose, camera, projection, false, skyFog);
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, renderTick, partialTick, camera, frustum);
        fog(gameRenderer, camera, partialTick, distance - Mth.m_14036_(distance / 10.0F, 4.0F, 64.0F), distance);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, projection, renderTick, partialTick, camera, frustum);

        var buffers = minecraft.m_91269_().m_110104_();
        EntityRenderDispatcher entities = minecraft.m_91290_();
        entities.m_252923_(camera.m_253121_());
        for (Entity entity : level.allEntities()) {
            if (Math.abs(entity.m_20185_() - at.f_82479_) > distance || Math.abs(entity.m_20189_() - at.f_82481_) > distance
                    || !entities.m_114397_(entity, frustum, at.f_82479_, at.f_82480_, at.f_82481_)) continue;
            if (entity == camera.m_90592_() && !camera.m_90594_() && !(entity instanceof LivingEntity living && living.m_5803_())) continue;
            if (entity instanceof LocalPlayer && camera.m_90592_() != entity) continue;
            entities.m_114384_(entity, Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - at.f_82479_,
                    Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - at.f_82480_,
                    Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - at.f_82481_,
                    Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()), partialTick, pose, buffers, entities.m_114394_(entity, partialTick));
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, renderTick, partialTick, camera, frustum);

        var blockEntities = minecraft.m_167982_();
        blockEntities.m_173564_(level, camera);
        // Block entities come from every chunk in a square of render distance around the camera,
        // not from the game's compiled visible sections.
        int cx = Mth.m_14107_(at.f_82479_) >> 4, cz = Mth.m_14107_(at.f_82481_) >> 4;
        for (int x = cx - chunks; x <= cx + chunks; x++)
            for (int z = cz - chunks; z <= cz + chunks; z++)
                for (BlockEntity blockEntity : level.m_6325_(x, z).m_62954_().values().toArray(new BlockEntity[0]))
                    blockEntities.m_112267_(blockEntity, partialTick, pose, buffers);
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, projection, renderTick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, projection, renderTick, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, renderTick, partialTick, camera, frustum);
        effects.renderClouds(level, renderTick, partialTick, pose, at.f_82479_, at.f_82480_, at.f_82481_, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, renderTick, partialTick, camera, frustum);
    }

    /** The fog from near to far (Forge's RenderFog may move it; the fog itself is not drawn). */
    private static void fog(GameRenderer gameRenderer, Camera camera, float partialTick, float near, float far) {
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.RenderFog(gameRenderer, camera, partialTick, far, near));
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, int renderTick, float partialTick, Camera camera, Frustum frustum) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, renderTick, partialTick, camera, frustum));
    }

    /** The packed light at a position: full block and sky light (there is no light engine to ask here). */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) { return 0xF000F0; }
}
