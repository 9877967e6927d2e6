/*
 * Declares the render types used for black-hole plasma and the sky effects around it. All four
 * share a vertex format, quad mode, a 65536 buffer size, the white texture and the same remaining
 * state shards. They differ only in shader and in which transparency shard they pick. Extending
 * RenderStateShard gives access to its protected shard constants.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/** Render types for the accretion disc and the sky ejecta and debris. */
final class BlackHoleRenderType extends RenderStateShard {
    /**
     * The disc and photon rings use this type with a built-in shader shard.
     */
    static final RenderType PLASMA = RenderType.m_173215_("lanternsspace_accretion_plasma",
            DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 65536, false, true,
            RenderType.CompositeState.m_110628_().m_173292_(f_234323_)
                    .m_173290_(new TextureStateShard(BlackHoleVisual.WHITE, false, false))
                    .m_110685_(f_110135_).m_110661_(f_110110_)
                    .m_110671_(f_110152_).m_110677_(f_110154_)
                    .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));

    /**
     * Passing additive=true gives the same transparency shard as PLASMA, with the sky shader.
     */
    static final RenderType SKY_PLASMA = sky("lanternsspace_sky_ejecta", true);
    /**
     * Same state as PLASMA, but with the world-entity shader from CelestialShaders.
     */
    static final RenderType WORLD_PLASMA = RenderType.m_173215_("lanternsspace_world_accretion",
            DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 65536, false, true,
            RenderType.CompositeState.m_110628_().m_173292_(new ShaderStateShard(CelestialShaders::worldEntity))
                    .m_173290_(new TextureStateShard(BlackHoleVisual.WHITE, false, false))
                    .m_110685_(f_110135_).m_110661_(f_110110_)
                    .m_110671_(f_110152_).m_110677_(f_110154_)
                    .m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));

    /**
     * Passing additive=false switches to the other transparency shard for debris.
     */
    static final RenderType SKY_DUST = sky("lanternsspace_sky_debris", false);

    /**
     * Builds a sky render type. The name must be unique per type, and the flag picks between the
     * two transparency shards.
     */
    private static RenderType sky(String name, boolean additive) {
        return RenderType.m_173215_(name, DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS, 65536, false, true,
                RenderType.CompositeState.m_110628_().m_173292_(new ShaderStateShard(CelestialShaders::skyEntity))
                        .m_173290_(new TextureStateShard(BlackHoleVisual.WHITE, false, false))
                        .m_110685_(additive ? f_110135_ : f_110139_)
                        .m_110661_(f_110110_).m_110671_(f_110152_)
                        .m_110677_(f_110154_).m_110663_(f_110113_).m_110687_(f_110115_).m_110691_(false));
    }

    /**
     * The superclass needs setup and clear callbacks, so no-ops are passed.
     */
    private BlackHoleRenderType() { super("lanternsspace_accretion", () -> {}, () -> {}); }
}
