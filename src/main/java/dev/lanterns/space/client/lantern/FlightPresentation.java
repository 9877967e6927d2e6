/*
 * Runs lantern flight on the client for the local player and shows it for every nearby player.
 * Each movement-input event calls move, which steps a predicted velocity through the flight
 * dynamics, applies it as motion, sends the raw input and stores the prediction under its sequence
 * number. frame takes server motion frames, stores them per entity id and reconciles the local
 * velocity against the stored prediction. The client tick smooths per-player pose values that pose
 * and body read to bend models, and render draws expanding rings for recent bursts. All state is
 * static and is cleared on logout, on a level change, or when flight becomes impossible.
 */
package dev.lanterns.space.client.lantern;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.lanterns.space.client.SpaceClient;
import dev.lanterns.space.lantern.EnergyEquipment;
import dev.lanterns.space.lantern.FlightAutopilot;
import dev.lanterns.space.lantern.FlightDynamics;
import dev.lanterns.space.lantern.FlightGestures;
import dev.lanterns.space.lantern.FlightNetwork;
import dev.lanterns.space.lantern.FlightRoll;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class FlightPresentation {
    /**
     * A buffer source with its own 32768-byte builder, so render can flush the pulse geometry by
     * itself at the end of each pass.
     */
    private static final MultiBufferSource.BufferSource buffer=MultiBufferSource.m_109898_(new BufferBuilder(32768));
    /**
     * velocity is the local predicted flight velocity, and correction is the server error still
     * waiting to be blended in.
     */
    private static Vec3 velocity=Vec3.f_82478_,correction=Vec3.f_82478_;
    private static final FlightGestures gestures=new FlightGestures();
    /**
     * Insertion-ordered, so removing the first key drops the oldest sequence when move trims the
     * map to 32 entries.
     */
    private static final Map<Long,Vec3> predictions=new LinkedHashMap<>();
    /**
     * launchAge counts ticks since the last burst, and its start value of 30 keeps camera lag
     * (below 20) and the landing guard (above 3) inactive. authoritativeCharge is the server's
     * charge, with 40 treated as full.
     */
    private static int authoritativeCharge,launchAge=30,hintTicks;
    private static String hint="";
    private static Vec3 launchDirection=Vec3.f_82478_;
    /**
     * lastMode drives the mode-change hint, and renderLevel remembers which level the per-world
     * maps belong to.
     */
    private static int lastMode;private static Object renderLevel;
    public static boolean charging(){return authoritativeCharge>0;}
    /**
     * Integer percentage, for example charge 30 gives 30*100/40 = 75%, followed by the display
     * name of the key that move reads as sneak.
     */
    public static String contextHint(){if(authoritativeCharge>0)return"Launch charge "+authoritativeCharge*100/40+"% / release "+net.minecraft.client.Minecraft.m_91087_().f_91066_.f_92090_.m_90863_().getString();return hintTicks>0?hint:"";}

/**
 * Lowest priority lets this listener run after the others, so the input fields it clears stay
 * cleared.
 */
@SubscribeEvent(priority=EventPriority.LOWEST)
public static void input(MovementInputUpdateEvent e){
 var mc=net.minecraft.client.Minecraft.m_91087_();if(e.getEntity()!=mc.f_91074_||mc.f_91074_==null||mc.f_91073_==null)return;
 // With no ring, while riding, when dead or during a transition, the flight state is reset inline
 // and move is skipped.
 var p=mc.f_91074_;if(GreenLantern.ring(p).m_41619_()||p.m_20159_()||!p.m_6084_()||SpaceClient.transitioning()){velocity=correction=Vec3.f_82478_;predictions.clear();movingPlayer=null;lastPosition=null;authoritativeCharge=0;gestures.cancel();launchAge=30;lastMode=0;return;}
 move(mc);var input=e.getInput();
 // In any flight mode all walking and jump input is zeroed so it can't fight the flight velocity.
 // While a gesture is pending or charging, only jump is held back, and charging also freezes
 // walking.
 if(LanternFlight.mode(p)>0){input.f_108566_=0;input.f_108567_=0;input.f_108571_=false;input.f_108570_=false;input.f_108569_=false;input.f_108568_=false;input.f_108573_=false;input.f_108572_=false;}
 else if(gestures.pending(mc.f_91073_.m_46467_())||gestures.charge()>0||authoritativeCharge>0){input.f_108572_=false;if(gestures.charge()>0||authoritativeCharge>0){input.f_108566_=0;input.f_108567_=0;}}
 // Replays a jump once when the gesture tracker decided that a tap was a plain jump.
 if(ordinaryJump){input.f_108572_=true;ordinaryJump=false;}
}

/**
 * The identity of the last player, level, ring and position that move handled; a change in any of
 * them resets the prediction.
 */
private static LocalPlayer movingPlayer;private static Object movingLevel;private static java.util.UUID movingRing;private static Vec3 lastPosition;
/**
 * True only for the local, living, unmounted player in a flight mode with a charged ring and no
 * transition running.
 */
public static boolean controlled(Player p){return p==net.minecraft.client.Minecraft.m_91087_().f_91074_&&p.m_6084_()&&!p.m_20159_()&&LanternFlight.mode(p)>0&&GreenLantern.charge(GreenLantern.ring(p))>0&&!SpaceClient.transitioning();}
/**
 * Moves the player by its own motion. Fall distance is cleared in hover, while routed, or whenever
 * the dynamics report no stall, so only stalled flight builds up fall damage.
 */
public static void travel(Player p){p.m_6478_(MoverType.SELF,p.m_20184_());p.m_267651_(false);if(LanternFlight.mode(p)==1||SpaceClient.state.routing()||!FlightDynamics.stalled(velocity,FreeFlight.look()))p.f_19789_=0;}
/**
 * A jump of more than 32 blocks (squared distance 1024) also counts as a change. After a reset,
 * velocity is seeded from the current motion so flight goes on without a jolt.
 */
public static void move(net.minecraft.client.Minecraft mc){var p=mc.f_91074_;var id=BackupService.ringId(GreenLantern.ring(p));if(p!=movingPlayer||mc.f_91073_!=movingLevel||!java.util.Objects.equals(id,movingRing)||lastPosition==null||p.m_20182_().m_82557_(lastPosition)>1024){velocity=correction=Vec3.f_82478_;predictions.clear();authoritativeCharge=0;gestures.cancel();launchAge=30;lastMode=0;velocity=p.m_20184_();}movingPlayer=p;movingLevel=mc.f_91073_;movingRing=id;lastPosition=p.m_20182_();
 // Without free flight, left comes from yaw: yaw 0 gives (1,0,0).
 boolean free=FreeFlight.enabled();Vec3 look=free?FreeFlight.look():p.m_20154_(),left=free?FreeFlight.left():new Vec3(Math.cos(Math.toRadians(p.m_146908_())),0,Math.sin(Math.toRadians(p.m_146908_())));
 // priority is true when routed, when input belongs to something other than the world, or while an
 // item is in use, and it is passed to the gesture tracker.
 boolean blocked=LanternInput.blocked();boolean owned=LanternInput.owner()==LanternInput.Owner.WORLD,routed=SpaceClient.state.routing();boolean priority=routed||!owned||p.m_6117_();
 boolean jumpDown=mc.f_91066_.f_92089_.m_90857_(),sneakDown=mc.f_91066_.f_92090_.m_90857_(),sprintDown=mc.f_91066_.f_92091_.m_90857_();
 // The gesture tracker is ticked every move, even out of flight, so it can see takeoff taps on the
 // ground.
 var action=gestures.tick(mc.f_91073_.m_46467_(),p.m_20096_(),LanternFlight.mode(p)==1,sprintDown,sneakDown,jumpDown,priority);ordinaryJump=action==FlightGestures.Action.ORDINARY_JUMP;
 // Each axis runs from -1 to 1, worked out as key minus opposite key. Up is look crossed with
 // left.
 var raw=new FlightDynamics.Input(look,left,look.m_82537_(left),(mc.f_91066_.f_92085_.m_90857_()?1:0)-(mc.f_91066_.f_92087_.m_90857_()?1:0),(mc.f_91066_.f_92086_.m_90857_()?1:0)-(mc.f_91066_.f_92088_.m_90857_()?1:0),(jumpDown?1:0)-(sneakDown?1:0),sprintDown,FlightTuning.TURN.get(),100,FlightTuning.BRAKE.get(),FlightTuning.SPEED.get());
 // When routed and the server frame says autopilot, the plan replaces both the input and the mode.
 // On a mode change the hint reads, for example, "Auto / Flight" for 45 ticks; mode 0 leaves only
 // the prefix or nothing.
 int mode=LanternFlight.mode(p);var serverBefore=motionFrame(p);var plan=routed&&serverBefore!=null&&serverBefore.autopilot()?FlightAutopilot.guide(p.m_20182_(),velocity,serverBefore.waypoint(),serverBefore.waiting(),FlightNetwork.maximum(mc.f_91073_)):null;if(plan!=null)mode=plan.mode();if(mode!=lastMode){hint=(LanternFlight.automatic(p)?"Auto / ":"")+(mode==1?"Hover":mode==2?"Flight":"");hintTicks=45;lastMode=mode;}
 // A horizontal collision takes the motion that the game resolved horizontally. A vertical
 // collision zeroes vertical speed, but not in the first 3 ticks after launch, so a burst can
 // leave the ground.
 if(mode>0){if(p.f_19862_)velocity=new Vec3(p.m_20184_().f_82479_,velocity.f_82480_,p.m_20184_().f_82481_);if(p.f_19863_&&launchAge>3)velocity=new Vec3(velocity.f_82479_,0,velocity.f_82481_);
  // Input goes neutral when blocked, when routed, or when auto-brake is on and the player pulls
  // back. Strafe is dropped for the first 16 ticks of a roll. Correction is blended at 30% of the
  // remainder per tick: an error of 1.0 feeds in .3, then .21, then .147.
  var input=plan!=null?plan.input():blocked||routed||(serverBefore!=null&&serverBefore.autoBrake()&&raw.forward()<0)?raw.neutral():raw;var dodge=rollAge(p,0)>=0&&rollAge(p,0)<16;if(dodge)input=input.withoutStrafe();input=input.powered(GreenLantern.charge(GreenLantern.ring(p))>=FlightTuning.BOOST_ENERGY.get());var c=correction.m_82490_(.3);correction=correction.m_82546_(c);
  // Autopilot uses its own speed cap and rules, both derived from the normal ones.
  velocity=FlightNetwork.safe(p,FlightDynamics.step(velocity.m_82549_(c),input,mode,plan==null?FlightNetwork.maximum(mc.f_91073_):FlightAutopilot.maximum(FlightNetwork.maximum(mc.f_91073_)),plan==null?FlightTuning.rules():FlightAutopilot.rules(FlightTuning.rules())));
  // The roll offset goes only into the applied motion and not into velocity, so a dodge never
  // accumulates in the prediction.
  Vec3 roll=serverBefore==null?Vec3.f_82478_:serverBefore.rollAxis().m_82490_(FlightRoll.step(rollAge(p,0)));p.m_20256_(FlightNetwork.safe(p,FlightDynamics.limit(velocity.m_82549_(roll),FlightNetwork.maximum(mc.f_91073_))));}
 // remember the predicted velocity per sequence so the server's answer can be reconciled against it
 long sequence=FlightNetwork.send(raw,BackupService.ringId(GreenLantern.ring(p)),mc.f_91073_.m_46472_().m_135782_(),sneakDown,jumpDown,blocked);predictions.put(sequence,velocity);
 while(predictions.size()>32)predictions.remove(predictions.keySet().iterator().next());
}
// probes eight corners around the eye so the camera stops short of blocks
public static Vec3 cameraPosition(net.minecraft.client.Camera camera){var mc=net.minecraft.client.Minecraft.m_91087_();if(mc.f_91074_==null||mc.f_91073_==null||!camera.m_90594_()||!controlled(mc.f_91074_))return camera.m_90583_();double t=launchAge/20.0;double lag=launchAge<20&&FlightTuning.CAMERA_LAG.get()&&!FlightTuning.REDUCED_MOTION.get()?2.4*Math.min(1,t*5)*(1-t)*(1-t):0;Vec3 drift=mc.f_91066_.m_92176_()==net.minecraft.client.CameraType.THIRD_PERSON_BACK?FlightChaseCamera.offset(mc.m_91296_()):Vec3.f_82478_;var desired=camera.m_90583_().m_82546_(launchDirection.m_82490_(lag)).m_82549_(drift);var authoritative=motionFrame(mc.f_91074_);if(authoritative!=null&&FlightTuning.CAMERA_LAG.get()&&!FlightTuning.REDUCED_MOTION.get())desired=desired.m_82546_(authoritative.rollAxis().m_82490_(FlightRoll.cameraLag(rollAge(mc.f_91074_,mc.m_91296_()))));var start=mc.f_91074_.m_20299_(mc.m_91296_());double allowed=1;for(int i=0;i<8;i++){var jitter=new Vec3((i&1)==0?-.2:.2,(i&2)==0?-.2:.2,(i&4)==0?-.2:.2);var from=start.m_82549_(jitter);var to=desired.m_82549_(jitter);var hit=mc.f_91073_.m_45547_(new ClipContext(from,to,ClipContext.Block.VISUAL,ClipContext.Fluid.NONE,mc.f_91074_));if(hit.m_6662_()!=HitResult.Type.MISS)allowed=Math.min(allowed,Math.max(0,from.m_82554_(hit.m_82450_())-.15)/Math.max(.001,from.m_82554_(to)));}return start.m_82549_(desired.m_82546_(start).m_82490_(allowed));}

/**
 * A stored frame counts as current for 12 game ticks after it arrives, otherwise null.
 */
public static FlightNetwork.Frame motionFrame(Player p){var stored=frames.get(p.m_19879_());return stored!=null&&p.m_9236_().m_46467_()-stored.at<12?stored.frame:null;}
/**
 * Server roll age plus the local ticks since the frame arrived plus the partial tick. For example,
 * motionTick 100, rollStarted 95, arrived 2 ticks ago and partial .5 give 7.5. It returns -1 when
 * there is no frame, the mode isn't 2, or there is no roll direction.
 */
public static double rollAge(Player p,float tick){var frame=frames.get(p.m_19879_());return frame!=null&&frame.frame.mode()==2&&frame.frame.rollDirection()!=0?frame.frame.motionTick()-frame.frame.rollStarted()+p.m_9236_().m_46467_()-frame.at+tick:-1;}

/**
 * Smoothed per-player values: amount blends the whole pose in, fast blends the dive pose, and
 * stall, charge and aura follow their own states.
 */
private static final class PoseState{Vec3 previous;float amount,fast,pitch,yaw,bank,aura,stall,charge;}
/**
 * A Pulse records where a burst started, its unit direction and its game tick, and render fades it
 * out.
 */
private static final Map<java.util.UUID,PoseState> poses=new HashMap<>();private record Pulse(Vec3 at,Vec3 direction,long tick){}private static final Map<java.util.UUID,Pulse> pulses=new HashMap<>();private static boolean ordinaryJump;
/**
 * Frames are keyed by entity id together with the local game time they arrived.
 */
private record FrameState(FlightNetwork.Frame frame,long at){}private static final Map<Integer,FrameState> frames=new HashMap<>();
/**
 * A frame is ignored when it comes from another dimension or its ring id doesn't match the
 * player's ring. A burst is a rise in the burst counter over the previous frame (or over 0 when
 * there was none); it records a pulse 0.9 above the feet and plays a sound scaled by the effects
 * percentage.
 */
public static void frame(FlightNetwork.Frame e){var mc=net.minecraft.client.Minecraft.m_91087_();if(mc.f_91073_==null||!mc.f_91073_.m_46472_().m_135782_().equals(e.dimension()))return;var target=mc.f_91073_.m_6815_(e.player());if(!(target instanceof Player owner)||!java.util.Objects.equals(e.ring(),BackupService.ringId(GreenLantern.ring(owner))))return;var old=frames.put(e.player(),new FrameState(e,mc.f_91073_.m_46467_()));GreenLantern.ring(owner).m_41784_().m_128405_("FlightMode",e.mode());var actor=mc.f_91073_.m_6815_(e.player());boolean burst=e.burst()>(old==null?0:old.frame.burst());if(burst&&actor!=null){pulses.put(actor.m_20148_(),new Pulse(actor.m_20182_().m_82520_(0,.9,0),e.velocity().m_82541_(),mc.f_91073_.m_46467_()));float gain=FlightTuning.EFFECTS.get()/100f;if(gain>0)mc.f_91073_.m_7785_(actor.m_20185_(),actor.m_20186_(),actor.m_20189_(),net.minecraft.sounds.SoundEvent.m_262824_(new net.minecraft.resources.ResourceLocation("lanternsspace","flight_boom")),net.minecraft.sounds.SoundSource.PLAYERS,.65f*gain,1f,false);}
 // Only the local player's frames adjust prediction. An error with squared length above 9 (more
 // than 3 blocks per tick) snaps to the server value.
 if(mc.f_91074_!=null&&e.player()==mc.f_91074_.m_19879_()){authoritativeCharge=e.charge();
  // On a burst, the server velocity is adopted and launchAge restarts so the launch camera lag
  // plays.
  if(burst){velocity=e.velocity();correction=Vec3.f_82478_;predictions.clear();launchAge=0;launchDirection=velocity.m_82541_();hint="Flight";hintTicks=45;}
  else if(old!=null&&old.frame.mode()!=e.mode()){velocity=e.velocity();correction=Vec3.f_82478_;predictions.clear();}
  // large mismatches snap to the server's velocity, small ones are blended in over the next ticks
  else{var predicted=predictions.get(e.sequence());if(predicted!=null){var error=e.velocity().m_82546_(predicted);if(error.m_82556_()>9){FlightBodyPresentation.rebase(mc.f_91074_);velocity=e.velocity();correction=Vec3.f_82478_;}else correction=FlightDynamics.limit(error,.6);}}
  // Predictions up to the acknowledged sequence are dropped. The stall hint shows only on the
  // change into a stall.
  predictions.keySet().removeIf(sequence->sequence<=e.sequence());if(e.mode()==2&&e.stalled()&&(old==null||!old.frame.stalled())){hint="Stall / free fall";hintTicks=50;}}}
/**
 * For the local player this uses controlled; other players need only a flight mode and no ground
 * contact.
 */
private static boolean flying(Player p){return !p.m_20159_()&&LanternFlight.mode(p)>0&&(p==net.minecraft.client.Minecraft.m_91087_().f_91074_?controlled(p)&&!p.m_20096_():!p.m_20096_());}
/**
 * Skipped in first person, in preview, and for player instances the level doesn't resolve to
 * itself. Below .01 amount the model is left untouched. Head pitch is scaled by fast.
 */
public static void pose(net.minecraft.client.model.HumanoidModel<?> m,net.minecraft.world.entity.LivingEntity entity){if(FlightBodyPresentation.firstPerson)return;if(FlightBodyPresentation.enabled()){FlightBodyPresentation.apply(m,entity);return;}if(!(entity instanceof Player p)||LanternClient.preview!=null||p.m_9236_().m_46003_(p.m_20148_())!=p)return;var s=poses.get(p.m_20148_());if(s==null||s.amount<.01f)return;float f=s.amount,g=s.fast,st=s.stall,bob=(float)Math.sin(p.f_19797_*.08)*.035f;
 // Arms blend by fast from hanging to over the head; an energy item keeps the main arm lower.
 // Left-handed players swap sides, bow use leaves the arms alone, and a stall spreads them
 // outward.
 m.f_102808_.f_104203_-=Math.toRadians(s.pitch)*g;boolean use=p.m_6117_()&&p.m_21211_().m_41780_()==net.minecraft.world.item.UseAnim.BOW;boolean energy=EnergyEquipment.isEnergy(p.m_21205_());if(!use){float left=Mth.m_14179_(g,-.12f+bob,-2.85f),right=Mth.m_14179_(g,energy?-.7f:-.24f-bob,energy?-1.1f:-2.3f);if(p.m_5737_()==net.minecraft.world.entity.HumanoidArm.LEFT){var t=left;left=right;right=t;}m.f_102812_.f_104203_=Mth.m_14179_(f,m.f_102812_.f_104203_,left);m.f_102811_.f_104203_=Mth.m_14179_(f,m.f_102811_.f_104203_,right);m.f_102812_.f_104205_=Mth.m_14179_(f,m.f_102812_.f_104205_,-.16f-bob-st*.9f);m.f_102811_.f_104205_=Mth.m_14179_(f,m.f_102811_.f_104205_,.13f+bob+st*.9f);}
 m.f_102814_.f_104203_=Mth.m_14179_(f,m.f_102814_.f_104203_,Mth.m_14179_(g,-.25f+bob,-.06f));m.f_102813_.f_104203_=Mth.m_14179_(f,m.f_102813_.f_104203_,Mth.m_14179_(g,.12f-bob,.1f));m.f_102814_.f_104205_=Mth.m_14179_(f,m.f_102814_.f_104205_,-.045f);m.f_102813_.f_104205_=Mth.m_14179_(f,m.f_102813_.f_104205_,.055f+st*.2f);
 // Charging tips the body forward and draws both legs up; the hat then copies the head.
 m.f_102810_.f_104203_+=s.charge*.18f;m.f_102814_.f_104203_-=s.charge*.35f;m.f_102813_.f_104203_-=s.charge*.35f;m.f_102809_.m_104315_(m.f_102808_);}
public static final class RingExtension implements net.minecraftforge.client.extensions.common.IClientItemExtensions{}

/**
 * Rotates about a pivot 0.9 above the feet. It undoes body yaw, faces the travel yaw, pitches,
 * banks and rolls, then reapplies body yaw.
 */
public static void body(net.minecraft.world.entity.LivingEntity entity,PoseStack pose,float tick,float yaw){if(FlightBodyPresentation.enabled()){FlightBodyPresentation.body(entity,pose,tick,yaw);return;}if(!(entity instanceof Player p)||p.m_9236_().m_46003_(p.m_20148_())!=p)return;var state=poses.get(p.m_20148_());if(state==null||state.fast<.01f||LanternClient.preview!=null)return;pose.m_85837_(0,.9,0);pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(state.fast,p.f_20883_,state.yaw)));pose.m_252781_(Axis.f_252529_.m_252977_(state.pitch*state.fast));pose.m_252781_(Axis.f_252403_.m_252977_(-state.bank*state.fast));var frame=motionFrame(p);if(frame!=null)pose.m_252781_(Axis.f_252436_.m_252961_((float)-FlightRoll.angle(rollAge(p,tick),frame.rollDirection())));pose.m_252781_(Axis.f_252436_.m_252977_(p.f_20883_));pose.m_85837_(0,-.9,0);}

