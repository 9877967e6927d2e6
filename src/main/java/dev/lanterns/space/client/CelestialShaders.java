/*
 * Loads nine shaders from the lanternsspace namespace when the client's RegisterShadersEvent fires
 * on the mod bus, and publishes each through a static getter. Every shader is a BlendedShader.
 * Each registration callback stores the finished instance in its field, so a getter returns null
 * until then and afterwards the instance from the latest callback. CelestialRenderType reads star,
 * planet, atmosphere and clouds through these getters.
 */
package dev.lanterns.space.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CelestialShaders {
    /**
     * Written only by the callbacks in register, so a getter read before registration returns
     * null.
     */
    private static ShaderInstance color;
    private static ShaderInstance texture;
    private static ShaderInstance textureColor;
    private static ShaderInstance skyEntity;
    private static ShaderInstance worldEntity;
    private static ShaderInstance star;
    private static ShaderInstance planet;
    private static ShaderInstance atmosphere;
    private static ShaderInstance clouds;

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // color, texture and textureColor each get their own vertex format. The other six share
        // f_85812_, the format CelestialRenderType builds its types with, so those shaders match
        // that vertex layout. A missing or broken shader resource throws IOException from the
        // BlendedShader constructor, which leaves this handler before any later shader in the list
        // is registered.
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_color"), DefaultVertexFormat.f_85815_),
                shader -> color = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_texture"), DefaultVertexFormat.f_85817_),
                shader -> texture = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_texture_color"), DefaultVertexFormat.f_85819_),
                shader -> textureColor = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_sky_entity"), DefaultVertexFormat.f_85812_),
                shader -> skyEntity = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_world_entity"), DefaultVertexFormat.f_85812_),
                shader -> worldEntity = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_star"), DefaultVertexFormat.f_85812_),
                shader -> star = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_planet"), DefaultVertexFormat.f_85812_),
                shader -> planet = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_atmosphere"), DefaultVertexFormat.f_85812_),
                shader -> atmosphere = shader);
        event.registerShader(new BlendedShader(event.getResourceProvider(), id("celestial_clouds"), DefaultVertexFormat.f_85812_),
                shader -> clouds = shader);
    }

    public static ShaderInstance clouds() {
        return clouds;
    }

    public static ShaderInstance planet() {
        return planet;
    }

    public static ShaderInstance atmosphere() {
        return atmosphere;
    }

    public static ShaderInstance star() {
        return star;
    }

    public static ShaderInstance color() {
        return color;
    }

    public static ShaderInstance texture() {
        return texture;
    }

    public static ShaderInstance textureColor() {
        return textureColor;
    }

    public static ShaderInstance skyEntity() {
        return skyEntity;
    }

    public static ShaderInstance worldEntity() {
        return worldEntity;
    }

    /**
     * Calls the superclass's m_173363_ first and then enables blending, so blending is on after
     * this method runs, whatever the superclass set.
     */
    private static final class BlendedShader extends ShaderInstance {
        BlendedShader(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
            super(resources, name, format);
        }

        @Override
        public void m_173363_() {
            super.m_173363_();
            RenderSystem.enableBlend();
        }
    }

    /**
     * Places every shader name in the lanternsspace namespace, so celestial_star becomes
     * lanternsspace:celestial_star.
     */
    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("lanternsspace", name);
    }

    private CelestialShaders() {
    }
}
