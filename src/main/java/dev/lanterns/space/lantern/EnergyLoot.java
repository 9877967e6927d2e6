/*
 * A global loot modifier that empties block loot when EnergyCircuits claims the block, and adds a
 * locator with a 0.2% chance to the end_city_treasure chest table in the Level.f_46430_ dimension.
 */
package dev.lanterns.space.lantern;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/** Clears loot from blocks owned by energy circuits and rarely adds a locator to End city chests. */
public final class EnergyLoot extends LootModifier {
  /**
   * The codec reads only the base conditions, since the modifier has no fields of its own.
   */
  public static final Codec<EnergyLoot> CODEC = RecordCodecBuilder.create(instance ->
      codecStart(instance).apply(instance, EnergyLoot::new));

  public EnergyLoot(LootItemCondition[] conditions) { super(conditions); }

  @Override
  protected ObjectArrayList<ItemStack> doApply(
      ObjectArrayList<ItemStack> generated, LootContext context) {
    // Both values are optional context parameters, so the clearing only applies when both an
    // origin and a block state are supplied.
    Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
    BlockState state = context.m_78953_(LootContextParams.f_81461_);
    if (origin != null && state != null && EnergyCircuits.ownsLoot(
        context.m_78952_(), BlockPos.m_274446_(origin), state)) {
      generated.clear();
    }
    // This runs after any clearing, so the locator can be added even to a list that was just
    // emptied.
    if (context.m_78952_().m_46472_().equals(Level.f_46430_)
        && context.getQueriedLootTableId().equals(
            new ResourceLocation("minecraft", "chests/end_city_treasure"))
        && context.m_230907_().m_188501_() < 0.002F) {
      generated.add(new ItemStack(LanternContent.OKAARA_LOCATOR.get()));
    }
    return generated;
  }

  @Override
  public Codec<? extends IGlobalLootModifier> codec() { return CODEC; }
}
