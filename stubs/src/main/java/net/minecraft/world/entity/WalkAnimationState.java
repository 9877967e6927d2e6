// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld, speed, position;

    /** Eases the limb swing speed toward the target by the factor and advances the swing position. */
    public void m_267566_(float target, float factor) {
        speedOld = speed;
        // Clamps the target at 1, which Minecraft leaves to the caller.
        speed += (Math.min(target, 1F) - speed) * factor;
        position += speed;
    }
}
