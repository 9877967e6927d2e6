/*
 * Runs per-player flight animation on the client: a client tick handler advances a pose controller
 * and a flip controller for each nearby eligible player, and render-time hooks read those
 * controllers to bend the humanoid model, rotate the whole avatar, tilt first-person hands, roll
 * the camera and draw a debug overlay. The states map, filled only by tick and read by every
 * render method, is the shared state between the two sides. apply snapshots each model's part
 * poses before editing them, so clean must run afterwards to put the model back. Level changes,
 * pauses and logout wipe all state through clear.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.FlightNetwork;
import dev.lanterns.space.lantern.FlightRoll;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-side flight body pose, camera roll and first-person hand presentation. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT) public final class FlightBodyPresentation {
	/** comparisonView 0 follows the body-motion setting, 2 forces it on, anything else forces it off. */
	public static boolean firstPerson; public static int comparisonView;
	/**
	 * True when comparisonView is 0 and the body-motion tuning is on, or when comparisonView is 2;
	 * any other value returns false.
	 */
	public static boolean enabled(){ return comparisonView==0? FlightTuning.BODY_MOTION.get() : comparisonView==2; }
	/**
	 * Per-player flight state keyed by UUID; tick creates, prunes and rebases entries, and render
	 * calls fall back to neutral values when a player has no entry.
	 */
	private static final Map<UUID, State> states = new HashMap<>();
	/**
	 * Pre-flight part poses saved by apply for each model, so clean can undo the additive edits;
	 * weak keys let a discarded model drop its entry.
	 */
	private static final Map<HumanoidModel<?>, PartPose[]> bases = new WeakHashMap<>();
	/**
	 * level is the world seen on the last tick, used to detect a world change; lastTickNanos stays
	 * 0 until the first tick, so the first tick never counts as a gap.
	 */
	private static Object level; private static long lastTickNanos; private static boolean debug;
	public static final KeyMapping DEBUG = new KeyMapping("Flight body diagnostics", -1, "key.categories.lanternsspace");
	/**
	 * Key mappings go through the mod event bus, so this nested class subscribes there rather than
	 * on the game bus used by the outer class.
	 */
	@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static final class Keys { @SubscribeEvent public static void register(RegisterKeyMappingsEvent e){ e.register(DEBUG);} }

	private static final class State {
		final FlightPoseController controller = new FlightPoseController();
		final FlightFlipController flip = new FlightFlipController();
		/**
		 * position and ring from the previous tick feed the discontinuity test; landing counts
		 * down the ticks a just-landed player keeps its state; airborne is the previous tick's
		 * flying flag.
		 */
		Player player; Vec3 position; UUID ring; int landing; boolean airborne;
	}

	/**
	 * Drops the player's state so the next eligible tick starts fresh controllers, and also resets
	 * the wake and, for mc.f_91074_, the chase camera.
	 */
	public static void rebase(Player p){ if (p != null) states.remove(p.m_20148_()); FlightWake.reset(p); if (p == Minecraft.m_91087_().f_91074_) FlightChaseCamera.reset(); }
	/**
	 * Wipes every player's state and resets both view flags to their defaults.
	 */
	public static void clear(){ states.clear(); firstPerson = false; comparisonView = 0; FlightChaseCamera.reset(); }
	/**
	 * Players without state get Pose.empty(), which keeps render callers free of null checks.
	 */
	public static FlightPoseController.Pose pose(Player p, float partial){ State s = states.get(p.m_20148_()); return s == null ? FlightPoseController.Pose.empty() : s.controller.render(partial); }
	/** Flip angle of the player's flip controller, or 0 when the player has no flight state. */
	public static double flipAngle(Player p, float partial){ State state = states.get(p.m_20148_()); return state == null ? 0 : state.flip.angle(partial); }
	/**
	 * Same lookup as flipAngle, but returns the flip controller's camera value.
	 */
	public static double flipCamera(Player p, float partial){ State state = states.get(p.m_20148_()); return state == null ? 0 : state.flip.camera(partial); }
	/** Visual root orientation: pose root, then flip pitch, then the networked roll. */
	public static Quaternionf visualRoot(Player p, float partial){
		FlightNetwork.Frame frame = FlightPresentation.motionFrame(p);
		// Roll is 0 when the player has no networked motion frame.
		double roll = frame == null ? 0 : FlightRoll.angle(FlightPresentation.rollAge(p, partial), frame.rollDirection());
		// Order matters: flip pitch about X is applied inside the pose root, then the roll about Y
		// is applied negated inside that.
		return new Quaternionf(pose(p, partial).root()).rotateX((float)flipAngle(p, partial)).rotateY((float)-roll);
	}
	/** Single body-animation predicate for every remote/local avatar. */
	public static boolean eligible(Player p){ return p.m_6084_() && !p.m_20159_() && !p.m_5803_() && !p.m_21255_() && !p.m_6069_() && p.m_20089_() != Pose.SWIMMING && !GreenLantern.ring(p).m_41619_() && p.m_9236_().m_46003_(p.m_20148_()) == p; }

	/** Controllers advance once per client tick; rendering reads their state. */
	@SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){
		// Only the END phase runs, so each controller advances exactly once per client tick.
		if (e.phase != TickEvent.Phase.END) return; Minecraft mc = Minecraft.m_91087_();
		while (DEBUG.m_90859_()) debug = !debug;
		// A gap of over 500000000 ns (half a second) between ticks is treated like a pause, so
		// animation does not jump after a stall.
		long now = System.nanoTime(); boolean pause = mc.m_91104_() || lastTickNanos != 0 && now - lastTickNanos > 500000000L; lastTickNanos = now;
		// A changed or missing world or a pause discards all state; level is then updated so the
		// following tick does not clear again.
		if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91073_ != level || pause) { clear(); level = mc.f_91073_; }
		if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return;
		// Removes entries for players the world no longer returns for that UUID.
		states.keySet().removeIf(id -> mc.f_91073_.m_46003_(id) == null);
		// Settings are rebuilt each tick so tuning changes apply at once; e.g. inertia 80 gives
		// 0.8, or 0.36 under reduced motion, and settle and blend are read in thousandths.
		FlightPoseController.Settings c = new FlightPoseController.Settings(FlightTuning.POSE_BANK.get(), FlightTuning.POSE_HOVER.get(), FlightTuning.POSE_INERTIA.get()/100.0 * (FlightTuning.REDUCED_MOTION.get() ? .45 : 1), FlightTuning.POSE_SETTLE.get()/1000.0, FlightTuning.POSE_BLEND.get()/1000.0);
		for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
			if (p == mc.f_91074_ && SpaceClient.transitioning()) { rebase(p); continue; }
			// Players failing eligible, or with p.m_20280_(mc.f_91074_) above 128*128 = 16384,
			// lose their state.
			if (!eligible(p) || p.m_20280_(mc.f_91074_) > 128 * 128) { rebase(p); continue; }
			// A frame whose mode differs from the current flight mode is discarded as stale.
			FlightNetwork.Frame f = FlightPresentation.motionFrame(p); int mode = LanternFlight.mode(p); if (f != null && f.mode() != mode) f = null;
			// Frame charge is divided by 40, so a charge of 20 becomes 0.5.
			double charge = f == null ? 0 : f.charge() / 40.0; State old = states.get(p.m_20148_());
			// With mode 0 and no charge, state is kept only while p.m_20096_() is true and the old
			// state was airborne or is still counting down landing.
			if (mode == 0 && charge == 0 && (old == null || !p.m_20096_() || !old.airborne && old.landing <= 0)) { rebase(p); continue; }
			State s = states.computeIfAbsent(p.m_20148_(), $ -> new State()); if (p.m_20096_() && s.airborne) s.landing = 5; s.airborne = !p.m_20096_() && mode > 0; if (s.landing > 0) s.landing--;
			// The local player uses its own velocity and remote players the networked one (zero
			// without a frame); aim prefers the autopilot look, then free-flight look for the
			// local player, then the frame look, then p.m_20154_().
			UUID id = BackupService.ringId(GreenLantern.ring(p)); Vec3 v = p == mc.f_91074_ ? p.m_20184_() : f == null ? Vec3.f_82478_ : f.velocity(); Vec3 aim = f != null && f.autopilot() ? f.look() : p == mc.f_91074_ && FreeFlight.enabled() ? FreeFlight.look() : f == null ? p.m_20154_() : f.look();
			// A jump is flagged when the player object or ring changes, or when actual movement
			// minus velocity has squared length over 16, i.e. position is off by more than 4 units
			// from the prediction.
			boolean discontinuity = s.player != p || !Objects.equals(s.ring, id) || s.position != null && p.m_20182_().m_82546_(s.position).m_82546_(v).m_82556_() > 16;
			s.player = p; s.ring = id; s.position = p.m_20182_();
			// The local player and frameless players use the world's tick counter; others use the
			// frame's motion tick so samples line up with network updates.
			long sampleTick = p == mc.f_91074_ ? mc.f_91073_.m_46467_() : f == null ? mc.f_91073_.m_46467_() : f.motionTick();
			s.controller.tick(new FlightPoseController.Sample(v, aim, sampleTick, mode, charge, f != null && f.boosting(), p.m_20096_(), p.f_20883_, discontinuity), c);
			// The flip resets after the pose controller has consumed the discontinuity flag.
			if (discontinuity) s.flip.reset();
			// Item use, swings and held controls count as actions for the flip controller
			boolean action = p.m_6117_() || p.f_20911_; boolean boost = f != null && f.boosting();
			// For the local player, held controls and input owners other than WORLD also count as
			// actions, and a held key counts as boost even without a frame.
			if (p == mc.f_91074_) { action |= LanternInput.owner()!=LanternInput.Owner.WORLD||mc.f_91066_.f_92095_.m_90857_()||mc.f_91066_.f_92096_.m_90857_(); boost |= mc.f_91066_.f_92091_.m_90857_(); }
			// Flips are allowed only in mode 2, off the ground, with climb flip on and reduced
			// motion and acrobatic steering off; velocities are scaled by 20 from per-tick to
			// per-second.
			s.flip.tick(enabled() && FlightTuning.CLIMB_FLIP.get() && !FlightTuning.REDUCED_MOTION.get() && mode == 2 && !p.m_20096_() && !FlightTuning.ACROBATIC_STEERING.get(), boost, action, aim.f_82480_, v.f_82480_ * 20, v.m_82553_() * 20);
		}
	}

	private static float f(double v){ return (float) v; } private static double clamp(double v, double a, double b){ return FlightPoseSpring.clamp(v, a, b); }
	/**
	 * Seven parts in a fixed order; clean relies on the same order to match the saved base array.
	 */
	private static ModelPart[] parts(HumanoidModel<?> m){ return new ModelPart[] {m.f_102808_, m.f_102809_, m.f_102810_, m.f_102812_, m.f_102811_, m.f_102814_, m.f_102813_}; }
	/**
	 * Restores and forgets the snapshot; does nothing for models apply skipped or never touched.
	 */
	public static void clean(HumanoidModel<?> m){ PartPose[] base = bases.remove(m); if (base != null) { ModelPart[] p = parts(m); for (int i=0;i<p.length;i++) p[i].m_171322_(base[i]); } }
	/**
	 * Moves each angle a fraction weight toward the target; current 0.2, target 1.0 and weight 0.5
	 * give 0.6.
	 */
	private static void blend(ModelPart part, double x, double y, double z, double weight){ part.f_104203_=f(part.f_104203_+(x-part.f_104203_)*weight); part.f_104204_=f(part.f_104204_+(y-part.f_104204_)*weight); part.f_104205_=f(part.f_104205_+(z-part.f_104205_)*weight); }

	/** Additively poses the vanilla humanoid model for flight; clean restores the stored base pose. */
	public static void apply(HumanoidModel<?> m, LivingEntity entity){
		// Skipped in first person, when disabled, for ineligible entities and while a preview is
		// shown.
		if (firstPerson || !enabled() || !(entity instanceof Player p) || !eligible(p) || LanternClient.preview != null) return;
		// Blend strength t is the larger of pose weight and charge, so charging alone can pose a
		// hovering player; below 0.001 nothing is saved and the model stays vanilla.
		FlightPoseController.Pose s = pose(p, Minecraft.m_91087_().m_91296_()); double t = Math.max(s.weight(), s.charge()); if (t < .001) return;
		// The snapshot is taken before any edit so clean can restore the exact vanilla pose.
		ModelPart[] parts = parts(m); PartPose[] base = new PartPose[parts.length]; for (int i=0;i<parts.length;i++) base[i] = parts[i].m_171308_(); bases.put(m, base);
		// On the ground with no charge, only a torso pitch settle is added, not scaled by t.
		if (p.m_20096_() && s.charge() == 0) { m.f_102810_.f_104203_ += f(s.settle() * .30); return; }
		// Chooses the ring arm from p.m_5737_(), taking m_20828_() of it when p.m_21206_() holds
		// the ring item.
		boolean ringLeft = (p.m_21206_().m_150930_(LanternContent.RING.get()) ? p.m_5737_().m_20828_() : p.m_5737_()) == HumanoidArm.LEFT;
		double fast = s.flight(), lp = s.limbPitch(), ls = s.limbSide();
		// Direction-stabilized yaw leads the torso; side input bends the same body axis.
		double idle = FlightTuning.REDUCED_MOTION.get() ? 0 : Math.toRadians(FlightTuning.POSE_IDLE.get())*Math.sin((p.f_19797_ + Minecraft.m_91087_().m_91296_())*.055 + (p.m_20148_().hashCode()&255))*(1-fast);
		double charge = s.charge();
		// Torso pitch, yaw lag (clamped to ±0.08) and side roll are all scaled by t.
		m.f_102810_.f_104203_ += f((s.settle() * .25 + charge * .15) * t); m.f_102810_.f_104204_ += f(clamp(s.yawLag()*.20, -.08, .08) * t); m.f_102810_.f_104205_ += f(-ls*.12*t);
		// Vanilla head pitch is body-relative, so world autopilot/free pitch must be subtracted.
		m.f_102808_.f_104203_ = f(clamp(m.f_102808_.f_104203_ - s.pitch()*fast*t, -1.65, 1.25)); m.f_102808_.f_104204_ += f(clamp(s.yawLag()*.25, -.14, .14)*t);
		// ARMS: the current look, not velocity, leads the ring arm's reach.
		FlightNetwork.Frame aimFrame = FlightPresentation.motionFrame(p); Vec3 aim = aimFrame != null && aimFrame.autopilot() ? aimFrame.look() : p == Minecraft.m_91087_().f_91074_ && FreeFlight.enabled() ? FreeFlight.look() : aimFrame == null ? p.m_20154_() : aimFrame.look();
		// Elevation angle of the aim vector from its vertical part against its horizontal length;
		// straight up gives π/2.
		double aimElevation = Math.atan2(aim.f_82480_, aim.m_165924_());
		// At fast above 0.5 the body's own pitch is taken out so only the extra aim leads; e.g.
		// pitch π/2 and level aim give 0, and the lead is clamped to ±0.4.
		double pitchLead = clamp(aimElevation-(fast > .5 ? Math.PI/2-s.pitch() : 0), -.4, .4);
		// Both arm targets blend from hover to full flight by fast; at fast 1 the ring arm reaches
		// to about -2.95 less ringReach, limb pitch and pitch lead.
		double ringX = (-.38*(1-fast)-2.95*fast-s.ringReach()-lp*.35)-pitchLead*.6; double freeX = (.08*(1-fast)-.28*fast+lp*(1.15-fast*.55)+idle);
		for (boolean left : new boolean[]{true,false}) {
			ModelPart arm = left ? m.f_102812_ : m.f_102811_; boolean isRing = left == ringLeft; HumanoidArm side = left ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
			boolean attack = p.f_20911_ && (p.f_20912_ == InteractionHand.OFF_HAND ? p.m_5737_().m_20828_() : p.m_5737_()) == side;
			boolean using = p.m_6117_(); boolean twoHanded = m.f_102815_.m_102897_() || m.f_102816_.m_102897_() || using && (p.m_21211_().m_41780_()==UseAnim.BOW || p.m_21211_().m_41780_()==UseAnim.CROSSBOW);
			boolean usedArm = using && (p.m_7655_() == InteractionHand.OFF_HAND ? p.m_5737_().m_20828_() : p.m_5737_()) == side;
			// Attacking, using the arm or a two-handed use keeps the vanilla arm angles,
			// re-expressed so their world aim survives the rotated root, and skips the flight
			// blend.
			if (attack || usedArm || using && twoHanded) {
				// Attack and use poses keep their world aim under the rotated flight root.
				Vector3f a = FlightPoseController.modelAngles(FlightPoseController.preserveWorldAim(visualRoot(p, Minecraft.m_91087_().m_91296_()), p.f_20883_, new Quaternionf().rotationZYX(arm.f_104205_, arm.f_104204_, arm.f_104203_))); arm.m_171327_(a.x,a.y,a.z); continue;
			}
			// sign mirrors the side offsets; a free arm on a non-ring side with a non-empty
			// p.m_21205_() is lifted by 0.25, fading to nothing at full flight.
			double sign = left ? -1 : 1; double x = isRing ? ringX : freeX; if (!isRing && !p.m_21205_().m_41619_()) x -= .25*(1-fast);
			// Arm yaw from turn demand is clamped to ±0.2; the whole target is reached only when t
			// is 1.
			blend(arm, x, clamp(-s.turnDemand()*(isRing ? .35 : .12), -.2,.2), sign*(isRing ? .10 : .16+.20*fast)+ls*(isRing ? .25 : .85)+idle*sign, t);
		}
		// LEGS: blend toward the flight pose, then add settle offset and flip tuck.
		blend(m.f_102814_, .10*(1-fast)-.04*fast+lp*.95*(1-.82*fast)-charge*.28, s.hipTwist(), -.055+ls*.72-idle*.5, t);
		// The second leg uses slightly smaller pitch and hip-twist factors and opposite side
		// offsets so the legs do not move in lockstep.
		blend(m.f_102813_, -.13*(1-fast)+lp*.82*(1-.82*fast)-charge*.20, s.hipTwist()*.8, .075+ls*.82+idle*.4, t);
		// Settle shifts the leg positions, each clamped to ±0.25 before scaling by t.
		m.f_102814_.f_104201_ += f(clamp(s.settle()*2,-.25,.25)*t); m.f_102813_.f_104201_ += f(clamp(s.settle()*1.6,-.25,.25)*t);
		// Tuck is read from the flip controller and bends both legs; f_102809_ copies f_102808_
		// last so it matches the final head angles.
		double tuck = states.get(p.m_20148_())==null?0:states.get(p.m_20148_()).flip.tuck(Minecraft.m_91087_().m_91296_()); m.f_102814_.f_104203_-=f(tuck*.65); m.f_102813_.f_104203_-=f(tuck*.55); m.f_102809_.m_104315_(m.f_102808_);
	}
	/** Rotate the complete visible avatar around its middle by the flight root. */
	public static void body(LivingEntity entity, PoseStack poseStack, float partial, float bodyYaw){
		// Unlike apply, this skips when p.m_20096_() is true.
		if (!(entity instanceof Player p) || !eligible(p) || p.m_20096_() || LanternClient.preview != null) return;
		FlightPoseController.Pose s = pose(p, partial); if (s.weight() < .001) return;
		// Translating up 0.9, rotating, then translating back pivots the avatar about that height
		// instead of its feet; bodyYaw is applied inside the root.
		poseStack.m_85837_(0,.9,0); poseStack.m_252781_(visualRoot(p, partial)); poseStack.m_252781_(Axis.f_252436_.m_252977_(bodyYaw)); poseStack.m_85837_(0,-.9,0);
	}
	/** Small first-person hand bend from limb pitch and side, scaled by the hand tuning. */
	public static void handOffset(PoseStack poseStack, Player p, InteractionHand hand, float partial, float swing){
		// Skipped for mode 0, item use and any swing so vanilla hand animations stay untouched.
		if (!enabled() || !eligible(p) || LanternFlight.mode(p) == 0 || p.m_6117_() || swing > 0) return;
		FlightPoseController.Pose s = pose(p, partial); double gain = FlightTuning.REDUCED_MOTION.get() ? 0 : FlightTuning.POSE_HAND.get()/100.0;
		// Limits of ±0.035 and ±0.025 radians are applied before gain, so at gain 1 the bend stays
		// about two degrees or less.
		poseStack.m_252781_(Axis.f_252529_.m_252961_(f(clamp(s.limbPitch()*.12,-.035,.035)*gain))); poseStack.m_252781_(Axis.f_252403_.m_252961_(f(clamp(s.limbSide()*.10,-.025,.025)*gain)));
	}
	/**
	 * Bank in degrees over 50, clamped to ±1, times the camera tuning; a 25° bank gives half the
	 * setting.
	 */
	public static float cameraRoll(float partial){ Minecraft mc=Minecraft.m_91087_(); if(mc.f_91074_==null||!enabled()||FlightTuning.REDUCED_MOTION.get())return 0; FlightPoseController.Pose s=pose(mc.f_91074_,partial); return f(clamp(Math.toDegrees(s.bank())/50.0,-1,1)*FlightTuning.POSE_CAMERA.get()); }

	@SubscribeEvent public static void hud(RenderGuiEvent.Post e){ Minecraft mc=Minecraft.m_91087_(); if(!debug||mc.f_91074_==null)return; FlightPoseController.Pose s=pose(mc.f_91074_,e.getPartialTick()); int y=12; String[] l={"FLIGHT POSE / local diagnostics", String.format(Locale.ROOT,"speed %.2f b/s  accel forward %.1f / right %.1f b/s2",s.speed(),s.forwardAcceleration(),s.lateralAcceleration()), String.format(Locale.ROOT,"turn %.2f  bank target/current %.1f / %.1f deg",s.turnDemand(),Math.toDegrees(s.targetBank()),Math.toDegrees(s.bank())), String.format(Locale.ROOT,"mode %.2f  blend %.2f  limb pitch/side %.1f / %.1f",s.flight(),s.weight(),Math.toDegrees(s.limbPitch()),Math.toDegrees(s.limbSide()))}; for(String t:l){e.getGuiGraphics().m_280056_(mc.f_91062_,t,12,y,0xffd5ffe5,true);y+=11;}}
	/**
	 * Logging out drops all flight state so nothing carries into the next session.
	 */
	@SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e){ clear(); }
}
