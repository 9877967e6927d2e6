// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.CubeDeformation.
package net.minecraft.client.model.geom.builders;

/**
 * Has no extend methods, unlike Minecraft's class.
 */
public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0);
    final float growX, growY, growZ;

    public CubeDeformation(float x, float y, float z) { growX = x; growY = y; growZ = z; }
    public CubeDeformation(float grow) { this(grow, grow, grow); }
}
