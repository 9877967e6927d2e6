// Stand-in for Minecraft's net.minecraft.client.Camera.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The view: placed at the camera entity's eyes, turned by its yaw and pitch. */
public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = new Vec3(0, 0, 0);
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partial) {
        // A detached view stays at the eyes here; Minecraft pulls it back up to four blocks.
        this.entity = entity; this.detached = detached;
        if (entity == null) return;
        setAnglesInternal(entity.m_146908_() + (mirrored ? 180 : 0), mirrored ? -entity.m_146909_() : entity.m_146909_());
        position = entity.m_20299_(partial);
    }

    /** Turns the view (Forge: the angles its ComputeCameraAngles event gives). */
    public void setAnglesInternal(float yRot, float xRot) {
        this.yRot = yRot; this.xRot = xRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0);
        forwards.set(0, 0, 1).rotate(rotation);
    }

    public Vec3 m_90583_() { return position; }
    public float m_90589_() { return xRot; }
    public float m_90590_() { return yRot; }
    public Entity m_90592_() { return entity; }
    public boolean m_90594_() { return detached; }
    public Quaternionf m_253121_() { return rotation; }
    public Vector3f m_253058_() { return forwards; }
    /**
     * Always NONE here; Minecraft reports the fluid or powder snow at the camera.
     */
    public FogType m_167685_() { return FogType.NONE; }
}
