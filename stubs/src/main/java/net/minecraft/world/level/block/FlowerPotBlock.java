// Stand-in for Minecraft's net.minecraft.world.level.block.FlowerPotBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class FlowerPotBlock extends Block {
    /**
     * Holds no plant, unlike Minecraft's potted-content field.
     */
    public FlowerPotBlock(BlockBehaviour.Properties properties) { super(properties); }
}
