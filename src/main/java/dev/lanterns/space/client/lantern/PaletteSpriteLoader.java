/*
 * Bakes atlas sprites for the "palette_material" loader from five vanilla block textures rather
 * than from the resource it is handed. Each texel is divided channel by channel by the palette
 * base colour for that material. A "_neutral" suffix on the sprite name adds a grayscale pass. The
 * vanilla animation metadata is carried over, and the placeholder image is always released.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.platform.NativeImage;

import dev.lanterns.space.lantern.LanternPalette;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.AnimationMetadataSection;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterTextureAtlasSpriteLoadersEvent;
import net.minecraftforge.client.textures.ForgeTextureMetadata;
import net.minecraftforge.client.textures.ITextureAtlasSpriteLoader;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 读取原版方块材质，按调色板基色归一化后烘焙为精灵；"_neutral" 后缀得到灰度版本。 */
@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PaletteSpriteLoader implements ITextureAtlasSpriteLoader {
    /**
     * List position is the index passed to LanternPalette.materialBase, so reordering entries
     * changes which base colour each texture is divided by.
     */
    private static final List<String> MATERIALS = List.of(
            "emerald_block", "gold_block", "gray_concrete", "lime_concrete", "green_concrete");

    @SubscribeEvent
    public static void register(RegisterTextureAtlasSpriteLoadersEvent event) {
        // Texture metadata that names "palette_material" as its loader is routed to this loader.
        event.register("palette_material", new PaletteSpriteLoader());
    }

    @Override
    public SpriteContents loadContents(ResourceLocation name, Resource resource, FrameSize frame,
            NativeImage placeholder, AnimationMetadataSection animation, ForgeTextureMetadata metadata) {
        String path = name.m_135815_();
        // Only the last path segment matters: ".../gold_block_neutral" gives material "gold_block"
        // with grayscale requested.
        String material = path.substring(path.lastIndexOf('/') + 1);
        boolean requested = material.endsWith("_neutral");
        if (requested) material = material.substring(0, material.length() - "_neutral".length());
        int index = MATERIALS.indexOf(material);
        // Thrown before the try block, so an unknown name never reaches the vanilla texture
        // lookup.
        if (index < 0) throw new IllegalArgumentException("Unknown palette sprite: " + name);
        NativeImage image = null;
        try {
            // Pixels come from minecraft:textures/block/<material>.png; the resource argument
            // itself is never read.
            Resource vanilla = Minecraft.m_91087_().m_91098_().m_215593_(
                    new ResourceLocation("minecraft", "textures/block/" + material + ".png"));
            try (var input = vanilla.m_215507_()) {
                image = NativeImage.m_85058_(input);
            }
            // target is packed 0xRRGGBB, while NativeImage pixels keep red in the low byte, hence
            // the mirrored shifts below.
            int target = LanternPalette.materialBase(index);
            for (int y = 0; y < image.m_85084_(); y++)
                for (int x = 0; x < image.m_84982_(); x++) {
                    int raw = image.m_84985_(x, y);
                    // Each channel is scaled so that it reaches 255 where it equals the base
                    // colour's channel.
                    int r = neutral(raw & 255, target >> 16 & 255);
                    int g = neutral(raw >> 8 & 255, target >> 8 & 255);
                    int b = neutral(raw >> 16 & 255, target & 255);
                    if (requested) {
                        // 按加权亮度转为灰度。
                        int luma = (r * 21 + g * 72 + b * 7) / 100;
                        b = luma;
                        g = luma;
                        r = luma;
                    }
                    // Alpha is kept from the source pixel and the channels are repacked in the
                    // same low-byte-red order they were read in.
                    image.m_84988_(x, y, raw & 0xFF000000 | b << 16 | g << 8 | r);
                }
            // If the vanilla texture has no animation section, a default section is used, and
            // frame size is derived from the full image dimensions.
            AnimationMetadataSection vanillaAnimation = vanilla.m_215509_()
                    .m_214059_(AnimationMetadataSection.f_119011_).orElse(AnimationMetadataSection.f_119012_);
            // The image is handed to the returned SpriteContents and is not closed on this path.
            return new SpriteContents(name,
                    vanillaAnimation.m_245821_(image.m_84982_(), image.m_85084_()),
                    image,
                    vanillaAnimation,
                    metadata);
        } catch (IOException | RuntimeException failure) {
            // On failure the partly built image is closed here because no SpriteContents took it
            // over.
            if (image != null) image.close();
            throw new IllegalStateException("Cannot resolve vanilla palette material " + name, failure);
        } finally {
            // Runs on both success and failure, since the placeholder is replaced by the
            // vanilla-derived image.
            placeholder.close();
        }
    }

    /**
     * Computes round(value × 255 / gray), capped at 255; adding gray/2 before dividing rounds to
     * nearest. With value 100 and gray 200, (25500 + 100) / 200 = 128; with value 200 and gray 200
     * the result is capped at 255.
     */
    private static int neutral(int value, int gray) {
        return Math.min(255, (value * 255 + (gray >> 1)) / gray);
    }

    @Override
    public TextureAtlasSprite makeSprite(ResourceLocation atlas, SpriteContents contents,
            int width, int height, int x, int y, int mip) {
        // An empty anonymous subclass adds no behaviour; mip is ignored.
        return new TextureAtlasSprite(atlas, contents, width, height, x, y) {};
    }
}
