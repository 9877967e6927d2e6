/*
 * Draws an EnergyBolt as a trail of nine translucent energy cubes stretched backwards along its
 * current motion. The cubes shrink and fade toward the tail, and the head cube is blended 70 %
 * toward white.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.lantern.EnergyBolt;
import dev.lanterns.space.lantern.LanternPalette;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

public final class EnergyBoltRenderer extends EntityRenderer<EnergyBolt> {
    public EnergyBoltRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override public ResourceLocation m_5478_(EnergyBolt entity) {
        return new ResourceLocation("minecraft", "textures/block/emerald_block.png");
    }

    @Override public void m_7392_(EnergyBolt entity, float yaw, float partial,
            PoseStack pose, MultiBufferSource buffers, int light) {
        var consumer = buffers.m_6299_(EnergyRender.SURFACE);
        var motion = entity.m_20184_();
        // Cubes go from the tail (i = 8) to the head (i = 0), and each has its own pose pairing so
        // offsets do not add up.
        for (int i = 8; i >= 0; --i) {
            double along = i / 8.0;
            pose.m_85836_();
            // The tail sits 70 % of one motion step behind the entity, opposite the direction of
            // travel.
            pose.m_85837_(-motion.f_82479_ * along * .7, -motion.f_82480_ * along * .7,
                -motion.f_82481_ * along * .7);
            // Radius falls from 0.07 at the head to 0.07 * 0.44 = 0.0308 at the tail, and alpha
            // from 0.85 to 0.20.
            double radius = .07 * (1 - along * .7);
            EnergyRender.box(pose, consumer, new AABB(-radius, -radius, -radius, radius, radius, radius),
                i == 0 ? LanternPalette.mix(entity.color(), 0xFFFFFF, .7f) : entity.color(),
                (float) (.85 - along * .65));
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