/**
 * Runs in the END phase only. A new level clears the per-world maps, and launchAge advances once
 * per tick.
 */
@SubscribeEvent public static void tick(TickEvent.ClientTickEvent e){if(e.phase!=TickEvent.Phase.END)return;var mc=net.minecraft.client.Minecraft.m_91087_();if(mc.f_91073_==null||mc.f_91074_==null){frames.clear();poses.clear();movingPlayer=null;lastPosition=null;velocity=Vec3.f_82478_;return;}if(renderLevel!=mc.f_91073_){frames.clear();poses.clear();pulses.clear();renderLevel=mc.f_91073_;}launchAge++;
 // Pulses expire after 14 ticks, when their alpha reaches zero. Frames expire after 30 ticks, and
 // poses go once their player leaves the level.
 if(hintTicks>0)hintTicks--;pulses.entrySet().removeIf(value->mc.f_91073_.m_46467_()-value.getValue().tick()>14);frames.entrySet().removeIf(value->mc.f_91073_.m_46467_()-value.getValue().at>30);poses.keySet().removeIf(id->mc.f_91073_.m_46003_(id)==null);
 // Only players within 128 blocks (squared 16384) are tracked, and motion is their change in
 // position per tick. Direction updates skip near-zero motion and motion above 10 blocks per tick
 // (squared 100). Pitch is 90 minus elevation, so level flight gives 90. Bank is the camera roll
 // plus turn times 1.6, clamped to the bank setting.
 for(var actor:mc.f_91073_.m_6907_()){if(actor.m_20280_(mc.f_91074_)>16384)continue;PoseState s=poses.computeIfAbsent(actor.m_20148_(),id->new PoseState());Vec3 motion=s.previous==null?Vec3.f_82478_:actor.m_20182_().m_82546_(s.previous);s.previous=actor.m_20182_();boolean active=flying(actor);var charging=frames.get(actor.m_19879_());boolean charge=charging!=null&&charging.frame.charge()>0;boolean stalled=active&&LanternFlight.mode(actor)==2&&(charging==null?FlightDynamics.stalled(motion,actor.m_20154_()):charging.frame.stalled());s.stall=Mth.m_14179_(.15f,s.stall,stalled?1f:0f);s.charge=Mth.m_14179_(.2f,s.charge,charge?1f:0f);s.amount=Mth.m_14179_(.18f,s.amount,active||charge?1f:0f);s.aura=Mth.m_14179_(.12f,s.aura,active?(float)Mth.m_14008_((motion.m_82553_()-.8)/1.8,0,1):0f);s.fast=Mth.m_14179_(.16f,s.fast,active&&LanternFlight.mode(actor)==2?(stalled?.48f:1f):0f);if(!(motion.m_82556_()>.003&&motion.m_82556_()<100))continue;float yaw=(float)Math.toDegrees(Math.atan2(-motion.f_82479_,motion.f_82481_));float pitch=90f-(float)Math.toDegrees(Math.atan2(motion.f_82480_,motion.m_165924_()));float turn=Mth.m_14177_(yaw-s.yaw);s.yaw=Mth.m_14189_(.22f,s.yaw,yaw);s.pitch=Mth.m_14179_(.22f,s.pitch,pitch);float base=0;var heard=frames.get(actor.m_19879_());if(actor==mc.f_91074_&&FreeFlight.enabled())base=FreeFlight.roll(FreeFlight.look(),FreeFlight.left());else if(heard!=null)base=FreeFlight.roll(heard.frame.look(),heard.frame.left());float target=base+Mth.m_14036_(turn*1.6f,-FlightTuning.BANK.get(),FlightTuning.BANK.get());s.bank=Mth.m_14189_(.16f,s.bank,target);}}

