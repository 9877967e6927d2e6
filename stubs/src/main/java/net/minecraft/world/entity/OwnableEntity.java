// Stand-in for Minecraft's net.minecraft.world.entity.OwnableEntity.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();

    /**
     * Always null in this stub, while Minecraft's default looks the owner up by UUID in the level.
     */
    default LivingEntity m_269323_() { return null; }
}
