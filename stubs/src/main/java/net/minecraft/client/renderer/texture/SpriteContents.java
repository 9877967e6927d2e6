// Stand-in for Minecraft's net.minecraft.client.renderer.texture.SpriteContents.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.textures.ForgeTextureMetadata;

/** A sprite's name, frame size and image. */
public class SpriteContents implements AutoCloseable {
    private final ResourceLocation name;
    private final FrameSize frame;
    private final NativeImage image;

    public SpriteContents(ResourceLocation name, FrameSize frame, NativeImage image, AnimationMetadataSection animation, ForgeTextureMetadata metadata) {
        // The animation and Forge metadata are dropped; Minecraft keeps the animation.
        this.name = name; this.frame = frame; this.image = image;
    }

    @Override public void close() { image.close(); }
}
