// Stand-in for Forge's net.minecraftforge.client.event.MovementInputUpdateEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Posted after the local player's movement input is read from the keys, before it moves. */
public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) { this.player = player; this.input = input; }

    public Player getEntity() { return player; }
    public Input getInput() { return input; }
}
