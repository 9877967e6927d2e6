// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

/** Holds the entity renderers (built on resource reload from the registered providers). */
public class EntityRenderDispatcher {
    public Map<EntityType<?>, EntityRenderer<?>> f_114362_ = Map.of();
    private Map<String, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private final ItemRenderer itemRenderer;
    private final EntityModelSet models;
    private final Font font;
    private Quaternionf cameraOrientation = new Quaternionf();
    private boolean shadow = true;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet models, Font font) { this.itemRenderer = itemRenderer; this.models = models; this.font = font; }

    public void m_6213_(ResourceManager resources) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, models, font);
        f_114362_ = EntityRenderers.m_174049_(context);
        playerRenderers = EntityRenderers.m_174051_(context);
    }

    public Map<String, EntityRenderer<? extends Player>> getSkinMap() { return playerRenderers; }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> renderer = playerRenderers.get(player.m_108564_());
            return (EntityRenderer<? super T>) (renderer != null ? renderer : playerRenderers.get("default"));
        }
        return (EntityRenderer<? super T>) f_114362_.get(entity.m_6095_());
    }

    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, camX, camY, camZ);
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        pose.m_85836_();
        pose.m_85837_(x, y, z);
        // Only the renderer draws here: no shadow, flames, hitbox or render offset are added,
        // whereas Minecraft's dispatcher adds them.
        renderer.m_7392_(entity, yaw, partialTick, pose, buffers, light);
        pose.m_85849_();
    }

    /**
     * Returns one fixed value for any entity and tick, whereas Minecraft derives it from the light
     * at the entity.
     */
    public <E extends Entity> int m_114394_(E entity, float partialTick) { return 0xF000F0; }
    public void m_252923_(Quaternionf orientation) { cameraOrientation = orientation; }
    public Quaternionf m_253208_() { return cameraOrientation; }
    public void m_114468_(boolean renderShadow) { shadow = renderShadow; }
}
