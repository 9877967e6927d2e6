// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite placed in an atlas: its contents and position. */
public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final SpriteContents contents;
    private final int x, y;

    /**
     * Size ignored; Minecraft computes UVs.
     */
    protected TextureAtlasSprite(ResourceLocation atlas, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlas = atlas; this.contents = contents; this.x = x; this.y = y;
    }
}
