// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;          // invulnerable
    public boolean f_35935_;          // flying
    public boolean f_35936_;          // mayfly
    public boolean f_35937_;          // instabuild
    public boolean f_146793_ = true;  // mayBuild
    /**
     * There is no walking speed here, unlike Minecraft's default 0.1.
     */
    private float flyingSpeed = 0.05F;

    public float m_35942_() { return flyingSpeed; }
    public void m_35943_(float speed) { flyingSpeed = speed; }
}
