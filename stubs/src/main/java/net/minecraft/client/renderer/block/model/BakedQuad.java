// Stand-in for Minecraft's net.minecraft.client.renderer.block.model.BakedQuad.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class BakedQuad {
    protected final int[] f_111294_;
    protected final Direction f_111296_;

    /**
     * Only the vertex data and direction are kept here; the tint index, sprite and shade are
     * dropped, whereas Minecraft's BakedQuad keeps them.
     */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean shade) {
        this.f_111294_ = vertices; this.f_111296_ = direction;
    }

    public int[] m_111303_() { return f_111294_; }
    public Direction m_111306_() { return f_111296_; }
}
