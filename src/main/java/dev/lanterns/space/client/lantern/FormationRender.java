/*
 * Draws a construct's pieces as energy boxes: all at full size once formation is over, or fragment
 * by fragment while it forms. structure picks the branch from the level's game time plus the
 * partial tick, and cell turns each fragment's 0..1 progress into a box size and brightness.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lanterns.space.lantern.ConstructFormation;
import dev.lanterns.space.lantern.ConstructPattern;
import dev.lanterns.space.lantern.LanternContent;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Client pass that draws construct pieces, growing them in while the construct forms. */
public final class FormationRender {
    private FormationRender() {}

    public static void cell(PoseStack pose, VertexConsumer out, AABB box, int color,
            float alpha, float progress) {
        // Progress at or below zero draws nothing and progress at or above one draws the plain
        // box, so only values strictly between get the grow-in treatment.
        if (progress <= 0F) return;
        if (progress >= 1F) {
            EnergyRender.box(pose, out, box, color, alpha);
            return;
        }
        // Smoothstep easing: progress 0.5 gives eased 0.5 and scale 0.12 + 0.88 × 0.5 = 0.56, so
        // boxes start at 12% of full size rather than from a point.
        float eased = progress * progress * (3F - 2F * progress);
        double scale = 0.12D + 0.88D * eased;
        Vec3 center = box.m_82399_();
        Vec3 half = new Vec3(box.m_82362_(), box.m_82376_(), box.m_82385_())
                .m_82490_(0.5D * scale);
        AABB grown = new AABB(center.m_82546_(half), center.m_82549_(half));
        EnergyRender.box(pose, out, grown, color, alpha * (0.4F + 0.6F * eased));
        // A second, slightly larger shell flashes with sin(progress·π), peaking at progress 0.5
        // with 0.7 × alpha and fading out at both ends.
        EnergyRender.box(pose, out, grown.m_82400_(0.006D), 0xD6FFBD,
                alpha * (float) Math.sin(progress * Math.PI) * 0.7F);
    }

    public static void structure(LanternContent.ConstructData data, float partial,
            PoseStack pose, VertexConsumer out, float alpha) {
        // Without a level the time becomes Double.MAX_VALUE, so the forming check and progress run
        // with the largest possible time.
        double gameTime = data.m_58904_() == null ? Double.MAX_VALUE
                : data.m_58904_().m_46467_() + partial;
        if (!data.forming(gameTime)) {
            for (ConstructPattern.Piece piece : data.pieces()) {
                EnergyRender.box(pose, out, piece.box().m_82406_(0.0004D),
                        data.color, alpha);
            }
            return;
        }
        // Progress is computed per fragment from its rank and the formation count, so fragments
        // with different ranks can be at different stages.
        for (ConstructFormation.Fragment fragment : data.formation()) {
            cell(pose, out, fragment.piece().box().m_82406_(0.0004D), data.color, alpha,
                    ConstructFormation.progress(data.formationStart, gameTime,
                            fragment.rank(), data.formationCount));
        }
    }
}
