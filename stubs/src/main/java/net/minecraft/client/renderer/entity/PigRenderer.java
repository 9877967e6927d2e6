// Stand-in for Minecraft's net.minecraft.client.renderer.entity.PigRenderer.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;

/** Its model has no parts here: nothing is drawn. */
public class PigRenderer extends MobRenderer<Pig, HierarchicalModel<Pig>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/pig/pig.png");

    public PigRenderer(EntityRendererProvider.Context context) {
        // No saddle layer is added here, unlike Minecraft's pig renderer.
        super(context, new HierarchicalModel<>() {
            private final ModelPart root = new ModelPart(List.of(), Map.of());
            @Override public ModelPart m_142109_() { return root; }
            @Override public void m_6973_(Pig pig, float limbSwing, float limbSwingAmount, float ageInTicks, float headYaw, float headPitch) {}
        }, 0.7F);
    }

    @Override public ResourceLocation m_5478_(Pig pig) { return TEXTURE; }
}
