/*
 * Wraps vanilla baked block models for circuit component blocks, plus three blocks that circuits
 * do not reach through an item, so that chosen positions render without quads. When model data is
 * gathered, the wrapper asks CircuitVisuals.suppress whether the position is hidden and, if so,
 * marks the data with PROJECTED. getQuads then returns nothing for marked data and defers to the
 * wrapped model otherwise.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.EnergyCircuits;

import java.util.HashSet;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CircuitModels
{
    /**
     * Set to true only at positions CircuitVisuals suppresses, and not set anywhere else.
     */
    private static final ModelProperty<Boolean> PROJECTED = new ModelProperty<>();

    @SubscribeEvent
    public static void models(ModelEvent.ModifyBakingResult event)
    {
        var blocks = new HashSet<String>();
        for (int i = 0; i < EnergyCircuits.IDS.length; i++)
        {
            // Only circuits whose item is a BlockItem contribute a block name; other items have no
            // block model to wrap.
            if (EnergyCircuits.item(i) instanceof BlockItem item)
            {
                // Only the m_135815_ part of the block's key is kept, because that is what the
                // replace step compares against.
                blocks.add(BuiltInRegistries.f_256975_.m_7981_(item.m_40614_()).m_135815_());
            }
        }
        // Block models that are not reached through a circuit's item
        blocks.addAll(List.of("redstone_wall_torch", "tripwire", "piston_head"));
        // Every baked model location is checked. A match needs namespace "minecraft" and a name in
        // the set, and every location sharing that name is wrapped.
        event.getModels().replaceAll((location, model) -> location.m_135827_().equals("minecraft")
                && blocks.contains(location.m_135815_()) ? new EnergyModel(model) : model);
    }

    private static final class EnergyModel extends BakedModelWrapper<BakedModel>
    {
        EnergyModel(BakedModel model)
        {
            super(model);
        }

        @Override
        public ModelData getModelData(BlockAndTintGetter level,
                                      BlockPos pos,
                                      BlockState state,
                                      ModelData data)
        {
            // The wrapped model's own data is kept and only extended, so anything it stores still
            // reaches its getQuads.
            data = originalModel.getModelData(level, pos, state, data);
            return CircuitVisuals.suppress(pos, state)
                    ? data.derive().with(PROJECTED, true).build() : data;
        }

        @Override
        public List<BakedQuad> getQuads(
                BlockState state,
                Direction side, RandomSource random,
                ModelData data, RenderType type)
        {
            // A missing or false flag counts as not projected, and those quads pass through
            // unchanged.
            return Boolean.TRUE.equals(data.get(PROJECTED))
                    ? List.of() : originalModel.getQuads(state, side, random, data, type);
        }
    }
}
