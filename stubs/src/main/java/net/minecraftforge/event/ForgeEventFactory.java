// Stand-in for Forge's net.minecraftforge.event.ForgeEventFactory.
package net.minecraftforge.event;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.level.BlockEvent;

public class ForgeEventFactory {
    private static BlockState against(BlockSnapshot snapshot, Direction direction) {
        return snapshot.getLevel().m_8055_(snapshot.getPos().m_121945_(direction.m_122424_()));
    }

    /** Posts Forge's AnimalTameEvent; true if a listener cancelled the taming. */
    public static boolean onAnimalTame(net.minecraft.world.entity.animal.Animal animal, Player tamer) {
        return MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.AnimalTameEvent(animal, tamer));
    }

    /** Posts the place event for one changed block; true if a listener cancelled it. */
    public static boolean onBlockPlace(Entity entity, BlockSnapshot blockSnapshot, Direction direction) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(blockSnapshot, against(blockSnapshot, direction), entity));
    }

    /** Posts the place event for several changed blocks; true if a listener cancelled it. */
    public static boolean onMultiBlockPlace(Entity entity, List<BlockSnapshot> blockSnapshots, Direction direction) {
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(blockSnapshots, against(blockSnapshots.get(0), direction), entity));
    }

    /** No listener replaces a bow's draw here: null lets the item draw as usual. */
    public static InteractionResultHolder<ItemStack> onArrowNock(ItemStack item, Level level, Player player, InteractionHand hand, boolean hasAmmo) {
        return null;
    }

    /** No listener changes a bow's release here: the charge stays as it is. */
    public static int onArrowLoose(ItemStack stack, Level level, Player player, int charge, boolean hasAmmo) {
        return charge;
    }

    /** No listener stops projectile impacts here: false lets the hit happen. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return false;
    }
}
