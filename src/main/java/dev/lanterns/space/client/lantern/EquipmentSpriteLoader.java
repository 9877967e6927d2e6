/*
 * Registers a sprite loader under "equipment_material" that builds each sprite from vanilla
 * textures rather than from the resource it is handed. The sprite's file name, with any
 * "_highlight" suffix removed, names a vanilla item texture. Each of its pixels becomes gray
 * shaded by the item's luminance and the tiled emerald block texture, or, for highlight sprites,
 * white whose alpha rises with brightness. Frame size and animation come from the item texture's
 * own metadata, and makeSprite wraps the contents in a plain atlas sprite.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterTextureAtlasSpriteLoadersEvent;
import net.minecraftforge.client.textures.ForgeTextureMetadata;
import net.minecraftforge.client.textures.ITextureAtlasSpriteLoader;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Builds a grayscale equipment sprite from the vanilla item texture of the same name,
 * shaded with the grain of the emerald block texture, or its "_highlight" layer.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class EquipmentSpriteLoader implements ITextureAtlasSpriteLoader {
    @SubscribeEvent
    public static void register(RegisterTextureAtlasSpriteLoadersEvent event) {
        event.register("equipment_material", new EquipmentSpriteLoader());
    }

    @Override
    public SpriteContents loadContents(ResourceLocation name, Resource resource,
            FrameSize frameSize, NativeImage placeholder, AnimationMetadataSection animation,
            ForgeTextureMetadata forgeMetadata) {
        String texturePath = name.m_135815_();
        // Only the last path segment counts: "item/diamond_sword_highlight" gives source
        // "diamond_sword" with highlight set.
        String source = texturePath.substring(texturePath.lastIndexOf('/') + 1);
        boolean highlight = source.endsWith("_highlight");
        if (highlight) source = source.substring(0, source.length() - "_highlight".length());
        // Declared outside the try so the catch can close the image if a later step fails. On
        // success the image is handed to the returned SpriteContents.
        NativeImage processed = null;
        try {
            ResourceManager resources = Minecraft.m_91087_().m_91098_();
            Resource item = resources.m_215593_(ResourceLocation.fromNamespaceAndPath(
                    "minecraft", "textures/item/" + source + ".png"));
            try (var stream = item.m_215507_()) { processed = NativeImage.m_85058_(stream); }
            Resource materialResource = resources.m_215593_(ResourceLocation.fromNamespaceAndPath(
                    "minecraft", "textures/block/emerald_block.png"));
            try (var stream = materialResource.m_215507_(); var material = NativeImage.m_85058_(stream)) {
                // The emerald texture is tiled by wrapping coordinates modulo its size, so item
                // textures larger than it still get grain everywhere.
                for (int y = 0; y < processed.m_85084_(); y++) {
                    for (int x = 0; x < processed.m_84982_(); x++) {
                        // Pixels are packed ABGR: alpha is the top byte and red the lowest,
                        // matching luminance below.
                        int source8 = processed.m_84985_(x, y);
                        double value = luminance(source8);
                        int gemstone = material.m_84985_(
                                x % material.m_84982_(), y % material.m_85084_());
                        // Shade by the item's own brightness, varied by the material's grain.
                        double shade = Mth.m_14008_(
                                (0.08 + 0.92 * value) * (0.94 + 0.12 * luminance(gemstone)),
                                0, 1);
                        int alpha = source8 >>> 24;
                        int gray = (int) Math.round(255 * shade);
                        if (highlight) {
                            // White layer, visible only where the item is bright.
                            alpha = (int) Math.round(alpha * Mth.m_14008_((value - 0.54) / 0.38, 0, 0.82));
                            gray = 255;
                        }
                        processed.m_84988_(x, y, alpha << 24 | gray << 16 | gray << 8 | gray);
                    }
                }
            }
            // Animation metadata is read from the vanilla item texture, with the default section
            // used when it has none, so the frame size is derived from the processed image.
            AnimationMetadataSection metadata = item.m_215509_()
                    .m_214059_(AnimationMetadataSection.f_119011_)
                    .orElse(AnimationMetadataSection.f_119012_);
            FrameSize derivedFrame = metadata.m_245821_(
                    processed.m_84982_(), processed.m_85084_());
            return new SpriteContents(name, derivedFrame, processed, metadata, forgeMetadata);
        } catch (IOException | RuntimeException exception) {
            if (processed != null) processed.close();
            throw new IllegalStateException("Cannot resolve energy equipment sprite " + name, exception);
        } finally {
            placeholder.close();
        }
    }

    private static double luminance(int abgr) {
        // Weights red (the lowest byte) by 0.2126, green by 0.7152 and blue by 0.0722, then
        // divides by 255, so opaque white gives 1 and black gives 0. Alpha is ignored.
        return (((abgr) & 0xff) * 0.2126 + ((abgr >> 8) & 0xff) * 0.7152
                + ((abgr >> 16) & 0xff) * 0.0722) / 255;
    }

    @Override
    public TextureAtlasSprite makeSprite(ResourceLocation atlas, SpriteContents contents, int atlasWidth,
            int atlasHeight, int x, int y, int mipLevel) {
        // The mip level is unused; the sprite is placed only by its atlas position.
        return new TextureAtlasSprite(atlas, contents, atlasWidth, atlasHeight, x, y) {};
    }
}
