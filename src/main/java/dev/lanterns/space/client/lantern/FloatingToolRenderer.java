/*
 * Renders a FloatingTool entity by drawing its EnergyTool stack with the same baked model that
 * EquipmentRenderer picks for held tools. The carrier's swing progress tilts and shifts the model.
 * A bow whose carrier is using it picks one of three pull models from its charge. The item is
 * drawn at full brightness through ProjectionVertices with 0.86 over an atlas render type, then
 * the base renderer runs.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lanterns.space.lantern.EnergyTool;
import dev.lanterns.space.lantern.FloatingTool;
import dev.lanterns.space.lantern.HandheldAbility;
import dev.lanterns.space.lantern.ToolSize;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Draws a floating energy tool with the same model as held equipment. */
public final class FloatingToolRenderer extends EntityRenderer<FloatingTool> {
    public FloatingToolRenderer(EntityRendererProvider.Context context) { super(context); }
    @Override public ResourceLocation m_5478_(FloatingTool tool) { return TextureAtlas.f_118259_; }

    @Override public void m_7392_(FloatingTool tool, float yaw, float partial, PoseStack pose,
                                  MultiBufferSource buffers, int light) {
        ItemStack stack = tool.tool();
        // Stacks that aren't EnergyTool items draw nothing, not even the base renderer.
        if (!(stack.m_41720_() instanceof EnergyTool energy)) return;
        LivingEntity carrier = tool.carrier();
        // sin(progress × π) is 0 at both ends of a swing and 1 midway through it.
        float swing = carrier == null ? 0 : (float)Math.sin(carrier.m_21324_(partial) * Math.PI);
        int pull = -1;
        if (carrier != null && energy.ability == HandheldAbility.BOW && carrier.m_6117_()) {
            // The value plus partial, divided by 20: 18 gives 0.9 and pull 2, 13 gives 0.65 and
            // pull 1, lower gives 0; -1 stays for a bow that isn't being drawn.
            float charge = (carrier.m_21252_() + partial) / 20;
            pull = charge >= .9f ? 2 : charge >= .65f ? 1 : 0;
        }
        float scale = ToolSize.of(stack).scale;
        pose.m_85836_();
        // Interpolated yaw, offset by the ability's facing.
        pose.m_252781_(Axis.f_252436_.m_252977_(facing(energy.ability) - Mth.m_14189_(partial, tool.f_19859_, tool.m_146908_())));
        pose.m_85837_(0, scale * .5, swing * .7);
        pose.m_252781_(Axis.f_252403_.m_252977_(-swing * 65));
        pose.m_252781_(Axis.f_252529_.m_252977_(swing * 18));
        pose.m_85841_(scale, scale, scale);
        // After scaling, shifts the unit model so it is centred on the origin.
        pose.m_85837_(-.5, -.5, -.5);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91291_().m_115189_(minecraft.m_91304_().getModel(EquipmentRenderer.model(energy.ability, pull)),
                stack, 0xf000f0, OverlayTexture.f_118083_, pose,
                new ProjectionVertices(buffers.m_6299_(RenderType.m_234338_(TextureAtlas.f_118259_)), .86f));
        // Pops the transform before the base renderer runs, so that renderer is unaffected by it.
        pose.m_85849_(); super.m_7392_(tool, yaw, partial, pose, buffers, light);
    }

    /**
     * Swords and pickaxes face 270 degrees; every other ability faces 90.
     */
    private static int facing(HandheldAbility ability) {
        return switch (ability) {
            case SWORD, PICKAXE -> 270;
            case AXE, SHOVEL, HOE, IGNITER, BOW -> 90;
        };
    }
}
