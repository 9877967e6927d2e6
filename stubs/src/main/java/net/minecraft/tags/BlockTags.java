// Stand-in for Minecraft's net.minecraft.tags.BlockTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Distinct block tag keys; the names are approximate. */
public class BlockTags {
    public static final TagKey<Block> f_13041_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "flowers"));
    public static final TagKey<Block> f_13104_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "saplings"));
}
