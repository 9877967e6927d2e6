// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.PartDefinition.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

/** A named part's boxes and pose, with its children; bake() builds the ModelPart tree. */
public class PartDefinition {
    private final List<CubeListBuilder.CubeDefinition> cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(List<CubeListBuilder.CubeDefinition> cubes, PartPose pose) { this.cubes = cubes; this.pose = pose; }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(List.copyOf(cubes.cubes), pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        // Texture size, texture offsets and the mirror flag are dropped here, while Minecraft's
        // bake uses them to build each cube's texture coordinates.
        List<ModelPart.Cube> boxes = cubes.stream().map(c -> new ModelPart.Cube(c.x(), c.y(), c.z(), c.w(), c.h(), c.d(), c.grow().growX, c.grow().growY, c.grow().growZ)).toList();
        ModelPart part = new ModelPart(boxes, baked);
        part.m_233560_(pose);
        part.m_171322_(pose);
        return part;
    }
}
