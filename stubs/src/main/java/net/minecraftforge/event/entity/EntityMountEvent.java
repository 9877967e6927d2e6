// Stand-in for Forge's net.minecraftforge.event.entity.EntityMountEvent.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final Entity mounting;
    private final Entity mounted;
    private final boolean isMounting;

    /**
     * The level argument is dropped, and Forge's getEntityMounted, getLevel and isDismounting are
     * missing.
     */
    public EntityMountEvent(Entity mounting, Entity mounted, Level level, boolean isMounting) {
        super(mounting);
        this.mounting = mounting;
        this.mounted = mounted;
        this.isMounting = isMounting;
    }

    public Entity getEntityMounting() { return mounting; }

    public boolean isMounting() { return isMounting; }
}
