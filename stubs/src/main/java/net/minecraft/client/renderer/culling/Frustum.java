// Stand-in for Minecraft's net.minecraft.client.renderer.culling.Frustum.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

/** Culls nothing: every box is visible. */
public class Frustum {
    public Frustum(Matrix4f pose, Matrix4f projection) {}

    public boolean m_113029_(AABB box) { return true; }
}
