/*
 * Draws a green outfit over the player's body, arms and legs by building two baked copies of a
 * limb mesh, one for wide arms and one for slim arms, when the class loads. The render pass picks
 * the copy for the player's skin model and draws each part under its matching player-model part.
 * hideCoveredLayers clears the skin's outer-layer flags so they don't show through, and hand()
 * reuses the same per-part drawing for a single arm.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.lantern.LanternOutfit;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** 绿色战衣图层：在玩家身体、手臂和腿部外侧渲染战衣模型。 */
public final class OutfitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Single texture bound for every part; its UV offsets in mesh() follow the 64×64 player skin
     * layout.
     */
    public static final ResourceLocation TEXTURE = new ResourceLocation("lanternsspace", "textures/entity/green_outfit.png");
    /**
     * Baked once with wide arms; the body and legs are always drawn from this copy.
     */
    private static final ModelPart PARTS = mesh(false);
    private static final ModelPart SLIM_PARTS = mesh(true);

    public OutfitLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Each box matches the player model's own box for that part, so drawing it after the parent
     * part's transform wraps the limb exactly.
     */
    private static ModelPart mesh(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        // 每个部位两层：内层扩张 0.015，细节层扩张 0.25；细手臂在 X 方向按比例补偿。
        add(mesh, "body", 16, 16, 16, 32, -4, 0, -2, 8, 12, 4, 1);
        // Slim arms keep the 4-wide box but inflate X by 0.015/0.75 = 0.02 and 0.25/0.75 ≈ 0.333,
        // which the 0.75 X scale in part() shrinks back to 0.015 and 0.25.
        add(mesh, "right_arm", 40, 16, 40, 32, -3, -2, -2, 4, 12, 4, slim ? .75f : 1);
        add(mesh, "left_arm", 32, 48, 48, 48, -1, -2, -2, 4, 12, 4, slim ? .75f : 1);
        add(mesh, "right_leg", 0, 16, 0, 32, -2, 0, -2, 4, 12, 4, 1);
        add(mesh, "left_leg", 16, 48, 0, 48, -2, 0, -2, 4, 12, 4, 1);
        // The texture size given here must match the outfit texture's 64×64 UV layout.
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    private static void add(MeshDefinition mesh, String name, int u, int v, int detailU, int detailV,
            float x, float y, float z, float w, float h, float d, float xScale) {
        // The first texture offset maps the close-fitting cube and the second maps the outer
        // detail cube, at the skin's outer-layer positions.
        mesh.m_171576_().m_171599_(name,
                CubeListBuilder.m_171558_()
                        .m_171514_(u, v).m_171488_(x, y, z, w, h, d, new CubeDeformation(0.015f / xScale, 0.015f, 0.015f))
                        .m_171514_(detailU, detailV)
                        .m_171488_(x, y, z, w, h, d, new CubeDeformation(0.25f / xScale, 0.25f, 0.25f)),
                PartPose.f_171404_);
    }

    /**
     * Only flips visibility flags to false and does nothing when the outfit isn't worn, so other
     * players' skin layers are left alone.
     */
    public static void hideCoveredLayers(PlayerModel<?> model, AbstractClientPlayer player) {
        if (!LanternOutfit.worn(player)) return;
        // 隐藏被战衣覆盖的皮肤外层（外套、袖子、裤腿）。
        model.f_103378_.f_104207_ = false;
        model.f_103374_.f_104207_ = model.f_103375_.f_104207_ = false;
        model.f_103376_.f_104207_ = model.f_103377_.f_104207_ = false;
    }

    private static void part(String name, ModelPart parent, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay, boolean slim, int arm) {
        // If the player-model part is hidden, its outfit piece is skipped as well.
        if (!parent.f_104207_) return;
        // Push and pop bracket the part so its transform and slim scaling don't carry into the
        // next part drawn on the same stack.
        pose.m_85836_();
        parent.m_104299_(pose);
        if (slim && arm != 0) {
            // 细手臂：向外平移并在 X 方向缩放到 3/4 宽。
            pose.m_85837_(arm * .25d / 16d, 0, 0);
            pose.m_85841_(.75f, 1, 1);
        }
        (slim ? SLIM_PARTS : PARTS).m_171324_(name).m_104301_(pose,
                buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light, overlay);
        pose.m_85849_();
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            float limbPos, float limbSpeed, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Skips the whole outfit if it isn't worn or if either of the two player checks holds.
        if (!LanternOutfit.worn(player) || player.m_20145_() || player.m_5833_()) return;
        PlayerModel<AbstractClientPlayer> model = m_117386_();
        // Only the skin model name "slim" selects slim arms; any other name gets wide arms.
        boolean slim = player.m_108564_().equals("slim");
        // Overlay comes from the living-entity renderer for this player, whereas hand() passes a
        // fixed overlay constant.
        int overlay = LivingEntityRenderer.m_115338_(player, 0);
        // Body and legs pass slim false and arm 0, so they never get the arm shift or scale.
        part("body", model.f_102810_, pose, buffers, light, overlay, false, 0);
        part("right_arm", model.f_102811_, pose, buffers, light, overlay, slim, 1);
        part("left_arm", model.f_102812_, pose, buffers, light, overlay, slim, -1);
        part("right_leg", model.f_102813_, pose, buffers, light, overlay, false, 0);
        part("left_leg", model.f_102814_, pose, buffers, light, overlay, false, 0);
    }

    /** 单独渲染一条手臂上的战衣（用于手臂的独立渲染）。 */
    public static void hand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            ModelPart arm, boolean left) {
        // Uses the same checks as the full render, so a lone arm never shows an outfit the body
        // wouldn't.
        if (!LanternOutfit.worn(player) || player.m_20145_() || player.m_5833_()) return;
        // The caller supplies the arm part, so its current pose and visibility drive the drawing.
        part(left ? "left_arm" : "right_arm", arm, pose, buffers, light, OverlayTexture.f_118083_,
                player.m_108564_().equals("slim"), left ? -1 : 1);
    }
}
