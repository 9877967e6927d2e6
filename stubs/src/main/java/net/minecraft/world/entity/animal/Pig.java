// Stand-in for Minecraft's net.minecraft.world.entity.animal.Pig.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** A pig: eats carrots, and breeds. */
public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }

    /**
     * Registers only the breed goal, while Minecraft's pig also floats, panics, follows tempting
     * food, strolls and looks around.
     */
    @Override protected void m_8099_() { f_21345_.m_25352_(3, new BreedGoal(this, 1.0)); }
    @Override public boolean m_6898_(ItemStack stack) { return stack.m_150930_(Items.f_42619_); }
    @Override public Pig m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20510_.m_20615_(level); }
}
