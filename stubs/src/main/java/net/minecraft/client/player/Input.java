// Stand-in for Minecraft's net.minecraft.client.player.Input.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;    // leftImpulse
    public float f_108567_;    // forwardImpulse
    public boolean f_108568_;  // up
    public boolean f_108569_;  // down
    public boolean f_108570_;  // left
    public boolean f_108571_;  // right
    public boolean f_108572_;  // jumping
    public boolean f_108573_;  // shiftKeyDown

    /** Turns the pressed directions into impulses; sneaking (slowDown) scales them by sneakFactor. */
    public void m_108575_(boolean slowDown, float sneakFactor) {
        f_108567_ = f_108568_ == f_108569_ ? 0.0F : f_108568_ ? 1.0F : -1.0F;
        f_108566_ = f_108570_ == f_108571_ ? 0.0F : f_108570_ ? 1.0F : -1.0F;
        if (slowDown) { f_108566_ *= sneakFactor; f_108567_ *= sneakFactor; }
    }
}
