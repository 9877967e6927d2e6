// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    /**
     * Each call builds a new object here; Minecraft keeps one shared instance per entity-free
     * damage type.
     */
    public DamageSource fall() { return new DamageSource("fall", null, null, false); }
    public DamageSource m_269425_() { return new DamageSource("magic", null, null, false); }
    public DamageSource m_269251_() { return new DamageSource("wither", null, null, false); }
    public DamageSource m_269341_() { return new DamageSource("outOfWorld", null, null, true); }
    public DamageSource m_269075_(Player player) { return new DamageSource("player", player, player, false); }
    public DamageSource explosion(Entity source, Entity cause) { return new DamageSource("explosion", source, cause, false); }
    public DamageSource m_269390_(Entity projectile, Entity owner) { return new DamageSource("thrown", projectile, owner, false); }
}
