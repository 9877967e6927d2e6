// Stand-in for Minecraft's net.minecraft.client.resources.metadata.animation.AnimationMetadataSection.
package net.minecraft.client.resources.metadata.animation;

import com.google.gson.JsonObject;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;

/** The "animation" section of a texture's .mcmeta; only the frame size is kept. */
public class AnimationMetadataSection {
    public static final MetadataSectionSerializer<AnimationMetadataSection> f_119011_ = new MetadataSectionSerializer<>() {
        @Override public String m_7991_() { return "animation"; }
        @Override public AnimationMetadataSection m_6322_(JsonObject json) {
            return new AnimationMetadataSection(json.has("width") ? json.get("width").getAsInt() : -1, json.has("height") ? json.get("height").getAsInt() : -1);
        }
    };
    public static final AnimationMetadataSection f_119012_ = new AnimationMetadataSection(-1, -1);

    private final int frameWidth, frameHeight;

    public AnimationMetadataSection(int frameWidth, int frameHeight) { this.frameWidth = frameWidth; this.frameHeight = frameHeight; }

    /** The frame size for an image of this size: the given frame width/height, else square frames of the smaller side. */
    public FrameSize m_245821_(int width, int height) {
        if (frameWidth != -1) return new FrameSize(frameWidth, frameHeight != -1 ? frameHeight : height);
        if (frameHeight != -1) return new FrameSize(width, frameHeight);
        int side = Math.min(width, height);
        return new FrameSize(side, side);
    }
}
