/*
 * Moves players between space, the home world and planet surfaces through per-player server-side
 * state machines kept in two maps. A Journey is a timed crossing: start saves the player's
 * invulnerability and gravity flags, and then tick calls tickJourney each tick. tickJourney holds
 * the player in place, loads destination chunks, transfers the player and finishes 25 ticks later.
 * A Route is an auto-flight through space: route plans a path on the background planner thread,
 * and tick steps the player along it before handing off to beginEntry at a landable target. cancel
 * and finish are the only exits, and both release chunk tickets, restore the saved flags and set a
 * cooldown.
 */
package dev.lanterns.space;

import com.mojang.logging.LogUtils;

import dev.lanterns.space.corps.world.CorpsWorlds;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.recruitment.Okaara;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class SpaceTravel {
    /**
     * Persistent-data key under which start saves the pre-journey position and flags, so that
     * restoreSafety can put them back even after the maps are cleared.
     */
    private static final String SAFETY="LanternsTransitionSafety";
    /**
     * Chunk ticket that keeps the arrival area loaded during a journey. It is keyed by player
     * UUID, so the add and the remove must pass the same UUID, chunk and level 2.
     */
    private static final TicketType<UUID> TICKET=TicketType.m_9465_("lanternsspace_arrival",(a,b)->a.compareTo(b),60);
    /**
     * Active crossings by player UUID. While an entry exists, tick handles only the journey and
     * ignores any route.
     */
    private static final Map<UUID,Journey> JOURNEYS=new HashMap<>();
    /**
     * Active auto-flights by player UUID. An entry exists from the moment planning is submitted
     * until the route completes or is cancelled.
     */
    private static final Map<UUID,Route> ROUTES=new HashMap<>();
    /**
     * One worker thread with a bounded queue of 32 tasks, so a 33rd pending plan makes submission
     * throw the RejectedExecutionException that route catches. The daemon thread does not keep the
     * process alive.
     */
    private static final ThreadPoolExecutor PLANNER=new ThreadPoolExecutor(1,1,0,TimeUnit.SECONDS,new ArrayBlockingQueue<>(32),r->{Thread t=new Thread(r,"Lanterns route planner");t.setDaemon(true);return t;});
    /**
     * Chunk ticket that keeps loaded the chunk 32 blocks ahead of the next auto-flight step.
     */
    private static final TicketType<UUID> ROUTE_TICKET=TicketType.m_9465_("lanternsspace_route",(a,b)->a.compareTo(b),40);

    private static final class Journey {
        /**
         * committed stays -1 until the dimension transfer succeeds and then holds the age at that
         * moment. The arrival facing defaults to the departure yaw, with pitch clamped to -8..12.
         */
        final ServerLevel source,destination; final Vec3 origin; final float yaw,pitch; final UniverseData.Body body; final boolean leaving; final long started=System.nanoTime(); final Vec3 requested; final ChunkPos chunk; int age,committed=-1; float arriveYaw,arrivePitch;
        Journey(ServerPlayer player,ServerLevel destination,Vec3 requested,UniverseData.Body body,boolean leaving){source=player.m_284548_();origin=player.m_20182_();yaw=player.m_146908_();pitch=player.m_146909_();this.destination=destination;this.requested=requested;this.body=body;this.leaving=leaving;chunk=new ChunkPos(BlockPos.m_274446_(requested));arriveYaw=yaw;arrivePitch=Mth.m_14036_(pitch,-8.0F,12.0F);}
    }
    private static final class Route {
        /**
         * points stays null until the planner future completes. waiting stays true until the chunk
         * under the next step is loaded, and routeWaiting reports it to callers.
         */
        final long target; final CompletableFuture<List<Vec3>> planned; List<Vec3> points; int index,age; final ServerLevel level; ChunkPos ticket; Vec3 waypoint; boolean waiting=true;
        Route(long target,CompletableFuture<List<Vec3>> planned,ServerLevel level){this.target=target;this.planned=planned;this.level=level;}
        /**
         * Cancelling with false does not interrupt a plan that is already running. The ticket is
         * removed only if one was placed.
         */
        void release(UUID player){planned.cancel(false);if(ticket!=null)level.m_7726_().m_8438_(ROUTE_TICKET,ticket,2,player);}
    }
    /**
     * True during either a journey or a route; allowed uses it to reject a second trip while one
     * is in progress.
     */
    public static boolean active(ServerPlayer player){return JOURNEYS.containsKey(player.m_20148_())||ROUTES.containsKey(player.m_20148_());}
    public static boolean routing(ServerPlayer player){return ROUTES.containsKey(player.m_20148_());}
    /**
     * Falls back to the player's own position while no route exists or before the first waypoint
     * is set.
     */
    public static Vec3 routeWaypoint(ServerPlayer player){Route route=ROUTES.get(player.m_20148_());return route==null||route.waypoint==null?player.m_20182_():route.waypoint;}
    public static boolean routeWaiting(ServerPlayer player){Route route=ROUTES.get(player.m_20148_());return route==null||route.waiting;}
    public static int activeJourneys(){return JOURNEYS.size();}
    public static boolean crossing(ServerPlayer player){return JOURNEYS.containsKey(player.m_20148_());}
    /**
     * Automatic entry needs the config switch on and the per-player LanternsManualEntry flag
     * unset.
     */
    public static boolean automatic(ServerPlayer player){return SpaceConfig.AUTO_ENTRY.get()&&!player.getPersistentData().m_128471_("LanternsManualEntry");}
    /**
     * Cooldown holds while the stored value is still ahead of the level's time counter; finish
     * writes that counter plus 60.
     */
    public static boolean cooldown(ServerPlayer player){return player.getPersistentData().m_128454_("LanternsCooldown")>player.m_284548_().m_46467_();}
    public static void message(ServerPlayer player,String text){player.m_5661_(Component.m_237113_(text),true);}

    /**
     * Records the chosen target and syncs it to the client. It fires the discovery hook only the
     * first time a body id is chosen, tracked by a boolean per id in LanternsDiscovered.
     */
    public static void select(ServerPlayer player,long body) {
        // Okaara is hidden until the player can see it, so selecting it early gives a hint instead
        // of an unknown-destination message.
        if(body==Okaara.ID&&!Okaara.visible(player)){message(player,"Find an Okaara locator in an End city first.");return;}
        UniverseData.Body data=UniverseData.get(player.m_284548_()).body(body);if(data==null){message(player,"Unknown destination");return;}
        player.getPersistentData().m_128356_("LanternsTarget",body);SpaceNetwork.sync(player);
        CompoundTag discovered=player.getPersistentData().m_128469_("LanternsDiscovered");String key=Long.toString(body);
        // The compound is written back after the flag is set so that the discovery record is
        // stored under the player data key.
        if(!discovered.m_128471_(key)){discovered.m_128379_(key,true);player.getPersistentData().m_128365_("LanternsDiscovered",discovered);SpaceHooks.discovered(player,data);}
    }

    /**
     * Shared gate for every kind of travel. It checks liveness, the second check on the player,
     * any active trip and the cooldown before the Okaara, transport and hook checks, and each
     * failing check after the first line sends its own message.
     */
    private static boolean allowed(ServerPlayer player,UniverseData.Body body) {
        if(!player.m_6084_()||player.m_5833_()||active(player)||cooldown(player))return false;
        if(body.id()==Okaara.ID&&!Okaara.visible(player)){message(player,"Okaara requires its End-city locator.");return false;}
        var block=TravelerTransport.PLAYER.validate(player);if(block.isPresent()){message(player,block.get());return false;}
        var denied=SpaceHooks.denial(player,body);if(denied.isPresent()){message(player,denied.get());return false;}
        return true;
    }

    public static boolean enter(ServerPlayer player) {
        if(!player.m_9236_().m_46472_().equals(SpaceDimensions.SPACE)){message(player,"Enter from space near a landable body.");return false;}
        UniverseData universe=UniverseData.get(player.m_284548_());UniverseData.Body body=universe.body(player.getPersistentData().m_128454_("LanternsTarget"));
        // Keeps the saved target only if it is landable and within radius+90 of the player;
        // otherwise it takes the nearest landable body in that range. For example, a player 140
        // blocks from the centre of a radius-60 body qualifies because 140 < 150.
        if(body==null||!body.landable()||player.m_20182_().m_82554_(body.position())>body.radius()+90)body=universe.bodies().stream().filter(UniverseData.Body::landable).filter(c->player.m_20182_().m_82554_(c.position())<c.radius()+90).min(Comparator.comparingDouble(c->player.m_20182_().m_82557_(c.position()))).orElse(null);
        if(body==null){message(player,"Approach within 90 blocks of the visible surface, or use Atlas auto-flight.");return false;}
        return beginEntry(player,body);
    }

    /**
     * Entry path used by enter, by automatic proximity entry and by route completion. It resolves
     * the destination level and arrival point, then hands a non-leaving Journey to start.
     */
    private static boolean beginEntry(ServerPlayer player,UniverseData.Body body){
        if(!body.landable()||!allowed(player,body))return false;
        // Corps destinations must be ready before the player crosses.
        if(CorpsWorlds.destination(body.id())&&!CorpsWorlds.ready(player.f_8924_,body.id())){message(player,"This Corps destination is still preparing a safe arrival. Try again shortly.");return false;}
        // HOME bodies land in the level returned by m_129783_, and every other landable body lands
        // in the shared surface dimension.
        ServerLevel destination=body.kind()==UniverseData.Kind.HOME?player.f_8924_.m_129783_():player.f_8924_.m_129880_(SpaceDimensions.SURFACE);if(destination==null){message(player,"Destination dimension unavailable; journey not started.");return false;}
        // Home arrivals reuse the last saved departure point when it has an X value. Surface
        // bodies prepare their terrain region first, because the arrival point is expressed
        // relative to that region.
        Vec3 requested;if(body.kind()==UniverseData.Kind.HOME){CompoundTag home=player.getPersistentData().m_128469_("LanternsHome");requested=home.m_128441_("X")?position(home):Vec3.m_82512_(destination.m_220360_());}else{PlanetRegionData.Region region=PlanetSurfaceTerrain.prepare(destination,body);CompoundTag visits=player.getPersistentData().m_128469_("LanternsVisits");CompoundTag visit=visits.m_128469_(Long.toString(body.id()));
            Vec3 corpsLanding=CorpsWorlds.landing(player.f_8924_,body.id());
            // Priority runs from the player's last visit position to the Corps landing point to
            // the region origin at height 86.
            requested=visit.m_128441_("X")?position(visit):corpsLanding!=null?corpsLanding:new Vec3(region.x()+.5,86,region.z()+.5);
            // Wrap the position into the body's current surface region, keeping its local offset.
            requested=new Vec3(region.x()+PlanetTerrainShape.wrap(requested.f_82479_-region.x(),region.width()),requested.f_82480_,region.z()+PlanetTerrainShape.wrap(requested.f_82481_-region.z(),region.width()));}
        // The Journey captures the player's current level, position and facing as the hold point
        // for the whole crossing.
        Journey journey=new Journey(player,destination,requested,body,false);
        Vec3 landing=CorpsWorlds.landing(player.f_8924_,body.id());
        // Arrivals within 2 blocks of the Corps landing point (squared distance under 4) face yaw
        // 180 and pitch -4 instead of the departure facing.
        if(landing!=null&&landing.m_82557_(requested)<4){journey.arriveYaw=180;journey.arrivePitch=-4;}
        start(player,journey);return true;
    }

    /**
     * Launches from Home or a planet surface to a point in space just outside the body, after
     * saving where the player stood so that a later return can land there.
     */
    public static boolean leave(ServerPlayer player) {
        ResourceKey<Level> dimension=player.m_9236_().m_46472_();
        if(dimension!=Level.f_46428_&&!dimension.equals(SpaceDimensions.SURFACE)){message(player,"Depart from Home or a planet surface.");return false;}
        // The overworld always maps to the HOME body, and a surface maps to the body id stored as
        // LanternsBody on arrival.
        UniverseData.Body body=UniverseData.get(player.m_284548_()).body(dimension==Level.f_46428_?UniverseData.HOME:player.getPersistentData().m_128454_("LanternsBody"));
        if(body==null){message(player,"This position has no saved celestial destination.");return false;}
        if(!allowed(player,body))return false;
        ServerLevel space=player.f_8924_.m_129880_(SpaceDimensions.SPACE);if(space==null){message(player,"Space dimension unavailable.");return false;}
        // Flight is required because the journey ends with the player placed in open space.
        if(!GreenLantern.canFly(player)&&!player.m_150110_().f_35936_){message(player,"Enable flight (V) before departing.");return false;}
        remember(player,body);
        // Depart toward the nearest star, turned 48 degrees and tilted slightly upward.
        Vec3 toStar=UniverseData.get(player.m_284548_()).bodies().stream().filter(c->c.kind()==UniverseData.Kind.STAR)
            .min(Comparator.comparingDouble(c->c.position().m_82557_(body.position()))).map(c->c.position().m_82546_(body.position())).orElse(new Vec3(0,0,1));
        // Drops the star direction's vertical part. A star directly above or below leaves a
        // near-zero vector, so that case falls back to +Z before normalising.
        Vec3 flat=new Vec3(toStar.f_82479_,0,toStar.f_82481_);flat=flat.m_82556_()<.000001?new Vec3(0,0,1):flat.m_82541_();
        // Rotates the flat direction 48 degrees about the vertical axis and adds 0.22 upward. For
        // a flat direction of (0,0,1) this gives (-0.743,0.22,0.669), normalised to about
        // (-0.726,0.215,0.654).
        double yw=Math.toRadians(48);Vec3 launch=new Vec3(flat.f_82479_*Math.cos(yw)-flat.f_82481_*Math.sin(yw),.22,flat.f_82479_*Math.sin(yw)+flat.f_82481_*Math.cos(yw)).m_82541_();
        // The arrival point lies radius+110 blocks from the body centre along the launch
        // direction, so a radius-50 body puts the player 160 blocks out.
        Journey journey=new Journey(player,space,body.position().m_82549_(launch.m_82490_(body.radius()+110)),body,true);
        // The player faces back toward the body. For the launch above, the look vector
        // (0.726,-0.215,-0.654) gives yaw atan2(-0.726,-0.654) ≈ -132, plus 16 = -116, and pitch
        // -asin(-0.215) ≈ 12.4, plus 4 ≈ 16.4.
        Vec3 look=launch.m_82490_(-1);journey.arriveYaw=(float)Math.toDegrees(Math.atan2(-look.f_82479_,look.f_82481_))+16;journey.arrivePitch=(float)-Math.toDegrees(Math.asin(look.f_82480_))+4;
        start(player,journey);return true;
    }
    private static CompoundTag location(Vec3 p){CompoundTag c=new CompoundTag();c.m_128347_("X",p.f_82479_);c.m_128347_("Y",p.f_82480_);c.m_128347_("Z",p.f_82481_);return c;}
    private static Vec3 position(CompoundTag c){return new Vec3(c.m_128459_("X"),c.m_128459_("Y"),c.m_128459_("Z"));}
    /**
     * A player more than 8 blocks above the motion-blocking heightmap is stored at heightmap
     * height, so a return lands on the ground rather than in the air. Home goes to LanternsHome
     * and other bodies go under their id in LanternsVisits.
     */
    private static void remember(ServerPlayer player,UniverseData.Body body){int non=player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,player.m_146903_(),player.m_146907_());Vec3 p=new Vec3(player.m_20185_(),player.m_20186_()>non+8?non:player.m_20186_(),player.m_20189_());CompoundTag tag=location(p);tag.m_128350_("Yaw",player.m_146908_());tag.m_128350_("Pitch",player.m_146909_());if(body.id()==UniverseData.HOME)player.getPersistentData().m_128365_("LanternsHome",tag);else{CompoundTag visits=player.getPersistentData().m_128469_("LanternsVisits");visits.m_128365_(Long.toString(body.id()),tag);player.getPersistentData().m_128365_("LanternsVisits",visits);}}

    private static void start(ServerPlayer player,Journey journey) {
        // Saves the position and the two flags before they are overwritten below, so that
        // restoreSafety can undo them.
        CompoundTag safety=location(player.m_20182_());safety.m_128379_("Invulnerable",player.m_20147_());safety.m_128379_("NoGravity",player.m_20068_());
        player.getPersistentData().m_128356_("LanternsTarget",journey.body.id());SpaceNetwork.sync(player);
        // The final atmosphere argument is 2 for departures and 1 for approaches; tickJourney
        // sends the same value at commit.
        player.getPersistentData().m_128365_(SAFETY,safety);JOURNEYS.put(player.m_20148_(),journey);player.m_20331_(true);player.m_20242_(true);player.m_20256_(Vec3.f_82478_);player.f_19789_=0;SpaceNetwork.atmosphere(player,0,journey.leaving?"Leaving "+journey.body.name():"Approaching "+journey.body.name(),journey.leaving?2:1);
    }

    /**
     * Starts an auto-flight and returns right after planning is submitted. tick later collects the
     * planned points and steps the player along them.
     */
    public static boolean route(ServerPlayer player,long body) {
        UniverseData.Body data=UniverseData.get(player.m_284548_()).body(body);if(data==null){message(player,"Unknown destination");return false;}
        if(!player.m_9236_().m_46472_().equals(SpaceDimensions.SPACE)){message(player,"Launch to space before starting an Atlas route.");return false;}
        if(!allowed(player,data)||!GreenLantern.canFly(player)){message(player,"Enable ring flight or Development Flight before auto-flight.");return false;}
        // Points from the body toward the player, so the route ends on the player's side of the
        // body. When the player sits at the centre, normalising yields a zero vector and the +Z
        // fallback applies.
        Vec3 direction=player.m_20182_().m_82546_(data.position()).m_82541_();if(direction.m_82556_()<.1)direction=new Vec3(0,0,1);
        // Stops 45 blocks above the radius of landable bodies so that proximity entry can take
        // over, and 90 blocks above the radius of others. For example, a landable body of radius
        // 100 gives a goal 145 blocks from its centre.
        Vec3 destination=data.position().m_82549_(direction.m_82490_(data.radius()+(data.landable()?45:90)));
        var obstacles=UniverseData.get(player.m_284548_()).bodies().stream().filter(c->c.kind()!=UniverseData.Kind.STATION)
                .map(c->new GalaxyRoutePlanner.Obstacle(c.position(),c.radius()+20)).toList();
        // Planning from the ground starts 8 blocks up, and that lifted point is then prepended as
        // the first waypoint, so the player rises before following the path.
        Vec3 planStart=player.m_20096_()?player.m_20182_().m_82520_(0,8,0):player.m_20182_();boolean liftoff=player.m_20096_();
        // The planner's time is recorded in finally, so failed plans are measured as well.
        // List.copyOf makes the lifted path immutable like the planner's own result.
        try{CompletableFuture<List<Vec3>> planned=CompletableFuture.supplyAsync(()->{long started=System.nanoTime();try{var result=GalaxyRoutePlanner.plan(planStart,destination,obstacles);if(!liftoff||result.isEmpty())return result;var withLiftoff=new ArrayList<Vec3>();withLiftoff.add(planStart);withLiftoff.addAll(result);return List.copyOf(withLiftoff);}finally{SpaceMetrics.planned(System.nanoTime()-started);}},PLANNER);
            // select runs only after the route is stored, so the target sync goes out with the
            // route active.
            ROUTES.put(player.m_20148_(),new Route(body,planned,player.m_284548_()));select(player,body);return true;}catch(RejectedExecutionException e){message(player,"Route planner busy; try again shortly.");return false;}
    }

    public static void tick(ServerPlayer player) {
        // Any exception in a journey tick cancels the journey, which restores the player's flags
        // instead of leaving them invulnerable and gravity-free.
        Journey journey=JOURNEYS.get(player.m_20148_());if(journey!=null){try{tickJourney(player,journey);}catch(Exception e){LogUtils.getLogger().error("Travel failed safely",e);cancel(player,"Destination preparation failed");}return;}
        // Conditions that abort a route on any tick include death, leaving space, losing flight,
        // passing 6000 ticks of route age or the final check on the player.
        Route route=ROUTES.get(player.m_20148_());if(route!=null){if(!player.m_6084_()||!player.m_9236_().m_46472_().equals(SpaceDimensions.SPACE)||!GreenLantern.canFly(player)||++route.age>6000||player.m_20159_()){cancel(player,"Auto-flight interrupted");return;}
            // Planning gets 200 ticks. An empty result means the planner found no path and cancels
            // the route instead of indexing an empty list.
            if(route.points==null){if(!route.planned.isDone()){if(route.age>200)cancel(player,"Route planning timed out");return;}try{route.points=route.planned.join();}catch(Exception e){cancel(player,"Route planning failed");return;}if(route.points.isEmpty()){cancel(player,"No safe route; fly clear of the nearby body first.");return;}}
            // Each step covers at most 4 blocks toward the current waypoint, and a waypoint counts
            // as reached within 1 block. After the last one the route is released, and a landable
            // target continues straight into beginEntry.
            Vec3 delta=route.points.get(route.index).m_82546_(player.m_20182_());double distance=Math.min(4,delta.m_82553_());route.waypoint=route.points.get(route.index);if(delta.m_82553_()<1){route.index++;if(route.index>=route.points.size()){route.release(player.m_20148_());ROUTES.remove(player.m_20148_());SpaceNetwork.sync(player);var arrival=UniverseData.get(player.m_284548_()).body(route.target);if(arrival!=null&&arrival.landable())beginEntry(player,arrival);else message(player,"Route complete");return;}}
            else{Vec3 velocity=delta.m_82541_().m_82490_(distance);Vec3 next=player.m_20182_().m_82549_(velocity);ChunkPos ticket=new ChunkPos(BlockPos.m_274446_(next.m_82549_(delta.m_82541_().m_82490_(32))));if(!ticket.equals(route.ticket)){if(route.ticket!=null)route.level.m_7726_().m_8438_(ROUTE_TICKET,route.ticket,2,player.m_20148_());route.ticket=ticket;}route.level.m_7726_().m_8387_(ROUTE_TICKET,ticket,2,player.m_20148_());if(route.level.m_7726_().m_7131_((int)Math.floor(next.f_82479_)>>4,(int)Math.floor(next.f_82481_)>>4)==null){route.waiting=true;return;}route.waiting=false;if(GreenLantern.active(player)){Vec3 movement=player.m_20184_();if(!player.m_284548_().m_45756_(player,player.m_20191_().m_82369_(movement).m_82406_(.01))){cancel(player,"Auto-flight stopped at an obstruction. Move clear before restarting.");}return;}
                // With the lantern active the player is not moved here; only the box swept by
                // their current motion is checked. Without it the route moves the player itself
                // after checking the box shifted by the step.
                if(!player.m_284548_().m_45756_(player,player.m_20191_().m_82383_(velocity))){cancel(player,"Auto-flight stopped at an obstruction. Move clear before restarting.");return;}
                // The player faces along the step. Pitch divides by the step length, floored at
                // 0.001 to avoid dividing by zero, and velocity and fall distance are cleared
                // after each teleport.
                player.m_8999_(player.m_284548_(),next.f_82479_,next.f_82480_,next.f_82481_,(float)Math.toDegrees(Math.atan2(-velocity.f_82479_,velocity.f_82481_)),(float)-Math.toDegrees(Math.asin(velocity.f_82480_/Math.max(.001,distance))));player.m_20256_(Vec3.f_82478_);player.f_19789_=0;}
            return;}
        // Proximity triggers below are skipped during cooldown, which stops an arrival from
        // relaunching at once.
        if(cooldown(player)||!player.m_6084_())return;
        // Automatic entry starts within radius+35 of a landable body, and at most one body is
        // tried per tick.
        if(player.m_9236_().m_46472_().equals(SpaceDimensions.SPACE)){if(automatic(player))for(var body:UniverseData.get(player.m_284548_()).bodies())if(body.landable()&&player.m_20182_().m_82554_(body.position())<body.radius()+35){beginEntry(player,body);break;}}
        else if(GreenLantern.canFly(player)&&player.m_20186_()>320&&(player.m_9236_().m_46472_()==Level.f_46428_||player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE)))leave(player);
    }

    /**
     * Holds the player at the origin until the destination is ready and at least 35 ticks have
     * passed, then transfers them. After that it keeps them protected for 25 more ticks before
     * finishing.
     */
    private static void tickJourney(ServerPlayer player,Journey journey){
        // Before commit the player must still be in the source level, and after commit in the
        // destination. A destination level that the server no longer returns under the same key
        // also cancels the journey.
        journey.age++;if(!player.m_6084_()||journey.age>SpaceConfig.TIMEOUT.get()||player.f_8924_.m_129880_(journey.destination.m_46472_())!=journey.destination||player.m_284548_()!=(journey.committed<0?journey.source:journey.destination)){cancel(player,"Journey interrupted or timed out");return;}
        if(journey.committed<0&&SpaceHooks.denial(player,journey.body).isPresent()){cancel(player,"Travel permission changed");return;}
        // Checked every tick against the requested block.
        if(!journey.destination.m_6857_().m_61937_(BlockPos.m_274446_(journey.requested))){cancel(player,"Destination is outside the world border");return;}
        player.m_20331_(true);player.m_20242_(true);player.m_20256_(Vec3.f_82478_);player.f_19789_=0;
        // After commit the player is only kept protected; finish with false records the journey as
        // completed rather than cancelled.
        if(journey.committed>=0){if(journey.age-journey.committed>=25)finish(player,false);return;}
        // A squared distance over 0.01 (more than 0.1 blocks) moves the player back to the origin
        // with the original facing.
        if(player.m_20182_().m_82557_(journey.origin)>.01)player.m_8999_(journey.source,journey.origin.f_82479_,journey.origin.f_82480_,journey.origin.f_82481_,journey.yaw,journey.pitch);
        // The ticket is re-added each tick; finish removes it with the same arguments.
        journey.destination.m_7726_().m_8387_(TICKET,journey.chunk,2,player.m_20148_());
        // Surface destinations wait on terrain generation for the region around the requested
        // column. Other levels wait until all 25 chunks within 2 of the arrival chunk are loaded.
        if(journey.destination.m_46472_().equals(SpaceDimensions.SURFACE)){PlanetRegionData.Region region=PlanetRegionData.get(journey.destination).get(journey.body.id());if(region==null){cancel(player,"Surface allocation unavailable");return;}PlanetSurfaceTerrain.request(journey.destination,region,journey.chunk,2);if(!PlanetSurfaceTerrain.ready(journey.destination,region,(int)Math.floor(journey.requested.f_82479_),(int)Math.floor(journey.requested.f_82481_),2))return;}
        else for(int x=-2;x<=2;x++)for(int z=-2;z<=2;z++)if(journey.destination.m_7726_().m_7131_(journey.chunk.f_45578_+x,journey.chunk.f_45579_+z)==null)return;
        // Departures use the computed space point directly; only arrivals search for ground.
        if(journey.age<35)return;Vec3 landing=journey.leaving?journey.requested:safeLanding(player,journey.destination,journey.requested);if(landing==null){cancel(player,"No safe landing area; source position preserved");return;}
        if(!TravelerTransport.PLAYER.transfer(player,journey.destination,landing,journey.arriveYaw,journey.arrivePitch)){cancel(player,"Dimension transfer rejected");return;}
        // LanternsBody is written only on arrival, and leave relies on it to identify the body
        // that a surface position belongs to.
        journey.committed=journey.age;if(!journey.leaving)player.getPersistentData().m_128356_("LanternsBody",journey.body.id());player.getPersistentData().m_128356_("LanternsTarget",journey.body.id());SpaceNetwork.sync(player);SpaceNetwork.atmosphere(player,1,journey.body.name(),journey.leaving?2:1);if(!journey.leaving)SpaceHooks.arrived(player,journey.body);
    }

    /**
     * Searches square rings of radius 0 to 12 in steps of 2, visiting only perimeter cells, which
     * covers a 13×13 grid of 169 columns nearest-first. Columns outside the border or in unloaded
     * chunks are skipped. At radius 0 the requested height replaces the heightmap when the block
     * below passes its check and the player's box fits there. A column is accepted when its height
     * lies strictly between the level's bounds less 3, the block below passes the state and fluid
     * checks and is neither excluded block, and the player fits at the column centre 0.1 above the
     * ground.
     */
    public static Vec3 safeLanding(ServerPlayer player,ServerLevel level,Vec3 requested){for(int radius=0;radius<=12;radius+=2)for(int x=-radius;x<=radius;x+=2)for(int z=-radius;z<=radius;z+=2){if(Math.max(Math.abs(x),Math.abs(z))!=radius)continue;int bx=(int)Math.floor(requested.f_82479_)+x,bz=(int)Math.floor(requested.f_82481_)+z;if(!level.m_6857_().m_61937_(new BlockPos(bx,0,bz))||level.m_7726_().m_7131_(bx>>4,bz>>4)==null)continue;int y=level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,bx,bz);if(radius==0&&requested.f_82480_<level.m_151558_()-3){BlockPos exact=BlockPos.m_274446_(requested);if(level.m_8055_(exact.m_7495_()).m_280296_()&&level.m_45756_(player,player.m_20191_().m_82383_(requested.m_82546_(player.m_20182_()))))y=(int)Math.floor(requested.f_82480_);}if(y<=level.m_141937_()||y>=level.m_151558_()-3)continue;BlockState below=level.m_8055_(new BlockPos(bx,y-1,bz));if(!below.m_280296_()||!below.m_60819_().m_76178_()||below.m_60713_(Blocks.f_50450_)||below.m_60713_(Blocks.f_50128_))continue;Vec3 base=new Vec3(bx+.5,y+.1,bz+.5);if(level.m_45756_(player,player.m_20191_().m_82383_(base.m_82546_(player.m_20182_()))))return base;}return null;}

    /**
     * had is read before anything is removed, so the message is sent only when a journey or route
     * was actually running. finish also runs with no journey in order to restore flags and set the
     * cooldown.
     */
    public static void cancel(ServerPlayer player,String reason) {boolean had=active(player);Route route=ROUTES.remove(player.m_20148_());if(route!=null)route.release(player.m_20148_());finish(player,true);SpaceNetwork.sync(player);if(had)message(player,reason);}
    /**
     * Runs for both completion and cancellation. The ticket and metrics apply only when a journey
     * existed, while the cooldown and atmosphere reset apply every time.
     */
    private static void finish(ServerPlayer player,boolean cancelled){Journey journey=JOURNEYS.remove(player.m_20148_());restoreSafety(player);if(journey!=null){journey.destination.m_7726_().m_8438_(TICKET,journey.chunk,2,player.m_20148_());SpaceMetrics.journey((journey.leaving?"Space from ":"")+journey.body.name(),System.nanoTime()-journey.started,journey.age,cancelled);}player.getPersistentData().m_128356_("LanternsCooldown",player.m_284548_().m_46467_()+60);SpaceNetwork.atmosphere(player,2,"",0);}
    /**
     * Does nothing without the saved tag. Removing the tag at the end means a second call changes
     * nothing.
     */
    public static void restoreSafety(ServerPlayer player){CompoundTag data=player.getPersistentData();if(!data.m_128441_(SAFETY))return;CompoundTag safety=data.m_128469_(SAFETY);player.m_20331_(safety.m_128471_("Invulnerable"));player.m_20242_(safety.m_128471_("NoGravity"));player.m_20256_(Vec3.f_82478_);player.f_19789_=0;data.m_128473_(SAFETY);}
    /**
     * Empties both maps without releasing tickets or restoring flags; the SAFETY tag in player
     * data is left in place, so restoreSafety still works afterwards.
     */
    public static void clear(){JOURNEYS.clear();ROUTES.clear();}
}
