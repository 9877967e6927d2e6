/*
 * Energy bolt that flies straight or homes on a mob and deals 6 damage on its first entity hit.
 * The static launchers clip from the eyes to the muzzle and spend ring charge, writing it back if
 * the launch fails. Each server tick the bolt rechecks its owner and ring, steers toward any
 * target, and expires on age, the world border or unloaded chunks before resolving hits.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;
import dev.lanterns.space.lantern.backup.DigitalEcho;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public final class EnergyBolt extends Projectile {
	private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(EnergyBolt.class, EntityDataSerializers.f_135028_);
	/**
	 * Homing victim's id; null means a straight bolt with a 40-tick life, and a set id means 60
	 * ticks and a narrower hit filter.
	 */
	private UUID target;
	private UUID ring;
	public int color() { return f_19804_.m_135370_(COLOR); }
	@Override public boolean m_142391_() { return false; }
	public static boolean homing(ServerPlayer p, Mob victim, Vec3 direction) {
		ItemStack ring = GreenLantern.ring(p);
		// Looking nearly straight up or down makes the cross product vanish, so the x axis is used
		// instead.
		Vec3 right = direction.m_82537_(new Vec3(0, 1, 0)); if (right.m_82556_() < .01) right = new Vec3(1, 0, 0);
		// Offset is +0.28 along that axis when the offhand holds the ring and -0.28 otherwise,
		// negated for left-arm players.
		double side = p.m_21206_().m_150930_((Item) LanternContent.RING.get()) ? .28 : -.28; if (p.m_5737_() == HumanoidArm.LEFT) side = -side;
		Vec3 muzzle = p.m_146892_().m_82549_(direction.m_82490_(.5)).m_82549_(right.m_82541_().m_82490_(side)).m_82520_(0, -.22, 0);
		// Short-circuit order spends the 24 charge only after the eye-to-muzzle path is clear, so
		// a blocked muzzle costs nothing.
		if (p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() != HitResult.Type.MISS || !GreenLantern.spend(ring, 24)) return false;
		// Speed factor is the player's speed plus 0.8, clamped to 2.2..4.5: standing still gives
		// 2.2, and moving at 3.0 gives 3.8.
		EnergyBolt bolt = LanternContent.BOLT.get().m_20615_(p.m_9236_()); bolt.m_5602_(p); bolt.m_146884_(muzzle); bolt.target = victim.m_20148_(); bolt.ring = BackupService.ringId(ring); bolt.f_19804_.m_135381_(COLOR, GreenLantern.color(ring)); bolt.m_20256_(direction.m_82490_(Math.min(4.5, Math.max(2.2, p.m_20184_().m_82553_() + .8))));
		// Refund the charge when the bolt could not be spawned.
		if (!p.m_284548_().m_7967_(bolt)) { ring.m_41784_().m_128405_("Charge", GreenLantern.charge(ring) + 24); return false; }
		p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, .25F, 1.7F);
		LanternFlight.markUsed(p, 20); return true; }
	public EnergyBolt(EntityType<? extends EnergyBolt> type, Level level) { super(type, level); }
	@Override protected void m_8097_() { f_19804_.m_135372_(COLOR, 0x39FF95); }
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
	public static boolean fire(ServerPlayer p, Vec3 muzzle) { return fire(p, muzzle, BackupService.ringId(GreenLantern.ring(p))); }
	public static boolean fire(ServerPlayer p, Vec3 muzzle, UUID source) {
		ItemStack ring = BackupService.heldRingFor(p, source);
		// Unlike homing, the 20 charge is spent before the muzzle clip, so both a blocked muzzle
		// and a failed spawn write it back.
		if (ring.m_41619_() || !p.m_6084_() || p.m_5833_() || SpaceTravel.active(p) || !GreenLantern.spend(ring, 20)) return false;
		BlockHitResult clip = p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), muzzle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
		if (clip.m_6662_() != HitResult.Type.MISS) { ring.m_41784_().m_128405_("Charge", GreenLantern.charge(ring) + 20); return false; }
		EnergyBolt bolt = LanternContent.BOLT.get().m_20615_(p.m_9236_()); bolt.m_5602_(p); bolt.f_19804_.m_135381_(COLOR, GreenLantern.color(ring));
		bolt.ring = BackupService.ringId(ring); bolt.m_146884_(muzzle); bolt.m_20256_(p.m_20154_().m_82490_(2.2)); if (!p.m_284548_().m_7967_(bolt)) { ring.m_41784_().m_128405_("Charge", GreenLantern.charge(ring) + 20); return false; }
		LanternFlight.markUsed(p, 20); return true;
	}
	/**
	 * Skips ConstructActor bodies and parts, DigitalEcho, the owner and anything on the owner's
	 * root vehicle. Homing bolts also skip players and hit mobs only when FlightCombat.supported
	 * allows it.
	 */
	@Override protected boolean m_5603_(Entity e) { return super.m_5603_(e) && !(e instanceof ConstructActor) && !(e instanceof PartEntity<?> part && part.getParent() instanceof ConstructActor) && !(e instanceof DigitalEcho) && (target == null || !(e instanceof Player) && (!(e instanceof Mob m) || m_19749_() instanceof ServerPlayer p && FlightCombat.supported(p, m))) && e != m_19749_() && (m_19749_() == null || e.m_20201_() != m_19749_().m_20201_()); }
	@Override public void m_8119_() {
		super.m_8119_();
		if (!m_9236_().f_46443_) {
			if (ring != null) {
				// Dies if the owner is not a live server player in this level or not the player
				// the server lists under that UUID. It also dies in space travel or when the held
				// ring reads zero charge.
				if (!(m_19749_() instanceof ServerPlayer p) || !p.m_6084_() || p.m_9236_() != m_9236_() || p.f_8924_.m_6846_().m_11259_(p.m_20148_()) != p || SpaceTravel.active(p) || GreenLantern.charge(BackupService.heldRingFor(p, ring)) == 0) { m_146870_(); return; }
				Entity chosen = target == null ? null : ((ServerLevel)m_9236_()).m_8791_(target);
				// Steering applies only within 80 blocks (6400 squared); otherwise the bolt flies
				// on unsteered.
				if (chosen instanceof Mob mob && FlightCombat.supported(p, mob) && m_20280_(mob) <= 6400) {
					// Leads the target by its motion for distance/3 ticks, capped at 5: at 9
					// blocks the lead is 3 ticks, and at 30 blocks it is 5. The set flag makes the
					// turned velocity sync to clients.
					Vec3 aim = mob.m_20191_().m_82399_().m_82549_(mob.m_20184_().m_82490_(Math.min(5, m_20270_(mob) / 3))).m_82546_(m_20182_()); Vec3 right = m_20184_().m_82537_(new Vec3(0, 1, 0)); if (right.m_82556_() < .01) right = new Vec3(1, 0, 0); m_20256_(FlightDynamics.turn(m_20184_(), aim.m_82541_(), right.m_82541_(), .15)); f_19864_ = true;
				}
			} var box = m_20191_().m_82369_(m_20184_()).m_82400_(.2);
			if (f_19797_ > (target == null ? 40 : 60) || m_19749_() == null || !m_19749_().m_6084_() || !m_9236_().m_6857_().m_61935_(box) || !m_9236_().m_46832_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) { m_146870_(); return; }
			HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
			// Forge's impact event returns true when cancelled, which leaves the bolt flying. Any
			// other hit sends a dust burst and discards the bolt. A hit entity takes 6 damage
			// unless it is a player the attacker may not harm.
			if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) { if (hit instanceof EntityHitResult e) { Entity victim = e.m_82443_(); if (!(victim instanceof ServerPlayer t && m_19749_() instanceof ServerPlayer attacker && !attacker.m_7099_(t))) victim.m_6469_(m_269291_().m_269390_(this, m_19749_()), 6); } ((ServerLevel)m_9236_()).m_8767_(new DustParticleOptions(new Vector3f((color() >> 16 & 255) / 255F, (color() >> 8 & 255) / 255F, (color() & 255) / 255F), 1), hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_, 0, 0, 0, 0, 0); m_146870_(); return; }
		}
		// Position is advanced by the velocity here on both sides.
		m_146884_(m_20182_().m_82549_(m_20184_()));
	}
}
