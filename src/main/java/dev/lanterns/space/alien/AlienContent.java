/*
 * Registers the alien entity type under the lanternsspace namespace and supplies its attributes.
 * register must get the bus on which both the DeferredRegister and the
 * EntityAttributeCreationEvent listener should run. The builder's 0.75 by 2.2 size is only a
 * starting box, because AlienActor computes its own dimensions from its species.
 */
package dev.lanterns.space.alien;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AlienContent {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lanternsspace");
    public static final RegistryObject<EntityType<AlienActor>> ALIEN = ENTITIES.register("alien", () ->
        EntityType.Builder.m_20704_(AlienActor::new, MobCategory.MISC)
            .m_20699_(0.75F, 2.2F).m_20702_(10).m_20712_("alien"));

    public static void register(IEventBus bus) {
        ENTITIES.register(bus);
        bus.addListener(AlienContent::attributes);
    }

    private static void attributes(EntityAttributeCreationEvent event) {
        event.put(ALIEN.get(), AlienActor.attributes().m_22265_());
    }

    private AlienContent() { }
}
