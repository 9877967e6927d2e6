package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.RingPlacement;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the worn ring on the player's arm, both on the body model and on the
 * first-person hand.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class WornRing extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /** Set while the first-person hand draws the ring, so the grip capture takes the hand path. */
    private static boolean renderingHand;

    public WornRing(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** The arm the ring is worn on: the off-hand's arm while the ring is held there, else the main arm. */
    private static HumanoidArm arm(AbstractClientPlayer player) {
        // The ring counts as held in the off-hand only when that stack is the ring item; m_20828_
        // gives the other arm, so a right-handed player holding it there wears it on the left.
        return player.m_21206_().m_150930_(LanternContent.RING.get())
                ? player.m_5737_().m_20828_() : player.m_5737_();
    }

    /**
     * Draws the ring on the given model's arm, placed according to its
     * {@link RingPlacement}.
     */
    private static void model(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
            PlayerModel<AbstractClientPlayer> model) {
        ItemStack ring = GreenLantern.ring(player);
        // Nothing is drawn for an empty ring stack or while m_20145_ is true for the player.
        if (ring.m_41619_() || player.m_20145_()) return;
        boolean left = arm(player) == HumanoidArm.LEFT;
        // Every path from here reaches the matching pop at the end, so the arm transform never
        // leaks into later layers.
        pose.m_85836_();
        (left ? model.f_102812_ : model.f_102811_).m_104299_(pose);
        RingPlacement placement = RingPlacement.of(ring);
        // A placement being previewed overrides the stored one for the local player.
        if (LanternClient.previewPlacement != null && player == Minecraft.m_91087_().f_91074_)
            placement = LanternClient.previewPlacement;
        // Offsets are in arm-part units; only the x offset changes sign with the arm, so left and
        // right placements mirror each other.
        switch (placement) {
            case ORIGINAL ->
                    pose.m_85837_(left ? 0.055 : -0.055, 0.57, -0.1);
            case BACK ->
                    pose.m_85837_(left ? 0.03 : -0.03, 0.53, -0.15);
            case FRONT -> {
                pose.m_85837_(left ? 0.03 : -0.03, 0.64, -0.005);
                pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            }
            case OUTER -> {
                // Moved to the outer side of the arm and turned to face outward.
                pose.m_85837_(left ? 0.15 : -0.15, 0.55, 0.0);
                pose.m_252781_(Axis.f_252436_.m_252977_(left ? -90.0F : 90.0F));
            }
        }
        // Styles with their own emblem model are drawn a little smaller.
        LanternPalette.Style style = LanternPalette.style(ring);
        // The yellow style always takes the regular size, even if it reports its own model.
        boolean emblem = style != LanternPalette.YELLOW && LanternPalette.ownModel(style);
        // The emblem size is 0.58 times 0.86, so both kinds keep the same proportions.
        float size = emblem ? 0.49879998F : 0.58F;
        pose.m_85841_(size, size, size);
        // The grip capture sees the pose after placement and scaling, so it matches exactly where
        // the ring is drawn.
        if (renderingHand) GripVisuals.capture(pose); else GripVisuals.captureBody(player, pose);
        Minecraft mc = Minecraft.m_91087_();
        // While lit, the ring uses packed light 0xF000F0 and is drawn at full brightness whatever
        // the surroundings.
        mc.m_91291_().m_269128_(ring, ItemDisplayContext.NONE, LanternFlight.lit(player) ? 0xF000F0 : light,
                OverlayTexture.f_118083_, pose, buffers, player.m_9236_(), player.m_19879_());
        if (LanternFlight.lit(player)) {
            // While lit, a glowing plate is drawn over the emblem face.
            VertexConsumer glow = buffers.m_6299_(EnergyRender.SURFACE);
            // Each plate sits a few thousandths in front of its own face depth, so the emblem and
            // plain faces need different boxes.
            EnergyRender.box(pose, glow, emblem
                            ? new AABB(-0.075, -0.075, -0.193, 0.075, 0.075, -0.188)
                            : new AABB(-0.060, -0.057, -0.181, 0.060, 0.057, -0.171),
                    GreenLantern.color(ring), 0.32F);
        }
        pose.m_85849_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, float swing,
            float swingAmount, float partialTick, float ageInTicks, float yaw, float pitch) {
        // The cast holds because this layer is only typed for a PlayerModel parent.
        model(pose, buffers, light, player, (PlayerModel<AbstractClientPlayer>) this.m_117386_());
    }

    /**
     * The local player's own hand: cancels the held-ring pass and draws the
     * arm with the ring on it instead.
     */
    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        // Hands not holding the ring keep their normal rendering.
        if (!event.getItemStack().m_150930_(LanternContent.RING.get())) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        // Cancelled before the invisibility and camera checks, so the held ring is never drawn the
        // normal way, even when nothing is drawn in its place.
        event.setCanceled(true);
        // Drawn only when the camera is the local player.
        if (player.m_20145_() || mc.m_91288_() != player) return;
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        FlightBodyPresentation.handOffset(pose, player, event.getHand(), event.getPartialTick(),
                event.getSwingProgress());
        boolean left = arm(player) == HumanoidArm.LEFT;
        float side = left ? -1.0F : 1.0F;
        float swing = event.getSwingProgress();
        // The square root of the swing makes the arm move faster early in the swing.
        float root = Mth.m_14116_(swing);
        // Swing and equip motion of the first-person arm.
        pose.m_85837_(side * (0.64 - 0.3 * Math.sin(root * Math.PI)),
                -0.6 + 0.4 * Math.sin(root * Math.PI * 2.0) - event.getEquipProgress() * 0.6,
                -0.72 - 0.4 * Math.sin((double) swing * Math.PI));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * 45.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * (float) Math.sin(root * Math.PI) * 70.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(side * (float) Math.sin(swing * swing * Math.PI) * -20.0F));
        // Brings the pose into the player model's arm frame.
        pose.m_85837_(side * -1.0F, 3.6, 3.5);
        pose.m_252781_(Axis.f_252403_.m_252977_(side * 120.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(200.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(side * -135.0F));
        pose.m_85837_(side * 5.6, 0.0, 0.0);
        // The event is cancelled, so the arm is drawn here before the ring.
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().m_114382_(player);
        if (left) renderer.m_117813_(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        else renderer.m_117770_(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        // The flag is cleared in finally, so an exception thrown while drawing cannot leave later
        // body renders on the hand capture path.
        renderingHand = true;
        try {
            model(pose, event.getMultiBufferSource(), event.getPackedLight(), player, renderer.m_7200_());
        } finally {
            renderingHand = false;
        }
        pose.m_85849_();
    }

}
