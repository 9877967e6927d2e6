/*
 * Defines a stationary alien mob whose species and variant live in synced entity data and drive
 * its hitbox, eye height and hovering. setAppearance writes both values. They are saved under
 * AlienSpecies and AlienVariant and restored through setAppearance again. Travel input is replaced
 * by zero, and a group of overridden hooks return false or do nothing.
 */
package dev.lanterns.space.alien;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AlienActor extends PathfinderMob {
    /**
     * SPECIES holds the species id string and VARIANT the raw variant number. Both get their
     * defaults in m_8097_.
     */
    private static final EntityDataAccessor<String> SPECIES =
        SynchedEntityData.m_135353_(AlienActor.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> VARIANT =
        SynchedEntityData.m_135353_(AlienActor.class, EntityDataSerializers.f_135028_);

    public AlienActor(EntityType<? extends AlienActor> type, Level level) {
        super(type, level);
        m_21530_();
    }

    public static AttributeSupplier.Builder attributes() {
        // Sets four attributes on top of Mob.m_21552_(), one of them to 0. AlienContent builds
        // this for the registered type.
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 40.0D)
            .m_22268_(Attributes.f_22279_, 0.0D)
            .m_22268_(Attributes.f_22278_, 1.0D)
            .m_22268_(Attributes.f_22277_, 10.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults of the Velari id and variant 0 let species() resolve before setAppearance is
        // ever called.
        f_19804_.m_135372_(SPECIES, AlienSpecies.VELARI.id());
        f_19804_.m_135372_(VARIANT, 0);
    }

    @Override
    protected void m_8099_() {
        // Only looking goals; the alien never walks on its own.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F, 1.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    public AlienSpecies species() { return AlienSpecies.byId(f_19804_.m_135370_(SPECIES)); }
    /**
     * The stored value is wrapped again on read, so any synced number maps into the species'
     * range.
     */
    public int variant() { return species().clampVariant(f_19804_.m_135370_(VARIANT)); }

    public void setAppearance(AlienSpecies species, int variant) {
        f_19804_.m_135381_(SPECIES, species.id());
        f_19804_.m_135381_(VARIANT, species.clampVariant(variant));
        // The hovering flag goes to m_20242_, and m_6210_ runs after the species change so the
        // dimensions from m_6972_ follow the new species.
        this.m_20242_(species.hovers);
        this.m_6210_();
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        // When a SPECIES update arrives through synced data, m_6210_ runs again, so a side that
        // never called setAppearance still picks up the new size.
        if (SPECIES.equals(accessor)) m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        AlienSpecies species = species();
        return EntityDimensions.m_20395_(species.width, species.height);
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions size) {
        // f_19804_ can still be null when this runs, so a fixed 1.6 is returned until species data
        // exists.
        return this.f_19804_ == null ? 1.6F : this.species().eyeHeight;
    }
    @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128359_("AlienSpecies", species().id()); tag.m_128405_("AlienVariant", variant()); }
    /**
     * Without an AlienSpecies key the defaults stay. An unknown id becomes VELARI, and the variant
     * is wrapped by clampVariant.
     */
    @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("AlienSpecies")) setAppearance(AlienSpecies.byId(tag.m_128461_("AlienSpecies")), tag.m_128451_("AlienVariant")); }

    /**
     * These overrides return false or do nothing, so the matching behaviour from the superclass
     * never applies to this mob.
     */
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_7324_(Entity entity) { }
    @Override public void m_7334_(Entity entity) { }
    @Override public void m_5997_(double x, double y, double z) { }
    @Override public void m_147240_(double strength, double x, double z) { }
    @Override public boolean m_6063_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override protected boolean m_8028_() { return false; }

    @Override public boolean m_20068_() { return species().hovers || super.m_20068_(); }
    @Override public void m_7023_(Vec3 input) {
        // A hovering species has its motion zeroed outright. Otherwise horizontal motion is zeroed
        // but the vertical part is kept and zero input is passed on, so the mob can still fall.
        if (species().hovers) {
            m_20256_(Vec3.f_82478_);
        } else {
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            super.m_7023_(Vec3.f_82478_);
        }
    }
}
