// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.ItemInHandLayer.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** The items a body holds, each drawn at its arm by the item renderer. */
public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    public ItemInHandLayer(RenderLayerParent<T, M> parent) { super(parent); }

    @Override public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float headYaw, float headPitch) {
        for (HumanoidArm arm : HumanoidArm.values()) {
            ItemStack stack = arm == entity.m_5737_() ? entity.m_21205_() : entity.m_21206_();
            if (stack.m_41619_()) continue;
            pose.m_85836_();
            // Only the arm's own transform is applied here, whereas Minecraft also turns and
            // shifts the item into the hand before drawing.
            if (m_117386_() instanceof HumanoidModel<?> model) (arm == HumanoidArm.RIGHT ? model.f_102811_ : model.f_102812_).m_104299_(pose);
            Minecraft.m_91087_().m_91291_().m_269128_(stack, arm == HumanoidArm.RIGHT ? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND : ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
                    light, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());
            pose.m_85849_();
        }
    }
}