/**
 * Drawn after particles, relative to the camera position.
 */
@SubscribeEvent public static void render(RenderLevelStageEvent e){if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES)return;var mc=net.minecraft.client.Minecraft.m_91087_();if(mc.f_91073_==null||mc.f_91074_==null)return;var out=buffer.m_6299_(EnergyRender.SURFACE);Vec3 cam=e.getCamera().m_90583_();
 // The ring radius starts at .5 and grows .28 per tick, and alpha falls from .55 times intensity
 // to 0 at tick 14. Forty segments of PI/20 close the circle, and the small z in the helper vector
 // keeps the cross product non-zero for straight-up bursts.
 for(var actor:mc.f_91073_.m_6907_()){if(poses.get(actor.m_20148_())==null||actor.m_20177_(mc.f_91074_))continue;float intensity=FlightTuning.EFFECTS.get()/100f;var pulse=pulses.get(actor.m_20148_());if(pulse==null||intensity<=0)continue;double age=mc.f_91073_.m_46467_()+e.getPartialTick()-pulse.tick;double radius=.5+age*.28;Vec3 side=pulse.direction.m_82537_(new Vec3(0,1,.001)).m_82541_();Vec3 vertical=pulse.direction.m_82537_(side).m_82541_();Vec3 center=pulse.at.m_82546_(cam);if(!FlightTuning.REDUCED_MOTION.get())for(int i=0;i<40;i++){double a=i*Math.PI/20,b=(i+1)*Math.PI/20;Vec3 ra=side.m_82490_(Math.cos(a)).m_82549_(vertical.m_82490_(Math.sin(a)));ribbon(e,out,center.m_82549_(ra.m_82490_(radius)),center.m_82549_(side.m_82490_(Math.cos(b)*radius)).m_82549_(vertical.m_82490_(Math.sin(b)*radius)),ra.m_82490_(.045),GreenLantern.color(GreenLantern.ring(actor)),(float)Math.max(0,(1-age/14)*.55*intensity));}}
 buffer.m_109911_();}

/**
 * Builds a quad from segment ends a and b, offset by plus and minus half.
 */
private static void ribbon(RenderLevelStageEvent e,VertexConsumer out,Vec3 a,Vec3 b,Vec3 half,int color,float alpha){var p0=a.m_82549_(half);var p1=b.m_82549_(half);var p2=b.m_82546_(half);var p3=a.m_82546_(half);EnergyRender.face(e.getPoseStack(),out,new double[][]{{p0.f_82479_,p0.f_82480_,p0.f_82481_},{p1.f_82479_,p1.f_82480_,p1.f_82481_},{p2.f_82479_,p2.f_82480_,p2.f_82481_},{p3.f_82479_,p3.f_82480_,p3.f_82481_}},0,1,0,color,alpha);}
@SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e){resetMovement();pulses.clear();frames.clear();poses.clear();movingPlayer=null;velocity=Vec3.f_82478_;lastPosition=null;}

/**
 * Clears prediction and gesture state but leaves frames, poses and pulses alone.
 */
private static void resetMovement(){velocity=correction=Vec3.f_82478_;predictions.clear();movingPlayer=null;lastPosition=null;authoritativeCharge=0;gestures.cancel();launchAge=30;lastMode=0;}
}
