// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    private final Runnable onChange;

    public AttributeMap(AttributeSupplier supplier, Runnable onChange) {
        this.onChange = onChange;
        if (supplier != null) supplier.values().forEach((a, v) -> m_22146_(a).m_22100_(v));
    }

    /** Gives the attribute's instance, adding it with its default value when the entity lacks it. */
    public AttributeInstance m_22146_(Attribute attribute) { return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, onChange)); }
    /**
     * Minecraft throws here for an attribute the type lacks.
     */
    public double m_22181_(Attribute attribute) { return m_22146_(attribute).m_22135_(); }
}
