// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard.
package net.minecraft.client.renderer;

import dev.lanterns.space.mixin.ProjectionRenderTypes;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/** A named piece of render state; setting it up draws nothing here. */
public abstract class RenderStateShard {
    protected final String f_110133_;

    /**
     * The setup and clear actions are dropped here, so no state is ever applied; the game keeps
     * them and runs them around each draw.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) { this.f_110133_ = name; }
    @Override public String toString() { return f_110133_; }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }
    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;
        public ShaderStateShard(Supplier<ShaderInstance> shader) { super("shader", () -> {}, () -> {}); this.shader = Optional.of(shader); }
        public ShaderStateShard() { super("shader", () -> {}, () -> {}); this.shader = Optional.empty(); }
    }
    /** Carries the mod's texture accessor (a mixin in the game). */
    public static class EmptyTextureStateShard extends RenderStateShard implements ProjectionRenderTypes.Texture {
        public EmptyTextureStateShard(Runnable setup, Runnable clear) { super("texture", setup, clear); }
        EmptyTextureStateShard() { this(() -> {}, () -> {}); }
        @Override public Optional<ResourceLocation> lanterns$location() { return Optional.empty(); }
    }
    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> f_110328_;
        private final boolean blur, mipmap;
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { this.f_110328_ = Optional.of(texture); this.blur = blur; this.mipmap = mipmap; }
        @Override public String toString() { return f_110133_ + "[" + f_110328_ + "(blur=" + blur + ", mipmap=" + mipmap + ")]"; }
        @Override public Optional<ResourceLocation> lanterns$location() { return f_110328_; }
    }
    public static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;
        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) { super(name, setup, clear); this.enabled = enabled; }
        @Override public String toString() { return f_110133_ + "[" + enabled + "]"; }
    }
    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) { super("cull", () -> {}, () -> {}, cull); }
    }
    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap", () -> {}, () -> {}, lightmap); }
    }
    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", () -> {}, () -> {}, overlay); }
    }
    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The comparison name and function are ignored, so the text shows only depth_test, where
         * the game appends the name, such as <=.
         */
        public DepthTestStateShard(String name, int function) { super("depth_test", () -> {}, () -> {}); }
    }
    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both flags are ignored, so the text shows only the name, where the game appends whether
         * colour and depth are written.
         */
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state", () -> {}, () -> {}); }
    }
    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }
    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency", () -> {}, () -> {});
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
    /**
     * These suppliers give null here, where the game's return its loaded shader programs.
     */
    protected static final ShaderStateShard f_173114_ = new ShaderStateShard(() -> null);
    protected static final ShaderStateShard f_234323_ = new ShaderStateShard(() -> null);
    protected static final EmptyTextureStateShard f_110147_ = new EmptyTextureStateShard();
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(false);
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    protected static final OverlayStateShard f_110155_ = new OverlayStateShard(false);
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    protected static final LayeringStateShard f_110117_ = new LayeringStateShard("view_offset_z_layering", () -> {}, () -> {});
}
