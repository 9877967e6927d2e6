// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283906_ = new MapColor(5, 0x7FCC19);

    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int color) { f_283805_ = id; f_283871_ = color; }
}
