// Stand-in for Forge's net.minecraftforge.event.entity.player.FillBucketEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

/** Posted when a player uses a bucket; cancelling stops the fill or empty. */
@Cancelable
public class FillBucketEvent extends PlayerEvent {
    private final ItemStack current;
    private final Level level;
    private final HitResult target;

    /**
     * No getEmptyBucket or setFilledBucket here, unlike Forge.
     */
    public FillBucketEvent(Player player, ItemStack current, Level level, HitResult target) {
        super(player);
        this.current = current;
        this.level = level;
        this.target = target;
    }

    public Level getLevel() { return level; }

    public HitResult getTarget() { return target; }
}
