/*
 * Draws one or two translucent energy boxes around each visible part of a player model, following
 * each part's current pose. Each box is a fixed part-sized box grown outward, and grown further
 * where the matching slot holds armor. When doubled, a second, larger and fainter layer is added.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.phys.AABB;

/** Translucent energy shells drawn around the player model's parts, widened over worn armor. */
public final class FlightAura {
    private FlightAura() {}

    public static void render(PlayerModel<AbstractClientPlayer> model, PoseStack pose,
                              MultiBufferSource sources, AbstractClientPlayer player,
                              int color, float opacity, boolean doubled) {
        // Slim arm boxes are 0.1875 wide instead of 0.25, shrinking on the outer side only.
        boolean slim = player.m_108564_().equals("slim");
        for (int layer = 0; layer < (doubled ? 2 : 1); layer++) {
            // Layer 0 grows by 0.036 at 0.40 × opacity. The second layer, drawn only when doubled,
            // grows by 0.048 at 0.10 × opacity.
            double growth = 0.036 + layer * 0.012;
            float alpha = (layer == 0 ? 0.40f : 0.10f) * opacity;
            double headAddition = armor(player, EquipmentSlot.HEAD);
            double bodyAddition = armor(player, EquipmentSlot.CHEST);
            // Legs take the larger of half the leggings padding and the full boots padding, so
            // leggings alone add 0.03125 and boots add 0.0625.
            double legAddition = Math.max(armor(player, EquipmentSlot.LEGS) * 0.5,
                    armor(player, EquipmentSlot.FEET));
            shell(model.f_102808_, pose, sources, new AABB(-.25, -.5, -.25, .25, 0, .25),
                    growth + headAddition, color, alpha);
            shell(model.f_102810_, pose, sources, new AABB(-.25, 0, -.125, .25, .75, .125),
                    growth + bodyAddition, color, alpha);
            shell(model.f_102811_, pose, sources, new AABB(slim ? -.125 : -.1875, -.125, -.125, .0625, .625, .125),
                    growth + bodyAddition, color, alpha);
            shell(model.f_102812_, pose, sources, new AABB(-.0625, -.125, -.125, slim ? .125 : .1875, .625, .125),
                    growth + bodyAddition, color, alpha);
            shell(model.f_102813_, pose, sources, new AABB(-.125, 0, -.125, .125, .75, .125),
                    growth + legAddition, color, alpha);
            shell(model.f_102814_, pose, sources, new AABB(-.125, 0, -.125, .125, .75, .125),
                    growth + legAddition, color, alpha);
        }
    }

    private static double armor(AbstractClientPlayer player, EquipmentSlot slot) {
        // Gives one sixteenth of extra growth when the slot holds any ArmorItem, and none
        // otherwise.
        return player.m_6844_(slot).m_41720_() instanceof ArmorItem ? 0.0625 : 0;
    }

    private static void shell(ModelPart part, PoseStack pose, MultiBufferSource sources, AABB box, double growth,
                              int color, float alpha) {
        // Hidden parts draw nothing. Applying the part's transform makes the box follow the part's
        // animation.
        if (!part.f_104207_) return;
        pose.m_85836_();
        part.m_104299_(pose);
        // Inflating grows every side of the box by the growth value, so each dimension widens by
        // twice that amount.
        EnergyRender.box(pose, sources.m_6299_(EnergyRender.RIM), box.m_82400_(growth), color, alpha);
        pose.m_85849_();
    }
}
