// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

/** A named shader that compiles nothing; its uniforms keep the values set on them. */
public class ShaderInstance {
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new HashMap<>();
    private final Map<String, Object> samplers = new HashMap<>();

    /**
     * The resource provider is never read here, whereas Minecraft's ShaderInstance loads its
     * shader definition through it.
     */
    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException {
        this.name = name.toString(); this.format = format;
    }

    public Uniform m_173356_(String uniform) { return uniforms.computeIfAbsent(uniform, k -> new Uniform()); }
    public Uniform m_173348_(String uniform) { return m_173356_(uniform); }
    public void m_173350_(String sampler, Object texture) { samplers.put(sampler, texture); }
    public void m_173363_() {}
}
