package dev.lanterns.space.lantern;

import java.util.Optional;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Swept contact of a tool tip of a given size against a target box. */
public final class ArrowSweep {
    public static double radius(ToolSize size) {
        // Handheld tools use a fixed 0.15 tip radius instead of their size's own value.
        return size == ToolSize.HANDHELD ? 0.15 : size.radius;
    }

    public static Optional<Vec3> contact(Vec3 start, Vec3 end, AABB target, ToolSize size) {
        // Inflating the target by the tip radius turns the swept sphere test into a ray against a
        // larger box.
        AABB swept = target.m_82400_(radius(size));
        return swept.m_82390_(start) ? Optional.of(start) : swept.m_82371_(start, end);
    }

    private ArrowSweep() {}
}
