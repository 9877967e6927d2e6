// Stand-in for Forge's net.minecraftforge.event.entity.living.BabyEntitySpawnEvent.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted when two mobs breed; the child may be replaced or the birth cancelled. */
@Cancelable
public class BabyEntitySpawnEvent extends Event {
    private final Mob parentA;
    private final Player causedByPlayer;
    private final Mob child;

    /**
     * Ignores parentB, which Forge keeps for getParentB.
     */
    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, Player causedByPlayer, Mob child) {
        this.parentA = parentA;
        this.causedByPlayer = causedByPlayer;
        this.child = child;
    }

    public Mob getParentA() { return parentA; }

    public Player getCausedByPlayer() { return causedByPlayer; }

    public Mob getChild() { return child; }
}
