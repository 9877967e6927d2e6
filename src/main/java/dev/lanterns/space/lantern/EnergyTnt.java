/*
 * A primed-TNT entity variant that carries a synced color, an owner and optional projection
 * identifiers (owner, ring, group). On a server level, the overridden m_8119_ first asks
 * ProjectionLifetime whether the projection may continue: by group when one is set, otherwise by
 * the projection owner with a fallback to the plain owner. When that check fails, it removes the
 * entity instead of running the parent's logic. The same owner fallback decides which player may
 * dismiss it. Color, owner and projection IDs are saved to and restored from NBT under fixed keys,
 * and m_19749_ resolves the owner UUID to a living entity only on a server level.
 */
package dev.lanterns.space.lantern;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class EnergyTnt extends PrimedTnt {
    /**
     * Integer accessor whose default is set in m_8097_ and which is read and written only through
     * the two color methods, so the value travels to clients through synced entity data.
     */
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.m_135353_(EnergyTnt.class, EntityDataSerializers.f_135028_);
    /**
     * Set through owner(UUID); it stands in as the projection owner whenever projectionOwner is
     * null.
     */
    private UUID owner;
    private UUID projectionOwner;
    private UUID projectionRing;
    private UUID projectionGroup;

    /**
     * Passing a null group makes m_8119_ fall back to the legacy per-owner check instead of the
     * per-group one.
     */
    public void projection(UUID owner, UUID ring, UUID group) {
        projectionOwner = owner;
        projectionRing = ring;
        projectionGroup = group;
    }

    /**
     * If both projectionOwner and owner are null, equals(null) is false, so no player counts as
     * the owner.
     */
    public boolean projectionOwnedBy(ServerPlayer player) {
        return player.m_20148_().equals(
                projectionOwner == null ? owner : projectionOwner);
    }

    public void dismissProjection(ServerPlayer player) {
        if (!projectionOwnedBy(player)) return;
        // Only grouped projections cancel their group, but once ownership passes, the entity
        // itself is removed either way.
        if (projectionGroup != null) {
            ProjectionLifetime.cancel(player, projectionGroup);
        }
        m_146870_();
    }

    @Override
    public void m_8119_() {
        // Clients skip this check and always run the parent logic.
        if (m_9236_() instanceof ServerLevel level) {
            boolean allowed = projectionGroup == null
                    ? ProjectionLifetime.legacyActive(
                            level, projectionOwner == null ? owner : projectionOwner)
                    : ProjectionLifetime.active(level, projectionGroup);
            if (!allowed) {
                m_146870_();
                return;
            }
        }
        super.m_8119_();
    }

    public EnergyTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super((EntityType<? extends PrimedTnt>) type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts as the energy color for the green palette's default hue until color(int) replaces
        // it.
        this.f_19804_.m_135372_(COLOR, LanternPalette.energy(LanternPalette.GREEN.defaultHue()));
    }

    public void color(int rgb) { this.f_19804_.m_135381_(COLOR, rgb); }

    public int color() { return this.f_19804_.m_135370_(COLOR); }

    public void owner(UUID id) { owner = id; }

    @Override
    public LivingEntity m_19749_() {
        // Returns null when no owner is set, when the level is not a server level, or when the
        // UUID resolves to something that is not a LivingEntity.
        if (owner != null && m_9236_() instanceof ServerLevel level
                && level.m_8791_(owner) instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("EnergyColor", color());
        if (owner != null) tag.m_128362_("EnergyOwner", owner);
        if (projectionOwner != null) tag.m_128362_("ProjectionOwner", projectionOwner);
        if (projectionRing != null) tag.m_128362_("ProjectionRing", projectionRing);
        if (projectionGroup != null) tag.m_128362_("ProjectionGroup", projectionGroup);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Color is always reapplied from the tag, and owner only when its key exists, so an owner
        // set earlier survives a tag without one. Projection fields are reset to null when their
        // key is absent.
        color(tag.m_128451_("EnergyColor"));
        if (tag.m_128403_("EnergyOwner")) owner = tag.m_128342_("EnergyOwner");
        projectionOwner = tag.m_128403_("ProjectionOwner")
                ? tag.m_128342_("ProjectionOwner") : null;
        projectionRing = tag.m_128403_("ProjectionRing")
                ? tag.m_128342_("ProjectionRing") : null;
        projectionGroup = tag.m_128403_("ProjectionGroup")
                ? tag.m_128342_("ProjectionGroup") : null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's entity spawning packet so the custom type can be spawned on clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
