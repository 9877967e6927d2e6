/*
 * Draws AlienActor entities through a single renderer for every species: the constructor builds
 * one AlienModel per species, and each m_7392_ call swaps in the entity's species model and sets
 * f_114477_ before the superclass draws. Texture locations come from a static cache keyed by
 * species id, variant and a glow flag. The base texture lookup and the Glow layer share that
 * cache, and the Glow layer redraws the model with the glow texture at full brightness.
 */
package dev.lanterns.space.client.alien;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lanterns.space.alien.AlienActor;
import dev.lanterns.space.alien.AlienSpecies;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class AlienRenderer extends MobRenderer<AlienActor, AlienModel> {
    private final Map<AlienSpecies, AlienModel> models = new EnumMap<>(AlienSpecies.class);

    /**
     * The key is the species id, the variant and an optional _glow suffix, e.g. id_2_glow maps to
     * textures/entity/alien/id_2_glow.png in lanternsspace; each location is built once and then
     * reused.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    static ResourceLocation texture(AlienSpecies species, int variant, boolean glow) {
        String key = species.id() + "_" + variant + (glow ? "_glow" : "");
        return TEXTURES.computeIfAbsent(key, k -> ResourceLocation.fromNamespaceAndPath(
                "lanternsspace", "textures/entity/alien/" + k + ".png"));
    }

    public AlienRenderer(EntityRendererProvider.Context context) {
        super(context, new AlienModel(context.m_174023_(AlienModelLayers.VELARI), AlienSpecies.VELARI), 0.5F);
        // Reuses the model already handed to the superclass instead of building a second VELARI
        // model.
        models.put(AlienSpecies.VELARI, (AlienModel) m_7200_());
        models.put(AlienSpecies.KORRUN, new AlienModel(context.m_174023_(AlienModelLayers.KORRUN), AlienSpecies.KORRUN));
        models.put(AlienSpecies.IXI, new AlienModel(context.m_174023_(AlienModelLayers.IXI), AlienSpecies.IXI));
        models.put(AlienSpecies.LUMENID, new AlienModel(context.m_174023_(AlienModelLayers.LUMENID), AlienSpecies.LUMENID));
        m_115326_(new Glow(this));
    }

    @Override
    public void m_7392_(AlienActor entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        AlienSpecies species = entity.species();
        // The model is swapped on every call because one renderer instance serves all species;
        // f_114477_ follows species width, e.g. width 1.0 gives 0.55.
        this.f_115290_ = models.get(species);
        this.f_114477_ = species.width * 0.55F;
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    protected void m_7546_(AlienActor entity, PoseStack pose, float partial) {
        float s = entity.species().renderScale;
        // A scale of exactly 1 skips the pose change; any other value scales all three axes alike.
        if (s != 1f) pose.m_85841_(s, s, s);
    }

    @Override
    public ResourceLocation m_5478_(AlienActor entity) {
        return texture(entity.species(), entity.variant(), false);
    }

    @Override
    protected RenderType m_7225_(AlienActor entity, boolean visible, boolean translucent, boolean glowing) {
        AlienSpecies species = entity.species();
        if (visible || translucent) {
            // E.g. a visible, non-translucent KORRUN gets m_110458_, while IXI or LUMENID gets
            // m_110473_ even when opaque; with neither flag set, only glowing yields a type,
            // otherwise null.
            return (species == AlienSpecies.LUMENID || species == AlienSpecies.IXI) || translucent
                    ? RenderType.m_110473_(m_5478_(entity))
                    : RenderType.m_110458_(m_5478_(entity));
        }
        return glowing ? RenderType.m_110491_(m_5478_(entity)) : null;
    }

    private static final class Glow extends RenderLayer<AlienActor, AlienModel> {
        Glow(RenderLayerParent<AlienActor, AlienModel> parent) { super(parent); }

        @Override
        public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AlienActor entity, float limb,
                           float limbAmount, float partial, float age, float headYaw, float headPitch) {
            if (entity.m_20145_()) return;
            // Each species and variant needs a matching _glow texture alongside its base one.
            RenderType type = RenderType.m_110488_(texture(entity.species(), entity.variant(), true));
            // Full-bright light value so the glow layer ignores world lighting
            m_117386_().m_7695_(pose, buffers.m_6299_(type), 0xF000F0,
                    OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        }
    }
}
