// Stand-in for Forge's net.minecraftforge.event.level.SleepFinishedTimeEvent.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** Posted when everyone slept through the night; listeners may move the wake-up time later. */
public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long minTime;
    private long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level;
        this.newTime = newTime;
        this.minTime = minTime;
    }

    public Level getLevel() { return level; }

    /**
     * Unlike Forge, this stub has no setTimeAddition.
     */
    public long getNewTime() { return newTime; }

}
