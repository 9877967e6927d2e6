// Stand-in for Forge's net.minecraftforge.client.textures.ForgeTextureMetadata.
package net.minecraftforge.client.textures;

/** The "forge" section of a texture's .mcmeta: which sprite loader makes it (none here). */
public final class ForgeTextureMetadata {
    public static final ForgeTextureMetadata EMPTY = new ForgeTextureMetadata(null);
    private final ITextureAtlasSpriteLoader loader;

    public ForgeTextureMetadata(ITextureAtlasSpriteLoader loader) { this.loader = loader; }

}
