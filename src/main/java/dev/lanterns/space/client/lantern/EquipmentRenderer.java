/*
 * Renders energy equipment on the client, both as items and as arrow entities. During mod-bus
 * setup it registers each ability's idle sprite model plus three bow pulling frames, and a colour
 * handler that tints each equipment item from its "Color" tag or a default palette energy, with
 * tint layer 1 lightened toward white. At draw time the item renderer picks the model for the
 * tool's ability. For a bow being drawn by the player named in its "Owner" tag, it picks the frame
 * matching draw progress instead. It then grows the model from 70% after the stored "FormedAt"
 * time and draws it at full brightness through ProjectionVertices. The nested arrow renderer draws
 * energy arrows as coloured boxes, adding crossed fins for sizes other than HANDHELD.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lanterns.space.lantern.EnergyArrow;
import dev.lanterns.space.lantern.EnergyTool;
import dev.lanterns.space.lantern.HandheldAbility;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.ToolSize;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renders energy equipment items with their sprite models, tinted by the stack's colour. */
@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EquipmentRenderer extends BlockEntityWithoutLevelRenderer {
    public EquipmentRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    /**
     * Supplies the item renderer lazily: it is built on the first request, since its constructor
     * reads from the Minecraft instance, and the same renderer is returned for every later
     * request.
     */
    public static final class Extension implements IClientItemExtensions {
        private EquipmentRenderer renderer;

        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            if (renderer == null) renderer = new EquipmentRenderer();
            return renderer;
        }
    }

    /**
     * For example, BOW with frame 1 gives "lanternsspace:item/<id>_pulling_1_sprite", while any
     * other ability ignores the frame and gets "item/<id>_sprite".
     */
    public static ResourceLocation model(HandheldAbility ability, int bowFrame) {
        // Only the bow has pulling frames; a negative frame selects the idle model.
        String suffix = ability == HandheldAbility.BOW && bowFrame >= 0 ? "_pulling_" + bowFrame : "";
        return ResourceLocation.fromNamespaceAndPath("lanternsspace",
                "item/" + ability.id() + suffix + "_sprite");
    }

    @SubscribeEvent
    public static void models(ModelEvent.RegisterAdditional event) {
        for (HandheldAbility ability : HandheldAbility.values()) event.register(model(ability, -1));
        // Frames 0 to 2 are exactly the values the item renderer can pick for a drawn bow, so each
        // of them has a registered model.
        for (int frame = 0; frame < 3; frame++) {
            event.register(model(HandheldAbility.BOW, frame));
        }
    }

    @SubscribeEvent
    public static void colors(RegisterColorHandlersEvent.Item event) {
        for (HandheldAbility ability : HandheldAbility.values()) {
            event.register((stack, layer) -> {
                // Layer 0 gets the stored colour, or LanternPalette.energy(128) when the stack has
                // no "Color" tag. Layer 1 gets that colour mixed 62% toward white, and any other
                // layer index returns the colour unchanged.
                int color = stack.m_41782_() && stack.m_41783_().m_128441_("Color")
                        ? stack.m_41783_().m_128451_("Color") : LanternPalette.energy(128);
                return layer == 1 ? LanternPalette.mix(color, 0xffffff, 0.62f) : color;
            }, LanternContent.EQUIPMENT.get(ability).get());
        }
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                          MultiBufferSource sources, int light, int overlay) {
        if (!(stack.m_41720_() instanceof EnergyTool tool)) return;
        // Sizes other than HANDHELD draw nothing in either third-person hand or in any context
        // matching the first check. HANDHELD tools draw in every context.
        if (ToolSize.of(stack) != ToolSize.HANDHELD
                && (context.m_269069_()
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level or an "Owner" tag the owner stays null, and the progress and frame below
        // then fall to 0 and -1.
        Player owner = minecraft.f_91073_ == null || !stack.m_41782_() || !stack.m_41783_().m_128403_("Owner")
                ? null : minecraft.f_91073_.m_46003_(stack.m_41783_().m_128342_("Owner"));
        // Progress counts only while the owner is using this same stack: the owner's tick count
        // plus the partial tick, over 20, capped at 1. For example, 14 ticks plus 0.5 gives 0.725.
        float progress = owner != null && owner.m_6117_()
                && ItemStack.m_150942_(owner.m_21211_(), stack)
                ? Math.min(1f, (owner.m_21252_() + minecraft.m_91296_()) / 20f) : 0f;
        boolean pulling = tool.ability == HandheldAbility.BOW && owner != null && owner.m_6117_()
                && ItemStack.m_150942_(owner.m_21211_(), stack);
        // Progress of at least 0.9 gives frame 2 and at least 0.65 gives frame 1, so 0.725 picks
        // frame 1. Anything lower gives frame 0. Tools that are not bows, and bows not being
        // drawn, get -1, the idle model.
        int frame = pulling ? (progress >= 0.9f ? 2 : progress >= 0.65f ? 1 : 0) : -1;
        BakedModel baked = minecraft.m_91304_().getModel(model(tool.ability, frame));
        long now = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_46467_();
        long formed = stack.m_41782_() ? stack.m_41783_().m_128454_("FormedAt") : 0L;
        // Formation is 1 in the GUI or when no "FormedAt" is stored. Otherwise it is the elapsed
        // ticks plus the partial tick, over 10, clamped to 0..1. For example, 4 ticks gives 0.4,
        // so reformation is 0.7 + 0.3 × (1 − 0.36) = 0.892.
        float formage = context == ItemDisplayContext.GUI || formed == 0L
                ? 1f : Mth.m_14036_((now - formed + minecraft.m_91296_()) / 10f, 0f, 1f);
        // Grows from 70% to full size over the first ticks after the item is formed.
        float reformation = 0.7f + 0.3f * (1f - (1f - formage) * (1f - formage));
        pose.m_85836_();
        // Translating to the centre before scaling, and back afterwards, keeps the model centred
        // in its unit space while it grows.
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_85841_(reformation, reformation, reformation);
        pose.m_85837_(-0.5, -0.5, -0.5);
        // The packed light 0xf000f0 replaces the incoming light so the item draws at full
        // brightness. Its vertices pass through ProjectionVertices with 0.85 on a block-atlas
        // render type.
        minecraft.m_91291_().m_115189_(baked, stack, 0xf000f0, overlay, pose,
                new ProjectionVertices(sources.m_6299_(
                        RenderType.m_234338_(TextureAtlas.f_118259_)), 0.85f));
        pose.m_85849_();
    }

    /** Renders an energy arrow as a glowing shaft with a head, widened for larger sizes. */
    public static final class ArrowRenderer extends EntityRenderer<EnergyArrow> {
        public ArrowRenderer(EntityRendererProvider.Context context) {
            super(context);
        }

        @Override
        public ResourceLocation m_5478_(EnergyArrow entity) {
            // Only a fixed white texture is reported; each box gets its colour from
            // entity.color().
            return new ResourceLocation("minecraft", "textures/misc/white.png");
        }

        @Override
        public void m_7392_(EnergyArrow entity, float yaw, float tick, PoseStack pose,
                            MultiBufferSource sources, int light) {
            pose.m_85836_();
            // Yaw and pitch are each interpolated from their previous to current values by the
            // partial tick, with yaw offset by -90 degrees, so the X-aligned boxes below follow
            // the arrow between ticks.
            pose.m_252781_(Axis.f_252436_.m_252977_(
                    Mth.m_14179_(tick, entity.f_19859_, entity.m_146908_()) - 90f));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(tick, entity.f_19860_, entity.m_146909_())));
            float scale = entity.size().scale;
            pose.m_85841_(scale, scale, scale);
            // The shaft runs from -0.45 to 0.2 on X. The wider head, from 0.14 to 0.29, overlaps
            // the shaft's end and is drawn on the rim layer at 0.8 alpha.
            EnergyRender.box(pose, sources.m_6299_(EnergyRender.SURFACE),
                    new AABB(-0.45, -0.018, -0.018, 0.2, 0.018, 0.018), entity.color(), 1f);
            EnergyRender.box(pose, sources.m_6299_(EnergyRender.RIM),
                    new AABB(0.14, -0.045, -0.045, 0.29, 0.045, 0.045), entity.color(), 0.8f);
            if (entity.size() != ToolSize.HANDHELD) {
                // Dividing by scale cancels the pose scaling, so the fins reach the size's radius
                // in world units. For example, radius 1.5 at scale 3 gives 0.5 locally, which
                // scales back to 1.5.
                double area = entity.size().radius / scale;
                EnergyRender.box(pose, sources.m_6299_(EnergyRender.RIM),
                        new AABB(0.14, -area, -0.025, 0.25, area, 0.025), entity.color(), 0.25f);
                EnergyRender.box(pose, sources.m_6299_(EnergyRender.RIM),
                        new AABB(0.14, -0.025, -area, 0.25, 0.025, area), entity.color(), 0.25f);
            }
            pose.m_85849_();
        }
    }
}
