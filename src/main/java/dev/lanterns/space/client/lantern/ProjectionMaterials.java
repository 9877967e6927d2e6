/*
 * Swaps a composite render type for a translucent one on the same texture, read through mixin
 * accessors.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.mixin.ProjectionRenderTypes;

import net.minecraft.client.renderer.RenderType;

/** 将渲染类型替换为使用同一纹理的半透明类型；附魔光效保持不变。 */
public final class ProjectionMaterials {
    private ProjectionMaterials() {}

    public static RenderType translucent(RenderType original) {
        // Glint types are matched by name, and non-composite types or ones without a texture
        // location come back unchanged.
        if (original.toString().contains("glint") || !(original instanceof ProjectionRenderTypes.Composite type)) return original;
        var texture = ((ProjectionRenderTypes.State) (Object) type.lanterns$state()).lanterns$texture();
        var location = ((ProjectionRenderTypes.Texture) texture).lanterns$location();
        return location.map(RenderType::m_110473_).orElse(original);
    }
}
