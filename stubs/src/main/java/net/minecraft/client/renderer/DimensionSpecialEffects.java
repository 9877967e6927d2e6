// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Holds sky and fog effects for each dimension; the effects map starts empty here, whereas the
 * game fills it with the overworld, nether and end effects before any registration event.
 */
public abstract class DimensionSpecialEffects {
    public enum SkyType { NONE, NORMAL, END }

    /** The effects by dimension-type effects location (RegisterDimensionSpecialEffectsEvent fills it). */
    public static final Map<ResourceLocation, DimensionSpecialEffects> f_108857_ = new HashMap<>();

    private final float cloudLevel;
    private final boolean hasGround, forceBrightLightmap, constantAmbientLight;
    private final SkyType skyType;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel; this.hasGround = hasGround; this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap; this.constantAmbientLight = constantAmbientLight;
    }

    public abstract Vec3 m_5927_(Vec3 color, float daylight);
    public abstract boolean m_5781_(int x, int z);

    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose, double camX, double camY, double camZ, Matrix4f projection) { return false; }
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack pose, Camera camera, Matrix4f projection, boolean foggy, Runnable setupFog) { return false; }
    public void adjustLightmapColors(ClientLevel level, float partialTick, float skyDarken, float blockLightFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {}

    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() { super(192.0F, true, SkyType.NORMAL, false, false); }
        @Override public Vec3 m_5927_(Vec3 color, float daylight) { return color.m_82542_(daylight * 0.94F + 0.06F, daylight * 0.94F + 0.06F, daylight * 0.91F + 0.09F); }
        @Override public boolean m_5781_(int x, int z) { return false; }
    }
}
