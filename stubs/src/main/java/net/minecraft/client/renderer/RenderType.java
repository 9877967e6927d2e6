// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType.
package net.minecraft.client.renderer;

import dev.lanterns.space.mixin.ProjectionRenderTypes;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    /**
     * The format, mode, buffer size, crumbling and sort arguments are dropped here; the game keeps
     * them to set up and sort its buffers.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, crumbling, sort, state);
    }

    private static final RenderType CUTOUT = m_173215_("cutout", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 131072, true, false, CompositeState.m_110628_().m_110671_(f_110152_).m_110691_(true));
    private static final RenderType TRANSLUCENT = m_173215_("translucent", DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 2097152, true, true, CompositeState.m_110628_().m_110671_(f_110152_).m_110685_(f_110139_).m_110691_(true));
    private static final Map<String, RenderType> TEXTURED = new HashMap<>();

    private static RenderType textured(String name, ResourceLocation texture, TransparencyStateShard transparency, boolean cull) {
        return TEXTURED.computeIfAbsent(name + ":" + texture, k -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, transparency != f_110134_,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110685_(transparency)
                        .m_110661_(cull ? f_110158_ : f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(true)));
    }

    public static RenderType m_110463_() { return CUTOUT; }
    public static RenderType m_110466_() { return TRANSLUCENT; }
    public static RenderType m_110458_(ResourceLocation texture) { return textured("entity_cutout_no_cull", texture, f_110134_, false); }
    public static RenderType m_110473_(ResourceLocation texture) { return textured("entity_translucent", texture, f_110139_, false); }
    public static RenderType m_110488_(ResourceLocation texture) { return textured("eyes", texture, f_110135_, true); }
    public static RenderType m_110491_(ResourceLocation texture) { return textured("entity_no_outline", texture, f_110139_, false); }
    public static RenderType m_234338_(ResourceLocation texture) { return textured("entity_translucent_emissive", texture, f_110139_, false); }

    /** Carries the mod's state accessor (a mixin in the game). */
    public static final class CompositeRenderType extends RenderType implements ProjectionRenderTypes.Composite {
        private final CompositeState f_110511_;
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling, boolean sort, CompositeState state) {
            super(name, format, mode, bufferSize, crumbling, sort, () -> {}, () -> {});
            this.f_110511_ = state;
        }
        @Override public String toString() { return "RenderType[" + f_110133_ + ":" + f_110511_ + "]"; }
        @Override public CompositeState lanterns$state() { return f_110511_; }
    }

    public static final class CompositeState implements ProjectionRenderTypes.State {
        final EmptyTextureStateShard f_110576_;
        private final String description;
        private CompositeState(EmptyTextureStateShard texture, String description) { this.f_110576_ = texture; this.description = description; }
        @Override public String toString() { return description; }
        @Override public EmptyTextureStateShard lanterns$texture() { return f_110576_; }

        public static Builder m_110628_() { return new Builder(); }

        public static class Builder {
            private EmptyTextureStateShard texture = f_110147_;
            private ShaderStateShard shader = new ShaderStateShard();
            private TransparencyStateShard transparency = f_110134_;
            private DepthTestStateShard depth = f_110113_;
            private CullStateShard cull = f_110158_;
            private LightmapStateShard lightmap = f_110153_;
            private OverlayStateShard overlay = f_110155_;
            private LayeringStateShard layering = null;
            private WriteMaskStateShard writeMask = f_110114_;

            public Builder m_173290_(EmptyTextureStateShard s) { texture = s; return this; }
            public Builder m_173292_(ShaderStateShard s) { shader = s; return this; }
            public Builder m_110685_(TransparencyStateShard s) { transparency = s; return this; }
            public Builder m_110663_(DepthTestStateShard s) { depth = s; return this; }
            public Builder m_110661_(CullStateShard s) { cull = s; return this; }
            public Builder m_110671_(LightmapStateShard s) { lightmap = s; return this; }
            public Builder m_110677_(OverlayStateShard s) { overlay = s; return this; }
            public Builder m_110669_(LayeringStateShard s) { layering = s; return this; }
            public Builder m_110687_(WriteMaskStateShard s) { writeMask = s; return this; }
            /**
             * Only the texture shard is kept as a field; the others end up only in the description
             * text, while the game keeps every shard and sets each up before drawing.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(texture, "CompositeState[" + texture + ", " + shader + ", " + transparency + ", " + depth + ", "
                        + cull + ", " + lightmap + ", " + overlay + ", " + layering + ", " + writeMask + ", outline=" + outline + "]");
            }
        }
    }
}
