/*
 * Supplies the RenderTypes used to draw celestial bodies, all QUADS in one shared vertex format.
 * STAR and ATMOSPHERE are single instances bound to BlackHoleVisual.WHITE. surface, fadingSurface,
 * planet, clouds and rock each keep a ConcurrentHashMap, so one RenderType is built per texture
 * and reused on later calls. Shader states that use CelestialShaders take its getter as a method
 * reference, so the shader read is the one registered later, not whatever the field held when
 * these types were created.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extending RenderStateShard lets this class use the superclass's protected shard fields and
 * nested shard classes.
 */
final class CelestialRenderType extends RenderStateShard {
    /**
     * Built once when the class loads. Its shader comes from CelestialShaders.star and its texture
     * is fixed to BlackHoleVisual.WHITE.
     */
    static final RenderType STAR = RenderType.m_173215_("lanternsspace_stellar_photosphere",
            DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS,
            65536,
            false,
            false,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(CelestialShaders::star))
                    .m_173290_(new RenderStateShard.TextureStateShard(BlackHoleVisual.WHITE, false, false))
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110661_(RenderStateShard.f_110158_)
                    .m_110663_(RenderStateShard.f_110113_)
                    .m_110687_(RenderStateShard.f_110114_)
                    .m_110691_(false));

    /**
     * computeIfAbsent builds at most one RenderType per texture, even under concurrent calls.
     * Every entry carries the same name string.
     */
    private static final Map<ResourceLocation, RenderType> SURFACES = new ConcurrentHashMap<>();

    /**
     * Draws with the built-in shader shard f_234323_ rather than a CelestialShaders one. A null
     * texture throws here because ConcurrentHashMap rejects null keys.
     */
    static RenderType surface(ResourceLocation texture) {
        return SURFACES.computeIfAbsent(texture, t -> RenderType.m_173215_("lanternsspace_celestial_surface",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                65536,
                false,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderStateShard.f_234323_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
                        .m_110685_(RenderStateShard.f_110134_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110671_(RenderStateShard.f_110152_)
                        .m_110677_(RenderStateShard.f_110154_)
                        .m_110663_(RenderStateShard.f_110113_)
                        .m_110687_(RenderStateShard.f_110114_)
                        .m_110691_(false)));
    }

    private static final Map<ResourceLocation, RenderType> FADING = new ConcurrentHashMap<>();

    /**
     * Matches surface except for the two shards set right after the texture, where it uses the
     * same ones as STAR. It has its own cache, so one texture can have both kinds.
     */
    static RenderType fadingSurface(ResourceLocation texture) {
        return FADING.computeIfAbsent(texture, t -> RenderType.m_173215_("lanternsspace_celestial_fading",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                65536,
                false,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderStateShard.f_234323_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
                        .m_110685_(RenderStateShard.f_110139_)
                        .m_110661_(RenderStateShard.f_110158_)
                        .m_110671_(RenderStateShard.f_110152_)
                        .m_110677_(RenderStateShard.f_110154_)
                        .m_110663_(RenderStateShard.f_110113_)
                        .m_110687_(RenderStateShard.f_110114_)
                        .m_110691_(false)));
    }

    private static final Map<ResourceLocation, RenderType> PLANETS = new ConcurrentHashMap<>();

    /**
     * Uses CelestialShaders.planet and passes true as the texture shard's first flag. Unlike
     * surface, it sets no f_110152_ or f_110154_ shards.
     */
    static RenderType planet(ResourceLocation texture) {
        return PLANETS.computeIfAbsent(texture, t -> RenderType.m_173215_("lanternsspace_celestial_planet",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                65536,
                false,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(CelestialShaders::planet))
                        .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                        .m_110685_(RenderStateShard.f_110134_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110663_(RenderStateShard.f_110113_)
                        .m_110687_(RenderStateShard.f_110114_)
                        .m_110691_(false)));
    }

    private static final Map<ResourceLocation, RenderType> CLOUDS = new ConcurrentHashMap<>();

    /**
     * Differs from planet in three places: its second boolean argument is true, the first shard
     * after the texture is the one STAR uses, and it uses f_110115_ in place of f_110114_.
     */
    static RenderType clouds(ResourceLocation texture) {
        return CLOUDS.computeIfAbsent(texture, t -> RenderType.m_173215_("lanternsspace_celestial_clouds",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                65536,
                false,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(CelestialShaders::clouds))
                        .m_173290_(new RenderStateShard.TextureStateShard(t, true, false))
                        .m_110685_(RenderStateShard.f_110139_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110663_(RenderStateShard.f_110113_)
                        .m_110687_(RenderStateShard.f_110115_)
                        .m_110691_(false)));
    }

    /**
     * A single instance like STAR, so it needs no cache. It shares clouds' true second flag and
     * f_110115_ shard, with f_110135_ first after the texture.
     */
    static final RenderType ATMOSPHERE = RenderType.m_173215_("lanternsspace_celestial_atmosphere",
            DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS,
            65536,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(CelestialShaders::atmosphere))
                    .m_173290_(new RenderStateShard.TextureStateShard(BlackHoleVisual.WHITE, false, false))
                    .m_110685_(RenderStateShard.f_110135_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110663_(RenderStateShard.f_110113_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110691_(false));

    private static final Map<ResourceLocation, RenderType> ROCKS = new ConcurrentHashMap<>();

    /**
     * The only type with a buffer size of 256 and a true first flag. It uses the built-in shader
     * shard f_173114_ and sets neither f_110113_ nor f_110114_.
     */
    static RenderType rock(ResourceLocation texture) {
        return ROCKS.computeIfAbsent(texture, t -> RenderType.m_173215_("lanternsspace_celestial_rock",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(RenderStateShard.f_173114_)
                        .m_173290_(new RenderStateShard.TextureStateShard(t, false, false))
                        .m_110685_(RenderStateShard.f_110134_)
                        .m_110661_(RenderStateShard.f_110110_)
                        .m_110671_(RenderStateShard.f_110152_)
                        .m_110677_(RenderStateShard.f_110154_)
                        .m_110691_(false)));
    }

    /**
     * Drops the texture from the rock, surface, fading and planet caches, so the next call for it
     * builds a new RenderType. A texture that is not cached is left as is.
     */
    static void forget(ResourceLocation texture) {
        ROCKS.remove(texture);
        SURFACES.remove(texture);
        FADING.remove(texture);
        PLANETS.remove(texture);
    }

    /**
     * Private, so no other class can create one. The superclass still needs a name plus setup and
     * clear actions, which are given here as no-ops.
     */
    private CelestialRenderType() {
        super("lanternsspace_celestial", () -> {
        }, () -> {
        });
    }
}
