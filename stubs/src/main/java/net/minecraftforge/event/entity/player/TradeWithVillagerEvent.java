// Stand-in for Forge's net.minecraftforge.event.entity.player.TradeWithVillagerEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Posted after a player trades with a villager or wandering trader (the merchant entity). */
public class TradeWithVillagerEvent extends PlayerEvent {
    private final Entity villager;

    public TradeWithVillagerEvent(Player player, Entity villager) {
        super(player);
        this.villager = villager;
    }

    public Entity getAbstractVillager() { return villager; }
}
