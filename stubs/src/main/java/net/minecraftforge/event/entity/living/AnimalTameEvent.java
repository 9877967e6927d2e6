// Stand-in for Forge's net.minecraftforge.event.entity.living.AnimalTameEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class AnimalTameEvent extends LivingEvent {
    private final Player tamer;

    /**
     * Has no getAnimal, unlike Forge.
     */
    public AnimalTameEvent(Animal animal, Player tamer) {
        super(animal);
        this.tamer = tamer;
    }

    public Player getTamer() { return tamer; }
}
