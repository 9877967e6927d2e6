// Stand-in for Minecraft's net.minecraft.world.entity.TamableAnimal.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /**
     * Owner and tame flag are plain fields here, not synced entity data saved to NBT as in
     * Minecraft.
     */
    private UUID owner;
    private boolean tame;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean m_21824_() { return tame; }
    @Override public UUID m_21805_() { return owner; }
    @Override public LivingEntity m_269323_() {
        return owner != null && m_9236_() instanceof net.minecraft.server.level.ServerLevel sl && sl.m_8791_(owner) instanceof LivingEntity l ? l : null;
    }
    /** tame: the animal is tame and the player owns it. */
    public void m_21828_(Player player) { tame = true; owner = player.m_20148_(); }
    public boolean m_21830_(LivingEntity e) { return e.m_20148_().equals(owner); }
}
