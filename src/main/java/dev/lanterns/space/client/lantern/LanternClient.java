/*
 * Connects the lantern ring to the client. A tick handler turns queued key presses into network
 * actions or screens. Input handlers cancel vanilla attack or use clicks when USE_CONSTRUCT shares
 * their key or the player owns a nearby construct actor. A HUD handler draws the ring's energy
 * bar. The Aura layer draws the aura and chest motif on players, and for the local player it uses
 * the static preview in place of the ring's stored settings. The nested Registration class, on the
 * mod bus, registers the key mappings, the construct block's render type, the player layers and
 * the entity renderers.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.lanterns.space.lantern.AbilityNetwork;
import dev.lanterns.space.lantern.ConstructActor;
import dev.lanterns.space.lantern.EnergyEquipment;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternNetwork;
import dev.lanterns.space.lantern.LanternOutfit;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.RingActivity;
import dev.lanterns.space.lantern.RingPlacement;
import dev.lanterns.space.lantern.backup.BackupNetwork;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.lwjgl.glfw.GLFW;

/** Client-side key handling, HUD and renderer registration for the lantern ring. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class LanternClient {
    /** Ring settings previewed on the local player before they are applied. */
    public record Preview(int hue, int glow, boolean aura, boolean motif) {}
    public static RingPlacement previewPlacement;

    /**
     * When non-null, Aura shows these settings on the local player in place of the ring's stored
     * ones, and it still draws when the ring's charge is zero.
     */
    public static Preview preview;
    /**
     * Each mapping declared here is also registered in Registration.keys, and each default is a
     * GLFW key code in the shared lanternsspace category.
     */
    public static final KeyMapping BACKUP = new KeyMapping(
            "key.lanternsspace.backup", GLFW.GLFW_KEY_Y, "key.categories.lanternsspace");

    public static final KeyMapping GRAB = new KeyMapping(
            "key.lanternsspace.grab", GLFW.GLFW_KEY_R, "key.categories.lanternsspace");

    public static final KeyMapping CONSTRUCT = new KeyMapping(
            "key.lanternsspace.construct", GLFW.GLFW_KEY_C, "key.categories.lanternsspace");

    public static final KeyMapping LOADOUT = new KeyMapping(
            "key.lanternsspace.loadout", GLFW.GLFW_KEY_N, "key.categories.lanternsspace");

    public static final KeyMapping FLIGHT_MODE = new KeyMapping(
            "key.lanternsspace.flight_mode", GLFW.GLFW_KEY_B, "key.categories.lanternsspace");

    public static final KeyMapping USE_CONSTRUCT = new KeyMapping(
            "key.lanternsspace.use_construct", GLFW.GLFW_KEY_X, "key.categories.lanternsspace");

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // The client tick fires in two phases, and this early return lets the handler run once per
        // tick, at END.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // These four ticks come before the player check, so open screens and bars advance even
        // with no player or with blocked input.
        BackupScreen.tickOpen();
        MindNavigation.tickOpen();
        ConstructBar.tick();
        ToolWheel.tick();
        // Without a player, or while input is blocked, queued presses are discarded.
        if (minecraft.f_91074_ == null || LanternInput.blocked()) {
            // Draining every mapping here, GRAB and USE_CONSTRUCT included, stops presses made
            // while blocked from firing later when input is allowed again.
            for (KeyMapping key : new KeyMapping[]{LOADOUT, FLIGHT_MODE,
                    USE_CONSTRUCT, GRAB, CONSTRUCT, BACKUP, VehicleClient.LEAVE}) {
                while (key.m_90859_()) {}
            }
            return;
        }
        VehicleClient.tick();
        // Each queued press sends one backup request with the same fixed arguments.
        while (BACKUP.m_90859_()) {
            BackupNetwork.send(0, null, -1, "");
        }
        while (LOADOUT.m_90859_()) {
            // A press made while the ring stack fails m_41619_ is consumed by the loop but does
            // nothing.
            if (GreenLantern.ring(minecraft.f_91074_).m_41619_()) continue;
            // With f_92090_ down, the press opens the loadout screen; otherwise it sends ability 2
            // with the ring's backup id. CONSTRUCT uses the same modifier test.
            if (minecraft.f_91066_.f_92090_.m_90857_()) {
                minecraft.m_91152_(new ConstructLoadoutScreen());
            } else {
                AbilityNetwork.send(2, 0,
                        BackupService.ringId(GreenLantern.ring(minecraft.f_91074_)));
            }
        }
        while (FLIGHT_MODE.m_90859_()) {
            // Each press sends action 5, with no ring check on the client.
            LanternNetwork.action(5);
        }
        while (CONSTRUCT.m_90859_()) {
            // While GripVisuals holds something or the construct bar is previewing, presses are
            // consumed and ignored.
            if (GripVisuals.held() != null || ConstructBar.previewing()) continue;
            // Action 4 is sent with f_92090_ held and action 3 without it, so one key serves both.
            LanternNetwork.action(minecraft.f_91066_.f_92090_.m_90857_()
                    ? 4
                    : 3);
        }
    }

    @SubscribeEvent
    public static void wheelRepeat(InputEvent.Key event) {
        // Only repeat events for USE_CONSTRUCT's key are drained, so the first press and the
        // release still count.
        if (event.getAction() == GLFW.GLFW_REPEAT
                && USE_CONSTRUCT.m_90832_(event.getKey(), event.getScanCode())) {
            while (USE_CONSTRUCT.m_90859_()) {
                // Discard clicks queued by key-repeat events.
            }
        }
    }

    @SubscribeEvent
    public static void pendingScreens(ScreenEvent.Opening event) {
        // Both screens get the screen about to open, so they can react before it replaces the
        // current one.
        BackupScreen.changingScreen(event.getNewScreen());
        MindNavigation.changingScreen(event.getNewScreen());
    }

    /**
     * HIGHEST priority lets this cancel the click before normal-priority subscribers such as
     * attack, which returns early on canceled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void wheelGesture(InputEvent.InteractionKeyMappingTriggered event) {
        // While the construct key is held, suppress the vanilla attack/use bound to the same key.
        Minecraft m = Minecraft.m_91087_();
        // Nothing is suppressed with no player, with f_91080_ set, without a ring unless
        // RinglessClient is available, or when LanternInput is owned by anything other than WORLD.
        if (m.f_91074_ == null || m.f_91080_ != null
                || (GreenLantern.ring(m.f_91074_).m_41619_() && !RinglessClient.available())
                || LanternInput.owner() != LanternInput.Owner.WORLD) return;
        if (USE_CONSTRUCT.m_90857_()) {
            // The click is canceled only when USE_CONSTRUCT shares its key with the triggering
            // mapping: f_92096_ for attacks and f_92095_ for use. For example, with both bound to
            // the same mouse button, an attack click made while USE_CONSTRUCT is down is swallowed
            // without a swing.
            if ((event.isAttack() && USE_CONSTRUCT.getKey().equals(m.f_91066_.f_92096_.getKey()))
                    || (event.isUseItem() && USE_CONSTRUCT.getKey().equals(m.f_91066_.f_92095_.getKey()))) {
                event.setCanceled(true);
                event.setSwingHand(false);
            }
        }
    }

    @SubscribeEvent
    public static void attack(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Energy equipment in the main hand and looking at a battery with f_92090_ held both keep
        // the normal attack.
        if (event.isCanceled() || !event.isAttack() || minecraft.f_91074_ == null
                || LanternInput.blocked() || minecraft.f_91073_ == null
                || EnergyEquipment.isEnergy(minecraft.f_91074_.m_21205_())
                || (minecraft.f_91066_.f_92090_.m_90857_() && BatteryClient.looking())) return;
        // Looks for ConstructActor entities inside the player's box grown by 20 whose design tag
        // "Owner" equals the player's m_19879_. If any match, the attack is replaced by action 6.
        boolean held = !minecraft.f_91073_.m_6443_(ConstructActor.class,
                minecraft.f_91074_.m_20191_().m_82400_(20),
                actor -> actor.design().m_128451_("Owner") == minecraft.f_91074_.m_19879_()).isEmpty();
        if (!held) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        LanternNetwork.action(6);
    }

    /** Ring energy bar and percentage above the hotbar. */
    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        // The HUD is hidden with no player, with f_92062_ set, or with any screen open.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
            return;
        }
        ItemStack ring = GreenLantern.ring(minecraft.f_91074_);
        if (ring.m_41619_()) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        int color = GreenLantern.color(ring);
        int power = GreenLantern.charge(ring);
        // The backing strip is 122 by 5 pixels, centered; the fill sits one pixel inside it.
        graphics.m_280509_(width / 2 - 61, height - 77, width / 2 + 61, height - 72, 0xBB03130C);
        // Multiplying before dividing keeps precision in integer math; with charge equal to half
        // of CAPACITY the fill is 60 of 120 pixels.
        graphics.m_280509_(width / 2 - 60, height - 76, width / 2 - 60 + power * 120 / GreenLantern.CAPACITY,
                height - 73, 0xFF000000 | color);
        // Integer division truncates, so a charge of 4550 shows "45%".
        graphics.m_280137_(minecraft.f_91062_,
                "RING ENERGY  /  " + GreenLantern.charge(ring) / 100 + "%",
                width / 2, height - 90, LanternUi.text());
    }

    /**
     * Player render layer that draws the flight aura around a ring wearer and, unless
     * LanternOutfit is worn, two translucent boxes on the model part f_102810_ as the motif.
     */
    private static final class Aura extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        Aura(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        /**
         * Skips players without a ring, players with zero charge and no preview, and players for
         * whom m_20145_ holds. The ring tag's HideAura and Costume flags choose what to draw, and
         * for the local player only the preview replaces those flags along with hue, glow and
         * intensity.
         */
        @Override
        public void m_6494_(PoseStack stack, MultiBufferSource buffers, int light, AbstractClientPlayer player,
                           float amount, float angle, float partial, float bob, float yaw, float pitch) {
            ItemStack ring = GreenLantern.ring(player);
            if (ring.m_41619_()
                    || (GreenLantern.charge(ring) == 0 && preview == null)
                    || player.m_20145_()) {
                return;
            }
            CompoundTag data = ring.m_41784_();
            boolean showAura = !data.m_128471_("HideAura");
            boolean motif = data.m_128471_("Costume");
            if (preview != null && player == Minecraft.m_91087_().f_91074_) {
                showAura = preview.aura();
                motif = preview.motif();
            }
            // With neither aura nor motif there is nothing to draw, so it returns before any
            // colour work.
            if (!showAura && !motif) return;
            int color = GreenLantern.color(ring);
            if (preview != null && player == Minecraft.m_91087_().f_91074_) {
                color = LanternPalette.energy(preview.hue());
            }
            float red = ((color >> 16) & 0xFF) / 255.0F;
            float green = ((color >> 8) & 0xFF) / 255.0F;
            float blue = (color & 0xFF) / 255.0F;
            // Glow is stored as a percentage: 75 becomes a strength of 0.75.
            float strength = GreenLantern.glow(ring) / 100.0F;
            if (preview != null && player == Minecraft.m_91087_().f_91074_) {
                strength = preview.glow() / 100.0F;
            }
            // A preview pins intensity at 1.0; otherwise RingActivity supplies it. The aura is
            // drawn only when intensity is positive, with alpha equal to strength times intensity.
            float time = preview != null && player == Minecraft.m_91087_().f_91074_
                    ? 1.0F : RingActivity.strength(player, partial);
            if (showAura && time > 0.0F) {
                FlightAura.render(m_117386_(), stack, buffers, player, color, strength * time, true);
            }
            if (motif && !LanternOutfit.worn(player)) {
                // Pushing before and popping after keeps the f_102810_ transform out of later
                // layers.
                stack.m_85836_();
                m_117386_().f_102810_.m_104299_(stack);
                VertexConsumer motifBuffer = buffers.m_6299_(EnergyRender.SURFACE);
                // In that part's space, the first box is a thin 0.17 by 0.17 plate at the front,
                // drawn at 0.9. The second is a band 0.506 wide, 0.05 tall and 0.26 deep, drawn at
                // 0.55.
                EnergyRender.box(stack, motifBuffer, new AABB(-0.085, 0.18, -0.135, 0.085, 0.35, -0.127),
                        color, 0.9F);
                EnergyRender.box(stack, motifBuffer, new AABB(-0.253, 0.64, -0.13, 0.253, 0.69, 0.13),
                        color, 0.55F);
                stack.m_85849_();
            }
        }
    }
    /**
     * Mod-bus handlers for client setup: key registration, the construct block's render layer,
     * player and living-entity layers, and entity and block-entity renderers.
     */
    @Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class Registration {
        /**
         * Registers the six mappings declared above plus ConstructBar's two and
         * VehicleClient.LEAVE, which tick drains and reads.
         */
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(GRAB);
            event.register(BACKUP);
            event.register(ConstructBar.TOGGLE);
            event.register(ConstructBar.FREEZE);
            event.register(CONSTRUCT);
            event.register(LOADOUT);
            event.register(FLIGHT_MODE);
            event.register(USE_CONSTRUCT);
            event.register(VehicleClient.LEAVE);
        }

        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // enqueueWork runs the render-layer assignment on the main thread after setup, as
            // Forge requires for work that is not thread-safe.
            event.enqueueWork(() -> ItemBlockRenderTypes.setRenderLayer(LanternContent.CONSTRUCT.get(),
                    RenderType.m_110466_()));
        }

        /**
         * Adds four layers to every player skin renderer in a fixed order. It then attaches
         * SuspensionAura to each LivingEntityRenderer found for a registered entity type; the
         * identity set makes sure a renderer shared by several types gets it once.
         */
        @SubscribeEvent
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static void layers(final EntityRenderersEvent.AddLayers event) {
            for (String skin : event.getSkins()) {
                PlayerRenderer renderer = event.getSkin(skin);
                if (renderer != null) {
                    renderer.m_115326_(new SpectrumPresentation.PaleSkin(renderer));
                    renderer.m_115326_(new OutfitLayer(renderer));
                    renderer.m_115326_(new Aura(renderer));
                    renderer.m_115326_(new WornRing(renderer));
                }
            }
            // Attach the suspension aura to each living entity renderer once.
            Set<LivingEntityRenderer<?, ?>> seen = Collections.newSetFromMap(
                    new IdentityHashMap<>());
            for (EntityType<?> type : BuiltInRegistries.f_256780_) {
                EntityRenderer<?> renderer = event.getEntityRenderer(type);
                if (renderer instanceof LivingEntityRenderer<?, ?> living && seen.add(living)) {
                    SuspensionAura.attach((LivingEntityRenderer) living);
                }
            }
        }

        /**
         * Binds renderers for the mod's entities and the construct block entity. ACTOR and VEHICLE
         * share ConstructActorRenderer, and the vanilla type f_20461_ is drawn by
         * GripVisuals.ItemRenderer. The raw casts let each factory match the registered type.
         */
        @SubscribeEvent
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static void renderers(final EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(LanternContent.ARROW.get(), EquipmentRenderer.ArrowRenderer::new);
            event.registerEntityRenderer(LanternContent.FLOATING_TOOL.get(), FloatingToolRenderer::new);
            event.registerBlockEntityRenderer((BlockEntityType) LanternContent.CONSTRUCT_DATA.get(),
                    ConstructRenderer::new);
            event.registerEntityRenderer(LanternContent.ACTOR.get(),
                    ConstructActorRenderer::new);
            event.registerEntityRenderer((EntityType) LanternContent.VEHICLE.get(),
                    ConstructActorRenderer::new);
            event.registerEntityRenderer(LanternContent.BOLT.get(),
                    EnergyBoltRenderer::new);
            event.registerEntityRenderer(LanternContent.WILL_VISION.get(),
                    WillVisionRenderer::new);
            event.registerEntityRenderer(LanternContent.ECHO.get(),
                    DigitalEchoRenderer::new);
            event.registerEntityRenderer(EntityType.f_20461_,
                    GripVisuals.ItemRenderer::new);
            event.registerEntityRenderer(LanternContent.ENERGY_TNT.get(),
                    CircuitVisuals.TntRenderer::new);
        }
    }
}
