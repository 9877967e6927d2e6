/*
 * Arrow that cannot be picked up, with a synced color and tool size, linked by a ring id to a ring
 * its owner must keep holding. HANDHELD arrows use the normal arrow hit test. Other sizes sweep a
 * wider box through ArrowSweep and strike only living targets. The server discards the arrow once
 * its owner or ring checks fail, and clients draw a colored trail.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class EnergyArrow extends AbstractArrow {
	private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EnergyArrow.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> SIZE = SynchedEntityData.m_135353_(EnergyArrow.class, EntityDataSerializers.f_135028_);
	/**
	 * Id of the ring that fired this arrow; while it is null the server discards the arrow on its
	 * next tick.
	 */
	public UUID ring;

	public EnergyArrow(EntityType<? extends EnergyArrow> type, Level level) { super(type, level); f_36705_ = AbstractArrow.Pickup.DISALLOWED; }

	@Override protected void m_8097_() { super.m_8097_(); f_19804_.m_135372_(COLOR, 0x30FF68); f_19804_.m_135372_(SIZE, 0); }
	public void color(int rgb) { f_19804_.m_135381_(COLOR, rgb); }
	public int color() { return f_19804_.m_135370_(COLOR); }
	public ToolSize size() { return ToolSize.of(f_19804_.m_135370_(SIZE)); }

	/**
	 * Stores the ordinal for clients and sets the pierce level: 23 for GIANT, 8 for LARGE, 0
	 * otherwise.
	 */
	public void size(ToolSize s) { f_19804_.m_135381_(SIZE, s.ordinal()); m_36767_((byte)(s == ToolSize.GIANT ? 23 : s == ToolSize.LARGE ? 8 : 0)); }
	/**
	 * Without a server-player owner nothing is hit. The owner, its allies and its own tamed mobs
	 * are skipped. Players are hit only when PvP is on and the owner can harm them.
	 */
	@Override protected boolean m_5603_(Entity e) { return super.m_5603_(e) && m_19749_() instanceof ServerPlayer owner && e != owner && !e.m_7307_(owner) && !(e instanceof OwnableEntity mob && owner.m_20148_().equals(mob.m_21805_())) && (!(e instanceof Player p) || (owner.f_8924_.m_129799_() && owner.m_7099_(p))) && (size() == ToolSize.HANDHELD || e instanceof LivingEntity && e.m_6084_()); }

	@Override protected EntityHitResult m_6351_(Vec3 a, Vec3 b) {
		if (size() == ToolSize.HANDHELD) return super.m_6351_(a, b);
		EntityHitResult best = null; double dist = Double.MAX_VALUE;
		// Broad phase: the current box stretched along this tick's motion and grown by the size's
		// sweep radius; ArrowSweep.contact does the exact test.
		AABB area = m_20191_().m_82369_(b.m_82546_(a)).m_82400_(ArrowSweep.radius(size()));
		for (Entity candidate : m_9236_().m_6249_(this, area, this::m_5603_)) {
			Optional<Vec3> contact = ArrowSweep.contact(a, b, candidate.m_20191_(), size());
			if (contact.isEmpty()) continue;
			// A block collider between the contact point and the candidate's center puts the
			// contact behind a wall, so the candidate is skipped.
			BlockHitResult wall = m_9236_().m_45547_(new ClipContext(contact.get(), candidate.m_20191_().m_82399_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
			if (wall.m_6662_() != HitResult.Type.MISS) continue;
			// Closest contact wins; ties go to the lower entity id.
			double next = a.m_82557_(contact.get()); if (next < dist || (next == dist && (best == null || candidate.m_19879_() < best.m_82443_().m_19879_()))) { dist = next; best = new EntityHitResult(candidate, contact.get()); }
		}
		return best;
	}
	@Override protected ItemStack m_7941_() { return ItemStack.f_41583_; }
	@Override public void m_8119_() {
		// Discards after 100 ticks, when stuck, when the owner is gone or elsewhere, when the ring
		// id is missing or the ring is not held, or when the next position's chunk is unloaded. A
		// ringless HANDHELD arrow survives only if the owner has no ring and RinglessCasting
		// allows it.
		if (!m_9236_().f_46443_ && (f_19797_ > 100 || f_36703_ || !(m_19749_() instanceof ServerPlayer p) || !p.m_6084_() || p.m_9236_() != m_9236_() || ring == null || (BackupService.heldRingFor(p, ring).m_41619_() && (size() != ToolSize.HANDHELD || !GreenLantern.ring(p).m_41619_() || !RinglessCasting.available(p))) || !m_9236_().m_46805_(BlockPos.m_274446_(m_20182_().m_82549_(m_20184_()))))) { m_146870_(); return; }
		// Splits the packed RGB into channels for the dust particle; 0x30FF68 gives about 0.19,
		// 1.0, 0.41.
		super.m_8119_(); if (m_9236_().f_46443_) m_9236_().m_7106_(new DustParticleOptions(new Vector3f((color() >> 16 & 255) / 255F, (color() >> 8 & 255) / 255F, (color() & 255) / 255F), .65F), m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
	}
}
