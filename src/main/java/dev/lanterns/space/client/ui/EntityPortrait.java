/*
 * Draws an entity turned to face the viewer inside a box, clipped 4 pixels in from each edge. The
 * DigitalEcho overload drives the entity render dispatcher itself, while the LivingEntity overload
 * hands off to the inventory screen's entity renderer. Both save the entity's rotation fields,
 * overwrite them to face front, draw, and then put the saved values back in a finally block. That
 * way the live entity keeps its real rotations even if rendering throws, and the clip is always
 * removed.
 */
package dev.lanterns.space.client.ui;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.lanterns.space.lantern.backup.DigitalEcho;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

/**
 * Draws an entity facing the viewer inside a scissored box.
 */
public final class EntityPortrait {

    /**
     * Draws a {@link DigitalEcho} through the entity render dispatcher, with
     * shadows off and the camera orientation reset. The entity's rotations,
     * the camera orientation and the shadow setting are restored afterwards.
     */
    public static void draw(GuiGraphics g, DigitalEcho entity, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        // The dispatcher's orientation is copied here because it is replaced with identity before
        // drawing and this copy is put back afterwards.
        Quaternionf camera = new Quaternionf(dispatcher.m_253208_());
        // Saved so the forced front-facing pose can be undone.
        float yaw = entity.m_146908_();
        float oldYaw = entity.f_19859_;
        float head = entity.headYaw;
        float oldHead = entity.oldHeadYaw;
        float pitch = entity.headPitch;
        float oldPitch = entity.oldHeadPitch;
        // Clips to the box inset by 4 pixels; the matching call in the finally block removes the
        // clip.
        g.m_280588_(x + 4, y + 4, x + w - 4, y + h - 4);
        g.m_280168_().m_85836_();
        try {
            // The origin is the horizontal centre, 8 pixels above the bottom, at depth 50, so the
            // entity's feet sit near the lower edge.
            g.m_280168_().m_252880_((float) (x + w / 2.0), y + h - 8, 50.0F);
            // The size fits both height and width. For example, w=60 and h=90 give min(40, 30) =
            // 30.
            float scale = Math.min((h - 10) / 2.0F, w / 2.0F);
            g.m_280168_().m_85841_(scale, scale, -scale);
            // GUI y grows downward, so a half turn about Z stands the model upright.
            g.m_280168_().m_252781_(new Quaternionf().rotateZ((float) Math.PI));
            entity.m_146922_(180.0F);
            // The previous-tick values are set as well, so blending old and current values still
            // yields the front-facing pose.
            entity.f_19859_ = 180.0F;
            entity.headYaw = 180.0F;
            entity.oldHeadYaw = 180.0F;
            entity.headPitch = 0.0F;
            entity.oldHeadPitch = 0.0F;
            Lighting.m_166384_();
            dispatcher.m_252923_(new Quaternionf());
            // Shadows are turned off for the portrait; the finally block turns them back on.
            dispatcher.m_114468_(false);
            // Drawn at partial tick 1.0 with the packed full-bright light value.
            RenderSystem.runAsFancy(() -> dispatcher.m_114384_(entity, 0.0, 0.0, 0.0,
                    0.0F, 1.0F, g.m_280168_(), g.m_280091_(), 0xF000F0));
            // Buffered geometry is submitted while the clip and pose are still in place.
            g.m_280262_();
        } finally {
            entity.m_146922_(yaw);
            entity.f_19859_ = oldYaw;
            entity.headYaw = head;
            entity.oldHeadYaw = oldHead;
            entity.headPitch = pitch;
            entity.oldHeadPitch = oldPitch;
            dispatcher.m_252923_(camera);
            dispatcher.m_114468_(true);
            g.m_280168_().m_85849_();
            g.m_280618_();
            Lighting.m_84931_();
        }
    }

    /**
     * Draws any other living entity through the inventory screen's entity
     * renderer, restoring its rotations afterwards.
     */
    public static void draw(GuiGraphics g, LivingEntity entity, int x, int y, int w, int h) {
        float body = entity.f_20883_;
        float head = entity.f_20885_;
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();
        g.m_280588_(x + 4, y + 4, x + w - 4, y + h - 4);
        try {
            entity.f_20885_ = 180.0F;
            entity.f_20883_ = 180.0F;
            entity.m_146922_(180.0F);
            entity.m_146926_(0.0F);
            // This size uses integer halves. For example, w=60 and h=90 give min(40, 30) = 30.
            InventoryScreen.m_280432_(g, x + w / 2,
                    y + h - 8, Math.min((h - 10) / 2, w / 2),
                    new Quaternionf().rotateZ((float) Math.PI), null, entity);
        } finally {
            entity.f_20883_ = body;
            entity.f_20885_ = head;
            entity.m_146922_(yaw);
            entity.m_146926_(pitch);
            g.m_280618_();
        }
    }

    private EntityPortrait() {}

}
