/*
 * Draws a DigitalEcho as a copy of a player, tinted and made translucent when needed. Each echo
 * gets a cached client-side Avatar, built from the echo's visual tag (profile, inventory, skin
 * parts, main arm). Every frame the echo's position, rotation and head fields, held tool and swing
 * are copied onto that Avatar. One of two GhostPlayer renderers then draws it. The buffers it
 * draws into are wrapped so the echo's opacity, colour and tint reach every layer, and a scanning
 * bar is added on top in some states.
 */
package dev.lanterns.space.client.lantern;

import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.lantern.HandheldAbility;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.backup.DigitalEcho;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public final class DigitalEchoRenderer extends EntityRenderer<DigitalEcho> {
    /**
     * One Avatar per echo, created on first lookup; as a WeakHashMap, an entry lasts only while
     * its echo key is otherwise reachable.
     */
    private final Map<DigitalEcho, Avatar> avatars = new WeakHashMap<>();
    /**
     * Two renderers, one built with the slim flag and one without; each frame the Avatar's model
     * string picks one.
     */
    private final GhostPlayer normal;
    private final GhostPlayer slim;

    public DigitalEchoRenderer(EntityRendererProvider.Context context) {
        super(context);
        normal = new GhostPlayer(context, false);
        slim = new GhostPlayer(context, true);
        this.f_114477_ = 0f;
    }

    @Override public ResourceLocation m_5478_(DigitalEcho entity) {
        return avatar(entity).m_108560_();
    }

    private Avatar avatar(DigitalEcho entity) {
        // The Avatar is built from visual() only once, so later changes to the echo's visual tag
        // are not read again while the entry lives.
        return avatars.computeIfAbsent(entity, key -> new Avatar(entity.visual()));
    }

    @Override public void m_7392_(DigitalEcho entity, float yaw, float partial,
            PoseStack pose, MultiBufferSource buffers, int light) {
        // Echoes failing the "Owner" check draw nothing at all, not even the super call, and never
        // create an Avatar, whose constructor reads "Owner" for its default skin.
        if (!entity.visual().m_128403_("Owner")) return;
        Avatar avatar = avatar(entity);
        avatar.m_146884_(entity.m_20182_());
        avatar.projectionAlpha = entity.opacity();
        avatar.projectionTint = entity.tint();
        avatar.projectionColor = entity.color();
        // A "natural" echo keeps the original render types and world light; any lower opacity or
        // visible tint switches to translucent types and forces light 0xF000F0. The rim layer in
        // GhostPlayer uses the same two thresholds.
        boolean natural = entity.opacity() >= 0.99f && entity.tint() < 0.01f;
        // Compared before the copy on the next line, so the walk animation moves once per tick
        // rather than once per frame.
        if (avatar.f_19797_ != entity.f_19797_) avatar.f_267362_.m_267566_(entity.walkSpeed, .4f);
        avatar.f_19797_ = entity.f_19797_;
        avatar.f_20883_ = entity.m_146908_();
        avatar.f_20884_ = entity.f_19859_;
        avatar.f_20885_ = entity.headYaw;
        avatar.f_20886_ = entity.oldHeadYaw;
        avatar.m_146922_(entity.m_146908_());
        avatar.f_19859_ = entity.f_19859_;
        avatar.m_146926_(entity.headPitch);
        avatar.f_19860_ = entity.oldHeadPitch;
        // A negative workTool restores the stack captured at construction; otherwise it indexes
        // HandheldAbility.values() and must be below its length.
        avatar.m_21008_(InteractionHand.MAIN_HAND, entity.workTool() < 0 ? avatar.originalHand
                : new ItemStack(LanternContent.EQUIPMENT.get(HandheldAbility.values()[entity.workTool()]).get()));
        // Only the newly created tool stack gets the "Color" value, so the captured original is
        // never written to.
        if (entity.workTool() >= 0) avatar.m_21205_().m_41784_().m_128405_("Color", entity.color());
        // Swing runs from 0 to 1 over the ten action ticks, e.g. actionTicks 5 with partial 0.5
        // gives (10 - 5 + 0.5) / 10 = 0.55.
        float swing = entity.actionTicks > 0 ? (10 - entity.actionTicks + partial) / 10f : 0f;
        avatar.f_20921_ = avatar.f_20920_ = swing;
        pose.m_85836_();
        if (entity.glitchTicks > 0) {
            // While glitching, the figure jitters sideways by up to 0.09 on x and 0.035 on z,
            // driven by f_19797_ at two unrelated rates.
            pose.m_85837_(Math.sin(entity.f_19797_ * 19.1) * 0.09, 0, Math.cos(entity.f_19797_ * 11.7) * 0.035);
        }
        // Each buffer request is wrapped in ProjectionVertices with the echo's colour and tint;
        // opacity is cut to 55 % while glitching.
        MultiBufferSource ghost = type -> new ProjectionVertices(
            buffers.m_6299_(natural ? type : ProjectionMaterials.translucent(type)),
            entity.glitchTicks > 0 ? entity.opacity() * .55f : entity.opacity(),
            entity.color(), entity.tint());
        (avatar.m_108564_().equals("slim") ? slim : normal).m_7392_(
                avatar, yaw, partial, pose, ghost, natural ? light : 0xF000F0);
        // The scan bar shows whenever the echo is not natural or is glitching, and otherwise only
        // for the first 6 of every 240 ticks.
        if (!natural || entity.glitchTicks > 0 || entity.f_19797_ % 240 < 6) {
            // The bar climbs 1.8 blocks over 64 ticks and restarts, e.g. f_19797_ 32 with partial
            // 0 gives 32 / 64 * 1.8 = 0.9.
            double scan = ((entity.f_19797_ + partial) % 64) / 64.0 * 1.8;
            EnergyRender.box(pose, buffers.m_6299_(EnergyRender.SURFACE),
                new AABB(-.31, scan, -.18, .31, scan + .012, .18), entity.color(), natural ? .16f : .34f * entity.opacity());
        }
        pose.m_85849_();
        // Called after the pose pairing has closed, with full-bright light whatever the world
        // light is.
        super.m_7392_(entity, yaw, partial, pose, buffers, 0xF000F0);
    }

    /**
     * Player renderer with three extra layers: OutfitLayer, WornRing and an anonymous rim shell.
     */
    private static final class GhostPlayer extends PlayerRenderer {
        GhostPlayer(EntityRendererProvider.Context context, boolean slim) {
            super(context, slim);
            m_115326_(new OutfitLayer(this));
            m_115326_(new WornRing(this));
            m_115326_(new RenderLayer<>(this) {
                @Override public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
                        AbstractClientPlayer player, float walk, float walkAmount, float partial,
                        float age, float head, float pitch) {
                    // The rim is skipped for anything that is not an Avatar and for natural
                    // projections, matching the test used in the echo's draw method.
                    if (!(player instanceof Avatar avatar) || (avatar.projectionAlpha >= .99f
                            && avatar.projectionTint < .01f)) return;
                    int rgb = avatar.projectionColor;
                    pose.m_85836_();
                    // Scaling by 1.009 draws the model as a slightly larger shell around the body.
                    pose.m_85841_(1.009f, 1.009f, 1.009f);
                    // The packed colour is split into channels, e.g. 0x33AA55 gives 0.2, 0.667,
                    // 0.333, and alpha is 0.30 times the tint, so tint 0.25 yields 0.075.
                    m_117386_().m_7695_(pose, buffers.m_6299_(EnergyRender.RIM), 0x00F000F0,
                            OverlayTexture.f_118083_, ((rgb >> 16) & 255) / 255f,
                            ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f,
                            .30f * avatar.projectionTint);
                    pose.m_85849_();
                }
            });
        }
        protected RenderType getRenderType(AbstractClientPlayer player,
                boolean visible, boolean translucent, boolean outline) {
            // The render type depends only on the player's skin; the visible, translucent and
            // outline flags are ignored.
            return RenderType.m_110473_(player.m_108560_());
        }
        // Projections show no name tag.
        @Override protected void m_7649_(AbstractClientPlayer player, Component name,
                PoseStack pose, MultiBufferSource buffers, int light) {}
        @Override protected RenderType m_7225_(AbstractClientPlayer player,
                boolean visible, boolean translucent, boolean outline) {
            return getRenderType(player, visible, translucent, outline);
        }
    }

    private static final class Avatar extends RemotePlayer {
        final CompoundTag captured;
        final ItemStack originalHand;
        float projectionAlpha = .72f, projectionTint = .25f;
        int projectionColor;
        ResourceLocation skin, cape, elytra;
        String model;
        Avatar(CompoundTag visual) {
            super(Minecraft.m_91087_().f_91073_,
                Objects.requireNonNull(NbtUtils.m_129228_(visual.m_128469_("Profile"))));
            captured = visual.m_6426_();
            m_150109_().m_36035_(visual.m_128437_("Inventory", 10));
            m_150109_().f_35977_ = visual.m_128451_("Selected");
            // Read after the inventory and selected slot are loaded, so it is the stack the echo
            // held when captured.
            originalHand = m_21205_().m_41777_();
            // The default skin and model from "Owner" stay in effect unless a textures property
            // below supplies an accepted skin.
            skin = DefaultPlayerSkin.m_118627_(visual.m_128342_("Owner"));
            model = DefaultPlayerSkin.m_118629_(visual.m_128342_("Owner"));
            // The try covers one property, so bad Base64, malformed JSON, a missing "url" or an
            // unparsable URI aborts the rest of that property and keeps whatever was already set.
            for (var property : m_36316_().getProperties().get("textures")) try {
                var root = JsonParser.parseString(new String(Base64.getDecoder().decode(
                    property.getValue()), StandardCharsets.UTF_8)).getAsJsonObject();
                var textures = root.getAsJsonObject("textures");
                for (var type : MinecraftProfileTexture.Type.values()) {
                    if (!textures.has(type.name())) continue;
                    var texture = textures.getAsJsonObject(type.name());
                    var source = texture.get("url").getAsString();
                    // Only Mojang texture URLs are loaded; anything else in the profile is skipped.
                    var uri = URI.create(source);
                    if (!Set.of("http", "https").contains(uri.getScheme())
                            || !"textures.minecraft.net".equals(uri.getHost())
                            || !uri.getPath().matches("/texture/[a-fA-F0-9]+")) continue;
                    var metadata = new HashMap<String, String>();
                    // Only a "model" metadata entry is carried over; any other metadata is
                    // dropped.
                    if (texture.has("metadata") && texture.getAsJsonObject("metadata").has("model"))
                        metadata.put("model", texture.getAsJsonObject("metadata").get("model").getAsString());
                    var location = Minecraft.m_91087_().m_91109_()
                        .m_118825_(new MinecraftProfileTexture(source, metadata), type);
                    switch (type) {
                        // Any model value other than "slim", or none at all, counts as "default".
                        case SKIN -> { skin = location; model = "slim".equals(metadata.get("model")) ? "slim" : "default"; }
                        case CAPE -> cape = location;
                        case ELYTRA -> elytra = location;
                    }
                }
            } catch (RuntimeException ignored) {}

        }
        /**
         * Falls back to the inherited skin only if skin is null.
         */
        @Override public ResourceLocation m_108560_() { return skin == null ? super.m_108560_() : skin; }
        @Override public String m_108564_() { return model == null ? "default" : model; }
        @Override public boolean m_108559_() { return true; }
        @Override public ResourceLocation m_108561_() { return cape; }
        @Override public ResourceLocation m_108563_() { return elytra; }
        /**
         * Cape and elytra count as present exactly when a texture location was accepted for them.
         */
        @Override public boolean m_108555_() { return cape != null; }
        @Override public boolean m_108562_() { return elytra != null; }
        @Override public boolean m_5833_() { return false; }
        @Override public HumanoidArm m_5737_() {
            // captured is only null if this runs before the constructor assigns it, as from the
            // superclass constructor; then the right arm is used.
            return captured == null || captured.m_128451_("MainArm") != HumanoidArm.LEFT.ordinal()
                ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
        }
        @Override public boolean m_36170_(PlayerModelPart part) {
            // Each part is shown when its bit is set in the captured "SkinParts" mask; with no
            // captured tag every part is shown.
            return captured == null || (captured.m_128451_("SkinParts") & part.m_36445_()) != 0;
        }
    }
}
