package dev.lanterns.space.mixin;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Accessors on Minecraft's render types that ProjectionMaterials reads: a composite type's state,
 * the state's texture and the texture's location. They are carried by RenderType's composite type,
 * its CompositeState and RenderStateShard's TextureStateShard.
 */
public final class ProjectionRenderTypes {
    private ProjectionRenderTypes() {}

    public interface Composite {
        /**
         * The state a composite render type was built with.
         */
        RenderType.CompositeState lanterns$state();
    }

    public interface State {
        /**
         * The texture part of that state.
         */
        RenderStateShard.EmptyTextureStateShard lanterns$texture();
    }

    public interface Texture {
        /**
         * Empty when the texture part names no location.
         */
        Optional<ResourceLocation> lanterns$location();
    }
}
