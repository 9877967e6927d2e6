// Stand-in for Minecraft's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /**
     * Unlike Minecraft, which registers every entity type, this one is left out of the registry,
     * so m_20632_ cannot find "item".
     */
    public static final EntityType<ItemEntity> f_20461_ = Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    /** Villager and pig, registered under their ids so commands such as /summon find them. */
    public static final EntityType<Villager> f_20492_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", "villager"),
            Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("villager"));
    public static final EntityType<Pig> f_20510_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", "pig"),
            Builder.<Pig>m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20712_("pig"));
    /** Zombie, registered under its id so commands such as /summon find it. */
    public static final EntityType<Zombie> f_20501_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", "zombie"),
            Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie"));
    /** Wolf and pillager (a raider), registered under their ids so commands such as /summon find them. */
    public static final EntityType<net.minecraft.world.entity.animal.Wolf> f_20499_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", "wolf"),
            Builder.<net.minecraft.world.entity.animal.Wolf>m_20704_(net.minecraft.world.entity.animal.Wolf::new, MobCategory.CREATURE).m_20699_(0.6F, 0.85F).m_20712_("wolf"));
    public static final EntityType<net.minecraft.world.entity.monster.Pillager> f_20513_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", "pillager"),
            Builder.<net.minecraft.world.entity.monster.Pillager>m_20704_(net.minecraft.world.entity.monster.Pillager::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("pillager"));
    /** Primed TNT, as lit TNT blocks spawn it. */
    public static final EntityType<PrimedTnt> f_20515_ = Registry.m_122961_(BuiltInRegistries.f_256780_, new ResourceLocation("minecraft", "tnt"),
            Builder.<PrimedTnt>m_20704_(PrimedTnt::new, MobCategory.MISC).m_20719_().m_20699_(0.98F, 0.98F).m_20712_("tnt"));

    /** byString: the registered type with that id. */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null || !BuiltInRegistries.f_256780_.m_7804_(location) ? Optional.empty() : Optional.of(BuiltInRegistries.f_256780_.m_7745_(location));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune, summonable;
    private final String id;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, boolean summonable, String id) {
        this.factory = factory; this.category = category; this.dimensions = dimensions;
        this.fireImmune = fireImmune; this.summonable = summonable; this.id = id;
    }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public EntityDimensions m_20680_() { return dimensions; }
    public String name() { return id; }
    @Override public String toString() { return id; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune, summonable = true;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /**
         * The tracking range is ignored here, while Minecraft's builder stores it on the type.
         */
        public Builder<T> m_20702_(int range) { return this; }
        /**
         * The update interval is ignored here, while Minecraft's builder stores it on the type.
         */
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> m_20716_() { summonable = false; return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, summonable, id); }
    }
}
