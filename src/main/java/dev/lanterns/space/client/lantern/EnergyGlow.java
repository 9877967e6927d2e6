/*
 * Draws a bloom glow around lantern energy once per frame, in two render stages. At AFTER_SKY the
 * stage handler clears the construct and mob queues, which `track` then refills until
 * AFTER_PARTICLES. At AFTER_PARTICLES it picks the glowing players and renders them, the queued
 * mobs and the queued constructs into the mask, keeping only the two energy render types. It then
 * blurs the mask horizontally into ping and vertically into pong, and adds pong onto the main
 * target. The static targets, shaders and queues are shared across frames, and logging out
 * releases them.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.lanterns.space.client.ShaderPackCompatibility;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.RingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.opengl.GL11;

/** Renders the energy of nearby ring wearers, gripped mobs and constructs into a mask, blurs it
 *  at half resolution and adds the result back over the world as bloom. The three render targets
 *  are reused and re-created when the main target changes size. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class EnergyGlow {
    /**
     * The mask matches the main target's size and has depth; ping and pong are half size and have
     * no depth. All three are null until the first glow frame and again after `close`.
     */
    private static RenderTarget mask, ping, pong;
    /**
     * Set by the `Registration` callback. While either is null, `stage` draws nothing.
     */
    private static ShaderInstance blur, bloom;
    /**
     * Set only while the mask is being drawn. While it is set, `track` ignores calls, so renderers
     * run by the glow pass cannot add to the collections it is iterating.
     */
    private static boolean capturing;
    private static final List<LanternContent.ConstructData> constructs = new ArrayList<>();
    /**
     * Identity-based, so each mob object is queued at most once per frame, however `equals` is
     * defined.
     */
    private static final Set<LivingEntity> grippedMobs = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * A single 65536-byte builder backs every batch of the glow pass; `m_109911_` in `stage`
     * flushes it while the mask is bound.
     */
    private static final MultiBufferSource.BufferSource buffers =
            MultiBufferSource.m_109898_(new BufferBuilder(65536));

    /** True while energy is being rendered into the glow mask. */
    public static boolean capturing() {
        return capturing;
    }

    /** Queues a construct for this frame's glow pass. */
    public static void track(LanternContent.ConstructData data) {
        // Capped at 128 per frame; further constructs are dropped until the next AFTER_SKY clear.
        if (!capturing && constructs.size() < 128) constructs.add(data);
    }

    /** Queues a gripped mob for this frame's glow pass. */
    public static void track(LivingEntity mob) {
        // Capped at 64 distinct mobs per frame; adding a mob already in the set changes nothing.
        if (!capturing && grippedMobs.size() < 64) grippedMobs.add(mob);
    }

    /** Swallows the vertices of render types that must not reach the glow mask. */
    private static final class Discard implements VertexConsumer {
        @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }

    /**
     * Releases whichever targets exist and nulls all three, so the next `targets` call rebuilds
     * them.
     */
    private static void close() {
        for (RenderTarget t : new RenderTarget[]{mask, ping, pong}) if (t != null) t.m_83930_();
        pong = ping = mask = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        close();
        constructs.clear();
        grippedMobs.clear();
    }

    private static void targets(RenderTarget main) {
        // Targets are rebuilt only when the main target's width or height has changed; otherwise
        // they are reused.
        if (mask != null && mask.f_83915_ == main.f_83915_ && mask.f_83916_ == main.f_83916_) return;
        close();
        mask = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
        // A 1920×1080 main target gives 960×540 ping and pong. A 1-pixel side gives max(1, 0) = 1,
        // never a zero-sized target.
        ping = new TextureTarget(Math.max(1, main.f_83915_ / 2), Math.max(1, main.f_83916_ / 2), false,
                Minecraft.f_91002_);
        pong = new TextureTarget(ping.f_83915_, ping.f_83916_, false, Minecraft.f_91002_);
        for (RenderTarget t : new RenderTarget[]{mask, ping, pong}) {
            // Transparent black, so untouched pixels add nothing when bloom is summed onto the
            // scene.
            t.m_83931_(0f, 0f, 0f, 0f);
            // Linear filtering smooths the half-resolution result when it is sampled over the
            // full-size main target.
            t.m_83936_(GL11.GL_LINEAR);
        }
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent e) {
        // Each frame starts with empty queues here, so only objects tracked during this frame's
        // rendering are glowed.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            constructs.clear();
            grippedMobs.clear();
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // Glow is skipped outside AFTER_PARTICLES, without a level or player, before both shaders
        // are registered, or while `ShaderPackCompatibility.active()` reports true.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || mc.f_91073_ == null || mc.f_91074_ == null || blur == null || bloom == null
                || ShaderPackCompatibility.active()) return;
        // Entity and construct positions are offset by this camera position, so the pose stack
        // works in camera-relative space.
        Vec3 camera = e.getCamera().m_90583_();
        // Visible players within 64 blocks whose charged ring glows, at most 16 of them.
        List<AbstractClientPlayer> players = mc.f_91073_.m_6907_().stream()
                .filter(p -> !p.m_20177_(mc.f_91074_) && p.m_20238_(camera) < 64 * 64
                        && (p != e.getCamera().m_90592_() || e.getCamera().m_90594_())
                        && (p != mc.f_91074_ || mc.m_91288_() == mc.f_91074_)
                        && !GreenLantern.ring(p).m_41619_() && GreenLantern.charge(GreenLantern.ring(p)) > 0
                        && GreenLantern.glow(GreenLantern.ring(p)) > 0
                        && (!GreenLantern.ring(p).m_41784_().m_128471_("HideAura")
                        && RingActivity.strength(p, e.getPartialTick()) > 0
                        || GreenLantern.ring(p).m_41783_().m_128471_("Costume"))).limit(16).toList();
        // In the filter's last clause, `&&` binds before `||`, so a player qualifies when the aura
        // is not hidden and ring activity is positive, or when the Costume flag is set. With
        // nothing to glow, no target is created or bound.
        if (players.isEmpty() && constructs.isEmpty() && grippedMobs.isEmpty()) return;

        RenderTarget main = mc.m_91385_();
        targets(main);
        float partial = e.getPartialTick();
        PoseStack pose = e.getPoseStack();
        try {
            mask.m_83954_(Minecraft.f_91002_);
            // With the scene's depth copied in, walls and terrain in front of the energy hide its
            // glow.
            mask.m_83945_(main);   // start from the already-rendered scene depth
            mask.m_83947_(true);
            RenderSystem.enableDepthTest();
            capturing = true;
            // Only the rim and surface energy types reach the mask; everything else is discarded.
            Map<RenderType, VertexConsumer> sinks = new IdentityHashMap<>();
            // Rim and surface types go to the shared buffers. Any other type gets a cached
            // `Discard`, so bodies, armour and items render with no effect on the mask.
            MultiBufferSource glowOnly = type -> type == EnergyRender.RIM || type == EnergyRender.SURFACE
                    ? buffers.m_6299_(type)
                    : sinks.computeIfAbsent(type, unused -> new Discard());
            EntityRenderDispatcher dispatcher = mc.m_91290_();
            // Positions and yaw are interpolated between the previous and current tick by
            // `partial`, and 0xF000F0 passes full brightness as the packed light.
            for (AbstractClientPlayer player : players) dispatcher.m_114384_(player,
                    Mth.m_14139_(partial, player.f_19790_, player.m_20185_()) - camera.f_82479_,
                    Mth.m_14139_(partial, player.f_19791_, player.m_20186_()) - camera.f_82480_,
                    Mth.m_14139_(partial, player.f_19792_, player.m_20189_()) - camera.f_82481_,
                    Mth.m_14179_(partial, player.f_19859_, player.m_146908_()), partial, pose, glowOnly, 0xF000F0);
            // Mobs that have been removed, belong to another level, are farther than 64 blocks
            // (squared distance above 4096), or have no `SuspensionAura` appearance are skipped.
            for (LivingEntity mob : grippedMobs) if (!mob.m_213877_() && mob.m_9236_() == mc.f_91073_
                    && !(mob.m_20238_(camera) > 64 * 64) && SuspensionAura.appearance(mob) != null)
                dispatcher.m_114384_(mob,
                        Mth.m_14139_(partial, mob.f_19790_, mob.m_20185_()) - camera.f_82479_,
                        Mth.m_14139_(partial, mob.f_19791_, mob.m_20186_()) - camera.f_82480_,
                        Mth.m_14139_(partial, mob.f_19792_, mob.m_20189_()) - camera.f_82481_,
                        Mth.m_14179_(partial, mob.f_19859_, mob.m_146908_()), partial, pose, glowOnly, 0xF000F0);
            // Constructs within 48 blocks are drawn with the surface type.
            VertexConsumer vertices = buffers.m_6299_(EnergyRender.SURFACE);
            for (LanternContent.ConstructData data : constructs) {
                // Removed constructs, those in another level, and those whose squared distance
                // exceeds 48² = 2304 are skipped.
                if (data.m_58901_() || data.m_58904_() != mc.f_91073_
                        || data.m_58899_().m_203193_(camera) > 48 * 48) continue;
                pose.m_85836_();
                BlockPos pos = data.m_58899_();
                pose.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_,
                        pos.m_123343_() - camera.f_82481_);
                // Fades out over the construct's last 30 ticks.
                float fade = Math.min(1f, Math.max(0f,
                        (data.expiry - mc.f_91073_.m_46467_() - partial) / 30f));
                // Alpha is fade × glow/100 × 0.6. With 15 ticks left, fade is 15/30 = 0.5, so glow
                // 100 gives 0.5 × 1 × 0.6 = 0.3. At expiry or later, fade clamps to 0.
                FormationRender.structure(data, partial, pose, vertices, fade * data.glow / 100f * 0.6f);
                pose.m_85849_();
            }
            // Every batched vertex is drawn into the mask here, while it is still bound and
            // depth-tested.
            buffers.m_109911_();
            capturing = false;

            // The full-screen quads must not be depth-tested, write depth or be culled.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            // Separable blur at half resolution: horizontal into ping, vertical into pong.
            ping.m_83947_(true);
            // Texel is one source pixel, so from a 1920-wide mask the horizontal step is 1/1920 of
            // the texture.
            draw(blur, mask, 1f, 0f);
            pong.m_83947_(true);
            draw(blur, ping, 0f, 1f);
            // Add the blurred glow onto the main target.
            main.m_83947_(true);
            // The bloom shader's apply sets ONE, ONE blending, so pong is added onto the scene.
            draw(bloom, pong, 0f, 0f);
        } finally {
            // Runs even if a renderer throws, so `track` works again and main is rebound with
            // default colour, blend, cull and depth state.
            capturing = false;
            main.m_83947_(true);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Draws one quad spanning clip space from -1 to 1 with UVs from 0 to 1, sampling `source` into
     * whichever target is bound. Direction (1, 0) or (0, 1) chooses the blur axis; the bloom pass
     * leaves both uniforms unset.
     */
    private static void draw(ShaderInstance shader, RenderTarget source, float x, float y) {
        RenderSystem.setShader(() -> shader);
        RenderSystem.setShaderTexture(0, source.m_83975_());
        shader.m_173350_("Sampler0", source.m_83975_());
        if (shader == blur) {
            shader.m_173356_("Texel").m_7971_(1f / source.f_83915_, 1f / source.f_83916_);
            shader.m_173356_("Direction").m_7971_(x, y);
        }
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder b = tess.m_85915_();
        // The position-and-texture format matches the one the blur and bloom shaders are built
        // with.
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        b.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        b.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        b.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        b.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        tess.m_85914_();
    }

    /**
     * Listens on the mod bus, where `RegisterShadersEvent` is posted; the outer class listens on
     * the game bus.
     */
    @Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD,
            value = Dist.CLIENT)
    public static class Registration {
        @SubscribeEvent
        public static void shaders(RegisterShadersEvent e) throws IOException {
            for (String name : new String[]{"blur", "bloom"}) {
                ShaderInstance shader = new ShaderInstance(e.getResourceProvider(),
                        ResourceLocation.fromNamespaceAndPath("lanternsspace", "energy_" + name),
                        DefaultVertexFormat.f_85817_) {
                    @Override
                    public void m_173363_() {
                        super.m_173363_();
                        // The bloom pass adds onto the main target; the blur passes replace
                        // their target's contents.
                        if (name.equals("bloom")) {
                            RenderSystem.enableBlend();
                            RenderSystem.blendFunc(GL11.GL_ONE, GL11.GL_ONE);
                        } else {
                            RenderSystem.disableBlend();
                        }
                    }
                };
                // The callback stores the shader once it is loaded. The captured `name` chooses
                // which field it fills.
                e.registerShader(shader, s -> {
                    if (name.equals("blur")) blur = s;
                    else bloom = s;
                });
            }
        }
    }
}
