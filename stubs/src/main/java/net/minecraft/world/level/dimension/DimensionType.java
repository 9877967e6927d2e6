// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** Only what a dimension's clock needs: the fixed time of day, if any. */
public record DimensionType(OptionalLong f_63854_) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty());
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L));
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L));
}
