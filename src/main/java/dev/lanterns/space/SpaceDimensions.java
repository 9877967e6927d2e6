/*
 * Holds the level registry keys for the two custom dimensions, space and surface, both under the
 * lanternsspace namespace.
 */
package dev.lanterns.space;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class SpaceDimensions {
    public static final ResourceKey<Level> SPACE = key("space");
    public static final ResourceKey<Level> SURFACE = key("surface");
    private static ResourceKey<Level> key(String path) { return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lanternsspace", path)); }
}
