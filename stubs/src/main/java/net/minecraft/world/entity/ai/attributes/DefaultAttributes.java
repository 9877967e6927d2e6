// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes (with Forge's added suppliers).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE = new HashMap<>();

    /** The map the mod-loading step hands to EntityAttributeCreationEvent, as Forge's ForgeHooks.modifyAttributes does. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> forgeSuppliers() { return FORGE; }

    /** The type's attribute set; types nobody registered get the plain mob set (20 health). */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = FORGE.get(type);
        // Minecraft gives null here for an unregistered type.
        return s != null ? s : Mob.m_21552_().m_22265_();
    }
}
