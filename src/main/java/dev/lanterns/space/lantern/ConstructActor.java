/*
 * Entity that shows a construct design held in a synced tag, together with a synced swing time.
 * Setting the design copies the tag and, on the server, stamps a FormationStart two ticks ahead.
 * frame combines position, yaw, swing-adjusted pitch, roll, Turn and pivot. cellPoint and
 * projectionClip map cells through that frame into the world. Entity save and load store nothing.
 */
package dev.lanterns.space.lantern;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class ConstructActor extends Entity {
	private static final EntityDataAccessor<CompoundTag> DESIGN =
			SynchedEntityData.m_135353_(ConstructActor.class, EntityDataSerializers.f_135042_);
	private static final EntityDataAccessor<Long> SWING =
			SynchedEntityData.m_135353_(ConstructActor.class, EntityDataSerializers.f_244073_);
	private CompoundTag orderedDesign;
	private int[] orderedCells = new int[0];

	public ConstructActor(EntityType<? extends ConstructActor> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
	}

	@Override protected void m_8097_() {
		f_19804_.m_135372_(DESIGN, new CompoundTag());
		// A start value of -100 keeps the swing age far outside the 16-tick window until swing()
		// is first called.
		f_19804_.m_135372_(SWING, -100L);
	}

	public CompoundTag design() { return f_19804_.m_135370_(DESIGN); }
	public void design(CompoundTag design) {
		// The copy leaves the caller's tag without FormationStart and is a new object, which the
		// identity check in formationCells sees as a change.
		var stored = design.m_6426_();
		if (!m_9236_().f_46443_) stored.m_128356_("FormationStart", m_9236_().m_46467_() + 2);
		f_19804_.m_135381_(DESIGN, stored);
	}

	// Recomputed only when the synced design tag is replaced.
	public int[] formationCells() {
		if (orderedDesign != design()) {
			orderedDesign = design();
			orderedCells = ConstructFormation.ordered(orderedDesign.m_128465_("Pattern"));
		}
		return orderedCells;
	}
	public long swingTime() { return f_19804_.m_135370_(SWING); }
	public Optional<Vec3> projectionClip(Vec3 from, Vec3 to) {
		var design = design();
		return ActorRay.clip(formationCells(), ConstructPattern.scale(design), frame(),
				this instanceof ConstructVehicle, from, to);
	}
	public double roll() { return 0.0; }
	public double pivotY() { return 0.0; }

	public ActorRay.Frame frame() {
		return new ActorRay.Frame(m_20182_(), m_146908_(), projectionPitch(), roll(),
				design().m_128451_("Turn"), pivotY());
	}

	private double projectionPitch() {
		double age = m_9236_().m_46467_() - swingTime();
		// The swing follows half a sine over 16 ticks, peaking at age 8. It tips the pitch by at
		// most -5 for behavior 4 and by at most -65 otherwise.
		float swing = age >= 0 && age < 16 ? (float) Math.sin(age / 16.0 * Math.PI) : 0.0f;
		return m_146909_() + swing * (design().m_128451_("Behavior") == 4 ? -5 : -65);
	}
	public void swing() { f_19804_.m_135381_(SWING, m_9236_().m_46467_()); }

	public static Vec3 followPosition(Player p, CompoundTag design) {
		// bits 4-7 of a cell hold its y
		int low = 16, high = 0;
		for (int c : design.m_128465_("Pattern")) {
			low = Math.min(low, c >> 4 & 15);
			high = Math.max(high, c >> 4 & 15);
		}
		// For example, cells spanning y 2–5 give 4 layers times the scale factor. The lift above
		// the player is half of that plus 0.4, and at least 1.2.
		double height = (high - low + 1) * ConstructPattern.SCALES[ConstructPattern.scale(design)];
		Vec3 look = p.m_20154_();
		Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
		return p.m_20182_().m_82549_(look.m_82490_(3.5)).m_82549_(right.m_82490_(1.3)).m_82520_(0.0, Math.max(1.2, height * 0.5 + 0.4), 0.0);
	}
	public Vec3 cellPoint(int cell) {
		int low = 16, high = 0;
		for (int c : design().m_128465_("Pattern")) {
			low = Math.min(low, c >> 4 & 15);
			high = Math.max(high, c >> 4 & 15);
		}
		double u = ConstructPattern.SCALES[ConstructPattern.scale(design())];
		// For a vehicle, the bottom of the lowest layer sits at the frame origin. Other constructs
		// are centred between their lowest and highest layers.
		double center = this instanceof ConstructVehicle ? (double) low : (low + high + 1) * 0.5;
		// Bits 0–3, 4–7 and 8–11 give x, y and z, and subtracting 7.5 centres the 16-wide grid
		// horizontally.
		return frame().toWorld(new Vec3(((cell & 15) - 7.5) * u, ((cell >> 4 & 15) + .5 - center) * u, ((cell >> 8 & 15) - 7.5) * u));
	}
	@Override protected void m_7378_(CompoundTag tag) {}
	@Override protected void m_7380_(CompoundTag tag) {}
	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
	@Override public AABB m_6921_() { return m_20191_().m_82400_(16.0); }
}
