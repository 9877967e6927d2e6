// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType.
package net.minecraft.world.level.block;

/** Block sounds: only volume and pitch are kept (no sound is played here). */
public class SoundType {
    public static final SoundType f_56742_ = new SoundType(1F, 1F);
    public static final SoundType f_56762_ = new SoundType(1F, 1F);

    public final float f_56731_;
    public final float f_56732_;

    public SoundType(float volume, float pitch) { f_56731_ = volume; f_56732_ = pitch; }

}
