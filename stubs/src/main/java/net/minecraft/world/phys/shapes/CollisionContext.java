// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    Entity entity();

    static CollisionContext m_82749_() { return EMPTY; }
    static CollisionContext m_82750_(Entity entity) { return () -> entity; }
}
