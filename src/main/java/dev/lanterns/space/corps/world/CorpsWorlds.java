/*
 * Builds and keeps up fixed structures at three reserved sites in the surface dimension, driven by
 * repeated calls to tick. ensure creates a saved record per site and registers its region; after
 * that, each tick a "preparing" site keeps its chunks ticketed, waits for terrain, surveys the
 * whole reserved volume, then places blueprint cells under a shared per-tick block and time
 * budget, and finally spawns role actors and registers the destination. Ready sites are rechecked
 * every 100 ticks for landing clearance, actor posts and recovery, and may be renovated to a newer
 * blueprint. Static maps cache plans, lookups and progress by site id and version until clear
 * empties them; protectedBlock and hazardZone let other code ask whether a position belongs to a
 * site.
 */
package dev.lanterns.space.corps.world;

import dev.lanterns.space.PlanetRegionData;
import dev.lanterns.space.PlanetSurfaceTerrain;
import dev.lanterns.space.SpaceDimensions;
import dev.lanterns.space.SpaceHash;
import dev.lanterns.space.SpaceNetwork;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.UniverseData;
import dev.lanterns.space.alien.AlienActor;
import dev.lanterns.space.alien.AlienContent;
import dev.lanterns.space.alien.AlienSpecies;
import dev.lanterns.space.corps.CorpsConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CorpsWorlds {
    /**
     * The ids are hashes of fixed strings, so they come out the same on every run and match saved
     * records and region entries keyed by id.
     */
    public static final long OA_ID   = SpaceHash.stableId("corps:oa");
    public static final long RELIEF_ID = SpaceHash.stableId("corps:aster_vale");
    public static final long MERIDIAN_ID = SpaceHash.stableId("alien:meridian");
    public static final int  GENERATION_VERSION = 1;
    /**
     * radius is the half-width of the reserved square, so the side is 2·radius+1 (Oa: 65×65
     * columns); height is the number of layers counted up from y 85 (Oa: y 85 to 116); landingZ is
     * the landing's z offset from the region centre; hazard is the half-width of the hazard
     * square.
     */
    private record SiteSpec(long id,String name,int radius,int treeRadius,int height,double landingZ,int hazard){}
    /**
     * The order matters where code takes the first match, as protectedBlock does when reserved
     * squares could overlap.
     */
    private static final List<SiteSpec> SITES=List.of(
            new SiteSpec(OA_ID,"Oa",32,39,32,23.5,40),
            new SiteSpec(RELIEF_ID,"Aster Vale",19,26,17,14.5,27),
            new SiteSpec(MERIDIAN_ID,"Meridian",18,25,12,13.5,26));
    /**
     * Linear search that returns null for an id that is not a site; renovate, landing and
     * protectedBlock call spec(...) without a null check, so they must only get site ids.
     */
    private static SiteSpec spec(long id){
        for(SiteSpec candidate:SITES)if(candidate.id()==id)return candidate;
        return null;
    }
    /**
     * An unknown id gives radius -1 and so false. The long casts keep Math.abs from overflowing on
     * Integer.MIN_VALUE. For Oa, x=32, z=-32 is reserved and x=33 is not.
     */
    public static boolean reservedColumn(long id,int x,int z){
        SiteSpec spec=spec(id);
        int radius=spec==null?-1:spec.radius();
        return radius>=0&&Math.abs((long)x)<=radius&&Math.abs((long)z)<=radius;
    }
    /** Like {@link #reservedColumn}, but using the site's wider tree radius. */
    public static boolean reservedTreeColumn(long id,int x,int z){
        SiteSpec spec=spec(id);
        int radius=spec==null?-1:spec.treeRadius();
        return radius>=0&&Math.abs((long)x)<=radius&&Math.abs((long)z)<=radius;
    }
    /**
     * Persistent-data keys written on every spawned actor; role() requires both to match before
     * treating an entity as a role holder.
     */
    private static final String ROLE_TAG = "LanternsCorpsRole";
    private static final String WORLD_TAG = "LanternsCorpsWorld";

    /**
     * Chunk ticket type keyed by site id; tick and renovate add it around the site centre, and it
     * is removed when generation or renovation finishes.
     */
    private static final TicketType<Long> PREPARE = TicketType.m_9465_(
            "lanternsspace_corps_prepare", Long::compareTo, 80);

    /**
     * For REMOVALS the version field packs two versions as from*100+to, so going from 1 to 2 is
     * stored under 102.
     */
    private record PlanKey(long id,int version){}
    /**
     * Plan lists built once per (site, version) and reused until clear.
     */
    private static final Map<PlanKey,List<Map.Entry<BlockPos,BlockState>>> PLANS=new HashMap<>();
    /**
     * Sets of planned positions used only for version-1 protection.
     */
    private static final Map<PlanKey,Set<BlockPos>> PROTECTED=new HashMap<>();
    /**
     * Ids already handled by ensure in this session; add returns true only the first time, so
     * cursor restarts happen once per session or until clear.
     */
    private static final Set<Long> RESUMED=new HashSet<>();
    /**
     * Position-to-state lookups built from PLANS so cells can be found by relative position.
     */
    private static final Map<PlanKey,Map<BlockPos,BlockState>> EXPECTED=new HashMap<>();
    /**
     * Survey progress per site, held only in memory, so after a restart or clear the survey starts
     * again from zero and rechecks the whole volume.
     */
    private static final Map<Long,Integer> PREFLIGHT=new HashMap<>();
    /**
     * Ordered removal lists per (site, from*100+to).
     */
    private static final Map<PlanKey,List<BlockPos>> REMOVALS=new HashMap<>();
    /** [0] cells held up by occupants, [1] cells left as they were, [2] retry after tick, [3] passes held up by occupants. */
    private static final Map<Long,int[]> PASS=new HashMap<>();
    /**
     * While fewer than this many renovation passes have been held up by occupants, occupied cells
     * count as held up and force another pass; after that they count as left as they were, so the
     * pass can finish.
     */
    static final int RENOVATION_RETRIES=15;
    /**
     * x and z are offsets from the region centre, y is an absolute height, and body is the site id
     * the role belongs to.
     */
    public record Role(String id,String name,String title,long body,int x,int z,
                       VillagerProfession profession,String species,int variant,int y){
        /**
         * The shorter constructor puts the post at y 86, one above the base layer at 85 and the
         * same height as the landing.
         */
        Role(String id,String name,String title,long body,int x,int z,
             VillagerProfession profession,String species,int variant){
            this(id,name,title,body,x,z,profession,species,variant,86);
        }
        /**
         * The UUID comes only from the role id, so a role gets the same entity UUID on every run;
         * recoverActors and nearRole find the actor by it.
         */
        public UUID uuid(){
            return UUID.nameUUIDFromBytes(("lanternsspace:corps:v1:"+id).getBytes(StandardCharsets.UTF_8));
        }
        /**
         * Only Meridian roles count as residents; alien() uses this to make their actors aliens
         * whatever the config says.
         */
        public boolean resident(){return body==MERIDIAN_ID;}
    }
    /**
     * Each role's x, z is its post offset from the site centre; only the scout overrides the
     * default height, standing at y 89.
     */
    private static final List<Role> ROLES=List.of(
            new Role("dispatcher","Veyra Tal","Assignment Dispatcher",OA_ID,-19,-18,VillagerProfession.f_35588_,"velari",1),
            new Role("medic","Ilen Marr","Infirmary Medic",OA_ID,19,-18,VillagerProfession.f_35589_,"lumenid",1),
            new Role("quartermaster","Tor Venn","Requisitions",OA_ID,-19,14,VillagerProfession.f_35586_,"korrun",0),
            new Role("archive","Sera Quill","Archive Keeper",OA_ID,19,14,VillagerProfession.f_35594_,"velari",2),
            new Role("trainer","Rook Hal","Flight and Construct Trainer",OA_ID,-20,-2,VillagerProfession.f_35599_,"ixi",0),
            new Role("guardian","Guardian Aven","Guardians Chamber",OA_ID,0,-24,VillagerProfession.f_35589_,"lumenid",2),
            new Role("prisoner_guard","Sen Marr","Containment Officer",OA_ID,20,-2,VillagerProfession.f_35586_,"ixi",2),
            new Role("grower","Pela Moss","Aster Vale Grower",RELIEF_ID,10,-9,VillagerProfession.f_35590_,"korrun",2),
            new Role("keeper","Ysolde Vane","Waystation Keeper",MERIDIAN_ID,0,-6,VillagerProfession.f_35594_,"velari",0),
            new Role("cargo","Brakka Dunmoor","Cargo Master",MERIDIAN_ID,-12,1,VillagerProfession.f_35595_,"korrun",1),
            new Role("scout","Tikka-Ree","Perch Scout",MERIDIAN_ID,13,-1,VillagerProfession.f_35592_,"ixi",1,89),
            new Role("stargazer","Oru of the Seventh Tide","Stargazer",MERIDIAN_ID,0,-14,VillagerProfession.f_35588_,"lumenid",0)
    );

    public static List<Role> roles(){return ROLES;}
    public static boolean destination(long id){return spec(id)!=null;}
    public static String destinationName(long id){SiteSpec spec=spec(id);return spec==null?"":spec.name();}
    /**
     * Meridian is shown with a longer place name; the other sites use their destination name.
     */
    public static String placeName(long id){return id==MERIDIAN_ID?"Meridian Crossing":destinationName(id);}

    /**
     * Prefers a body already registered in UniverseData. Otherwise builds one whose seed is the
     * world seed XOR the id passed through mix64, with a fixed position and size per site;
     * Meridian has its own position and values, Oa and Aster Vale share the rest of the branch.
     */
    private static UniverseData.Body definition(MinecraftServer server,long id){
        UniverseData.Body existing=UniverseData.get(server.m_129783_()).body(id);
        if(existing!=null)return existing;
        if(id==MERIDIAN_ID)return new UniverseData.Body(id,SpaceHash.mix64(server.m_129783_().m_7328_()^id),
                destinationName(id),UniverseData.Kind.PLANET,0,new Vec3(-2750,168,2150),64,12);
        return new UniverseData.Body(id,SpaceHash.mix64(server.m_129783_().m_7328_()^id),
                destinationName(id),UniverseData.Kind.PLANET,0,
                id==OA_ID?new Vec3(-2400,175,1800):new Vec3(-3100,160,2500),id==OA_ID?94:72,0);
    }

    /**
     * Does nothing until the surface dimension exists. A site without a record gets one: if a
     * region with its id already exists, the site is marked blocked and never edited; otherwise
     * the region is registered and the newest readable blueprint is chosen. The record is stored
     * either way, so this choice is made only once per site.
     */
    public static void ensure(MinecraftServer server){
        ServerLevel level=server.m_129880_(SpaceDimensions.SURFACE);
        if(level==null)return;
        CorpsWorldData data=CorpsWorldData.get(server);
        PlanetRegionData regions=PlanetRegionData.get(level);
        for(SiteSpec spec:SITES){
            long id=spec.id();
            // True only the first time this id is seen in the session, so the restarts below do
            // not repeat each tick.
            boolean firstThisSession=RESUMED.add(id);
            CorpsWorldData.Site site=data.sites.get(id);
            if(site==null){
                site=new CorpsWorldData.Site(id);
                if(regions.get(id)!=null){
                    site.status="blocked";site.problem="Existing region has no Corps reservation record; preserved without edits.";
                } else {
                    regions.register(level,definition(server,id));site.blueprint=latest(server,id);
                }
                data.sites.put(id,site);data.m_77762_();
            } else if(firstThisSession&&site.renovating){
                // Restart an unfinished renovation from its first cell.
                site.cursor=0;data.m_77762_();
            } else if(firstThisSession&&site.status.equals("preparing")&&site.cursor!=0){
                // Restart an unfinished generation from its first cell.
                site.cursor=0;data.m_77762_();
            }
        }
    }

    /**
     * Returns the newest blueprint version, building and caching its plan first when it is above
     * 1. If that version is not readable the result is 1; for example, latest 3 that is unreadable
     * gives 1.
     */
    private static int latest(MinecraftServer server,long id){
        int version=CorpsBlueprint.latest(id);
        if(version>1)plan(server,id,version);
        // Fall back to version 1 when the newer blueprint cannot be read.
        return CorpsBlueprint.readable(id)?version:1;
    }

    /**
     * CorpsBlueprint.create runs at most once per (id, version) until clear; every caller shares
     * the same list.
     */
    private static List<Map.Entry<BlockPos,BlockState>> plan(MinecraftServer server,long id,int version){
        return PLANS.computeIfAbsent(new PlanKey(id,version),key->CorpsBlueprint.create(server,key.id(),key.version()));
    }
    /**
     * If the plan lists a position twice, the later entry wins in this map; the map is read-only.
     */
    private static Map<BlockPos,BlockState> expected(MinecraftServer server,long id,int version){
        return EXPECTED.computeIfAbsent(new PlanKey(id,version),key->{
            Map<BlockPos,BlockState> map=new HashMap<>();
            for(Map.Entry<BlockPos,BlockState> entry:plan(server,key.id(),key.version()))map.put(entry.getKey(),entry.getValue());
            return Collections.unmodifiableMap(map);
        });
    }

    /** Cells of the old plan to clear before building the new one, ordered from the top down. */
    private static List<BlockPos> removals(MinecraftServer server,long id,int from,int to){
        return REMOVALS.computeIfAbsent(new PlanKey(id,from*100+to),key->{
            Map<BlockPos,BlockState> next=expected(server,id,to);
            List<BlockPos> out=new ArrayList<>();
            for(Map.Entry<BlockPos,BlockState> cell:plan(server,id,from)){
                BlockState was=cell.getValue();BlockState will=next.get(cell.getKey());
                if(will==null||!(was.m_60795_()||will.m_60713_(was.m_60734_())||solid(was)))out.add(cell.getKey());
            }
            // Sorted by y descending, then z, then x, so higher blocks go before the blocks under
            // them.
            out.sort(Comparator.<BlockPos>comparingInt(p->-p.m_123342_())
                    .thenComparingInt(Vec3i::m_123343_).thenComparingInt(Vec3i::m_123341_));
            return List.copyOf(out);
        });
    }
    private static void place(ServerLevel level,BlockPos pos,BlockState state){
        // Stairs, fences and walls take their connections from the neighbouring blocks.
        if(state.m_60734_()instanceof StairBlock||state.m_60734_()instanceof CrossCollisionBlock||state.m_60734_()instanceof WallBlock)state=Block.m_49931_(state,level,pos);
        level.m_7731_(pos,state,3);
    }
    /**
     * Per call, all sites share a 3 ms wall-clock deadline, 128 placements and 512 survey cells;
     * renovation spends from the same placement budget.
     */
    public static void tick(MinecraftServer server){
        ServerLevel level=server.m_129880_(SpaceDimensions.SURFACE);
        if(level==null)return;
        CorpsWorldData data=CorpsWorldData.get(server);
        // Recreates missing site records, for example after the saved data was emptied.
        if(data.sites.size()<SITES.size())ensure(server);
        long deadline=System.nanoTime()+3_000_000L;int budget=128,surveyBudget=512;
        for(CorpsWorldData.Site site:data.sites.values()){
            PlanetRegionData.Region region=PlanetRegionData.get(level).get(site.id);if(region==null)continue;
            // Because && binds tighter than ||, this is true for status "landing_blocked", or for
            // a blocked site whose problem starts with the landing message and whose body is still
            // registered.
            boolean landingBlocked=site.status.equals("landing_blocked")
                    ||site.status.equals("blocked")&&site.problem.startsWith("Saved landing has lost its clearance;")
                    &&UniverseData.get(server.m_129783_()).body(site.id)!=null;
            if(landingBlocked){
                Vec3 arrival=landing(server,site.id);
                // Checked every 100 ticks: once the landing chunk is loaded and the landing is
                // clear again, the site goes back to ready.
                if(server.m_129921_()%100==0&&arrival!=null&&level.m_46805_(BlockPos.m_274446_(arrival))&&landingClear(level,site.id)){
                    site.status="ready";site.problem="";data.m_77762_();
                }
                continue;
            }
            if(site.status.equals("ready")){
                // Renovation runs only while the saved blueprint is older than the latest; once
                // started it goes on even if the config option is turned off.
                if(site.blueprint<latest(server,site.id)&&(site.renovating||CorpsConfig.RENOVATE_SITES.get()))budget-=renovate(level,data,site,region,deadline,budget);
                if(server.m_129921_()%100==0){
                    Vec3 landing=landing(server,site.id);
                    if(landing!=null&&level.m_46805_(BlockPos.m_274446_(landing))&&!landingClear(level,site.id)){
                        // An obstructed landing is left as it is and marked for repair.
                        site.status="landing_blocked";site.problem="Saved landing has lost its clearance; preserved for repair instead of overwriting blocks.";
                        data.m_77762_();continue;
                    }
                    // Every 100 ticks, ready sites put actors back at their posts and reapply
                    // recovery, so both retry until their chunks are loaded.
                    recoverActors(level,site.id,false);
                    applyRecovery(level,site);
                }
                continue;
            }
            // Any other status, such as blocked, is left alone.
            if(!site.status.equals("preparing"))continue;
            // Keep the site's chunks loaded while it is being prepared.
            ChunkPos center=new ChunkPos(region.x()>>4,region.z()>>4);
            level.m_7726_().m_8387_(PREPARE,center,2,site.id);
            // Wait for the surrounding terrain before touching any structure cell.
            if(server.m_129921_()%20==0)PlanetSurfaceTerrain.prepare(level,definition(server,site.id));
            // No survey or placement happens until the terrain around the centre reports ready
            // within radius 2.
            if(!PlanetSurfaceTerrain.ready(level,region,region.x(),region.z(),2))continue;
            List<Map.Entry<BlockPos,BlockState>> plan=plan(server,site.id,site.blueprint);
            SiteSpec spec=spec(site.id);if(spec==null)continue;int radius=spec.radius();int side=radius*2+1;
            // Number of cells in the reserved volume: side²·height, for Oa 65·65·32 = 135200.
            int correlationLimit=side*side*spec.height();
            // Survey the whole reserved volume before any block is placed.
            int scanned=PREFLIGHT.getOrDefault(site.id,0);
            while(scanned<correlationLimit&&surveyBudget>0&&System.nanoTime()<deadline){
                // The index walks x fastest, then z, then layer: y = 85 + index/side², x =
                // index%side − radius, z = (index/side)%side − radius. For Oa, index 4290 gives y
                // 86, x −32, z −31.
                int index=scanned;
                int y=85+index/(side*side);
                BlockPos relative=new BlockPos(index%side-radius,y,index/side%side-radius);
                BlockPos pos=relative.m_7918_(region.x(),0,region.z());BlockState actual=level.m_8055_(pos);
                BlockState intended=expected(server,site.id,site.blueprint).get(relative);
                boolean own=intended!=null&&ownBlock(site,actual,intended);
                // Any cell that is neither replaceable nor already the planned block blocks the
                // site for good; since placement starts only after the whole survey, nothing has
                // been placed yet.
                if(!replaceableDuringGeneration(actual)&&!own){
                    site.status="blocked";site.problem="Reservation survey found an existing block at "+pos.m_123344_()+"; no new structure blocks were placed.";data.m_77762_();break;
                }
                scanned++;surveyBudget--;
            }
            // Saves progress so the survey resumes here next tick, within its budget of 512 cells.
            PREFLIGHT.put(site.id,scanned);
            if(site.status.equals("preparing")&&scanned>=correlationLimit){
                // Cells that already hold the planned block advance the cursor without using
                // budget.
                while(site.cursor<plan.size()&&budget>0&&System.nanoTime()<deadline){
                    Map.Entry<BlockPos,BlockState> cell=plan.get(site.cursor);
                    BlockPos pos=cell.getKey().m_7918_(region.x(),0,region.z());
                    BlockState old=level.m_8055_(pos);
                    if(ownBlock(site,old,cell.getValue())){site.cursor++;data.m_77762_();continue;}
                    // Something that appeared after the survey stops generation here; blocks
                    // already placed stay as they are.
                    if(!replaceableDuringGeneration(old)){
                        site.status="blocked";site.problem="Reservation obstructed at "+pos.m_123344_()+"; existing block preserved.";data.m_77762_();
                        break;
                    }
                    place(level,pos,cell.getValue());budget--;site.cursor++;data.m_77762_();
                }
                if(site.status.equals("preparing")&&site.cursor==plan.size()){
                    // After the last cell, the landing must have a supporting block below and air
                    // at feet and head, or the destination is not offered.
                    if(!landingClear(level,site.id)){site.status="blocked";site.problem="Landing clearance failed after generation; destination withheld.";data.m_77762_();continue;}
                    // If any actor cannot be settled, the site stays preparing with its cursor at
                    // the end, so the next tick repeats only these completion steps.
                    if(!recoverActors(level,site.id,true))continue;
                    // Fill the Meridian cargo barrels once the structure is complete.
                    if(site.id==MERIDIAN_ID)stockCargo(level,site.id);
                    site.status="ready";data.m_77762_();
                    // The destination is registered only after the status is ready, then the
                    // ticket is released and every online player is synced so they see it.
                    UniverseData.get(server.m_129783_()).registerDestination(definition(server,site.id));
                    level.m_7726_().m_8438_(PREPARE,center,2,site.id);
                    for(ServerPlayer player:server.m_6846_().m_11314_())SpaceNetwork.sync(player);
                }
            }
        }
    }

    /**
     * Moves a ready site from its saved blueprint to the latest one, leaving occupied, altered or
     * foreign cells as they are.
     */
    private static int renovate(ServerLevel level,CorpsWorldData data,CorpsWorldData.Site site,
                                PlanetRegionData.Region region,long deadline,int budget){
        // Returns how many blocks it changed, which tick subtracts from the shared budget. The
        // cursor walks the removal list first and then the new plan; with 40 removals and 1000
        // build cells, total is 1040 and cursor 45 means build entry 5.
        MinecraftServer server=level.m_7654_();
        int from=site.blueprint,to=latest(server,site.id);
        ChunkPos center=new ChunkPos(region.x()>>4,region.z()>>4);
        level.m_7726_().m_8387_(PREPARE,center,2,site.id);
        if(!PlanetSurfaceTerrain.ready(level,region,region.x(),region.z(),2))return 0;
        // pass holds counters for this renovation; wait stays true until RENOVATION_RETRIES passes
        // have been held up.
        int[] pass=PASS.computeIfAbsent(site.id,ignored->new int[4]);boolean wait=pass[3]<RENOVATION_RETRIES;
        // The first call marks the site renovating, restarts the cursor and tells nearby players.
        if(!site.renovating){
            site.renovating=true;site.cursor=0;data.m_77762_();
            announce(level,site.id,"The Corps are raising the new "+destinationName(site.id)+".");
        }
        // Pause before retrying a pass that was held up by occupants.
        if(server.m_129921_()<pass[2])return 0;
        Map<BlockPos,BlockState> old=expected(server,site.id,from),next=expected(server,site.id,to);
        List<BlockPos> removal=removals(server,site.id,from,to);List<Map.Entry<BlockPos,BlockState>> build=plan(server,site.id,to);
        int radius=spec(site.id).radius();int total=removal.size()+build.size();int used=0;
        while(site.cursor<total&&used<budget&&System.nanoTime()<deadline){
            int index=site.cursor;
            if(index<removal.size()){
                BlockPos relative=removal.get(index),pos=relative.m_7918_(region.x(),0,region.z());BlockState actual=level.m_8055_(pos);
                // Cells that are already air need nothing and are not counted.
                if(!actual.m_60795_()){
                    // Clears a cell only if it still holds the old plan's block, is not in use,
                    // has no fixture on it and nothing leans on it; when the new plan also uses
                    // the cell, no foreign non-plant block may touch it either. Anything else is
                    // counted as left.
                    if(actual.m_60713_(old.get(relative).m_60734_())&&untouched(level,pos)&&!fixture(level,pos)&&!leaning(level,pos,relative,old,next,radius)&&(!next.containsKey(relative)||!beside(level,pos,relative,old,next,radius))){
                        // A living occupant holds up the cell: it forces another pass while
                        // retries remain, and is counted as left afterwards.
                        if(creature(level,pos,false))pass[wait?0:1]++;
                        else{
                            // Also clear a loose cover block on top that neither plan owns.
                            if(level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_50125_)&&!old.containsKey(relative.m_7494_())&&!next.containsKey(relative.m_7494_()))level.m_7731_(pos.m_7494_(),Blocks.f_50016_.m_49966_(),50);
                            level.m_7731_(pos,Blocks.f_50016_.m_49966_(),50);used++;
                        }
                    } else pass[1]++;
                }
            } else {
                Map.Entry<BlockPos,BlockState> entry=build.get(index-removal.size());BlockPos relative=entry.getKey(),pos=relative.m_7918_(region.x(),0,region.z());
                BlockState actual=level.m_8055_(pos),intended=entry.getValue();
                if(!ownBlock(site,actual,intended)){
                    BlockState was=old.get(relative);
                    // If the old plan had a block here and it is still there, it is replaced when
                    // not in use and nothing leans on it. Otherwise the cell must hold a
                    // replaceable block, the old plan must not have had a solid block there, the
                    // new block must not be a crop, and no foreign non-plant block may touch the
                    // cell.
                    boolean overwrite=was!=null&&!was.m_60795_()&&actual.m_60713_(was.m_60734_())?untouched(level,pos)&&!leaning(level,pos,relative,old,next,radius):replaceableDuringGeneration(actual)&&(was==null||was.m_60795_()||!solid(was))&&!(intended.m_60734_()instanceof CropBlock)&&!beside(level,pos,relative,old,next,radius);
                    // Fixtures on the cell and fluids that could run into open neighbours also
                    // keep the cell as it is.
                    if(overwrite&&!fixture(level,pos)&&!spills(level,pos,relative,intended,next)){
                        // A living occupant holds up placement only for intended states that pass
                        // this shape check; other states are placed even with someone in the cell.
                        if(!intended.m_60812_(level,pos).m_83281_()&&creature(level,pos,true))pass[wait?0:1]++;
                        else{place(level,pos,intended);used++;}
                    } else pass[1]++;
                }
            }
            // The cursor moves on for every cell, whether it was changed, skipped or left, so one
            // pass visits each cell once.
            site.cursor++;data.m_77762_();
        }
        // Budget or time ran out; the pass resumes from the cursor next tick.
        if(site.cursor<total)return used;
        // Occupants held up some cells: run the whole pass again after a short pause.
        if(pass[0]>0){
            // Held-up cells restart the whole pass after 40 ticks; pass[3] counts these restarts
            // against RENOVATION_RETRIES.
            site.cursor=0;pass[0]=0;pass[1]=0;pass[2]=server.m_129921_()+40;pass[3]++;data.m_77762_();return used;
        }
        // Only a finished pass with nothing held up adopts the new blueprint, reports how many
        // cells were left, drops the counters, releases the ticket and puts actors back.
        site.blueprint=to;site.renovating=false;site.cursor=0;
        site.problem=pass[1]>0?"Renovated; "+pass[1]+" existing cells were left as they were.":"";PASS.remove(site.id);
        level.m_7726_().m_8438_(PREPARE,center,2,site.id);
        data.m_77762_();recoverActors(level,site.id,false);
        announce(level,site.id,destinationName(site.id)+" has been rebuilt.");
        return used;
    }
    /**
     * Returns false for a cell in use: any bed, a container with contents, or a lectern holding a
     * book. Everything else counts as untouched.
     */
    private static boolean untouched(ServerLevel level,BlockPos pos){
        // Beds, filled containers and lecterns holding a book count as in use.
        if(level.m_8055_(pos).m_60734_()instanceof BedBlock)return false;
        BlockEntity entity=level.m_7702_(pos);if(entity instanceof Container container&&!container.m_7983_())return false;
        return!(entity instanceof LecternBlockEntity lectern)||!lectern.m_59567_();
    }
    /**
     * Tested against an empty block getter at the origin, so the answer depends on the state alone
     * and not on its surroundings.
     */
    private static boolean solid(BlockState state){return state.m_60838_(EmptyBlockGetter.INSTANCE,BlockPos.f_121853_);}
    /**
     * Item drops and experience orbs never count as being at a cell.
     */
    private static boolean thing(Entity entity){
        return entity.m_6084_()&&!entity.m_5833_()&&!(entity instanceof ItemEntity)&&!(entity instanceof ExperienceOrb);
    }

    /** True when a non-living entity, or an armor stand, touches the block, such as an item frame. */
    private static boolean fixture(ServerLevel level,BlockPos pos){
        // The cell box is grown by 0.1 so entities that only touch a face are caught.
        return!level.m_6249_(null,new AABB(pos).m_82400_(0.1),entity->thing(entity)
                &&(!(entity instanceof LivingEntity)||entity instanceof ArmorStand)).isEmpty();
    }

    /**
     * Living entities other than armor stands. With occupy true the plain cell box is used;
     * otherwise it is changed by 0.1 in y before the search.
     */
    private static boolean creature(ServerLevel level,BlockPos pos,boolean occupy){
        AABB box=new AABB(pos);if(!occupy)box=box.m_82363_(0,0.1,0);
        return!level.m_6249_(null,box,entity->thing(entity)
                &&entity instanceof LivingEntity&&!(entity instanceof ArmorStand)).isEmpty();
    }

    /**
     * True for a non-air, non-replaceable block inside the reserved square at or above y 85 whose
     * type matches neither the old plan nor the new plan at that cell; outside the square or below
     * 85 nothing counts as foreign.
     */
    private static boolean foreign(BlockState state,BlockPos relative,Map<BlockPos,BlockState>old,
                                   Map<BlockPos,BlockState>next,int radius){
        if(state.m_60795_()||replaceableDuringGeneration(state)||relative.m_123342_()<85||Math.abs(relative.m_123341_())>radius||Math.abs(relative.m_123343_())>radius)return false;
        BlockState was=old.get(relative),will=next.get(relative);
        return(was==null||!state.m_60713_(was.m_60734_()))&&(will==null||!state.m_60713_(will.m_60734_()));
    }
    private static boolean plant(BlockState state){return state.m_60819_().m_76178_()&&state.m_247087_()||state.m_204336_(BlockTags.f_13041_)||state.m_204336_(BlockTags.f_13104_);}

    /** True when a foreign neighbour depends on this cell, or a base cell lacks solid ground below. */
    private static boolean leaning(ServerLevel level,BlockPos pos,BlockPos relative,
                                   Map<BlockPos,BlockState>old,Map<BlockPos,BlockState>next,int radius){
        for(Direction direction:Direction.values()){
            BlockPos neighbour=pos.m_121945_(direction);BlockState state=level.m_8055_(neighbour);
            if(direction==Direction.DOWN&&relative.m_123342_()==85){
                if(!state.m_60838_(level,neighbour))return true;
            }else if(foreign(state,relative.m_121945_(direction),old,next,radius)){
                if(!state.m_60819_().m_76178_())return true;
                if(direction==Direction.UP&&state.m_60734_()instanceof FallingBlock)return true;
                // Plants beside or below may stay; anything else that isn't solid depends on this cell.
                if(!state.m_60838_(level,neighbour)&&(direction==Direction.UP||!plant(state)))return true;
            }
        }
        return false;
    }

    /** True when a planned fluid could flow into an open neighbour the new plan doesn't fill with fluid. */
    private static boolean spills(ServerLevel level,BlockPos pos,BlockPos relative,
                                  BlockState intended,Map<BlockPos,BlockState>next){
        if(intended.m_60819_().m_76178_())return false;
        for(Direction direction:Direction.values())if(direction!=Direction.UP){
            BlockPos neighbour=pos.m_121945_(direction);BlockState state=level.m_8055_(neighbour);
            BlockState design=next.get(relative.m_121945_(direction));
            if(!state.m_280555_()&&!(state.m_60734_()instanceof LiquidBlockContainer)&&state.m_60819_().m_76178_()
                    &&(design==null||design.m_60819_().m_76178_()))return true;
        }
        return false;
    }
    /** True when a neighbour is a foreign block that isn't a plant. */
    private static boolean beside(ServerLevel level,BlockPos pos,BlockPos relative,
                                  Map<BlockPos,BlockState>old,Map<BlockPos,BlockState>next,int radius){
        for(Direction direction:Direction.values()){
            BlockState state=level.m_8055_(pos.m_121945_(direction));
            if(foreign(state,relative.m_121945_(direction),old,next,radius)&&!plant(state))return true;
        }
        return false;
    }

    /**
     * Sends the message to players within 96 blocks of the region centre along x and z; nothing is
     * sent if the region is missing.
     */
    private static void announce(ServerLevel level,long id,String message){
        PlanetRegionData.Region region=PlanetRegionData.get(level).get(id);if(region==null)return;
        for(ServerPlayer player:level.m_6907_())if(Math.abs(player.m_20185_()-region.x())<96&&Math.abs(player.m_20189_()-region.z())<96)SpaceTravel.message(player,message);
    }

    /**
     * Air or one of three listed block types; only these may be built over during generation, and
     * they never count as foreign.
     */
    private static boolean replaceableDuringGeneration(BlockState state){
        return state.m_60795_()||state.m_60713_(Blocks.f_50034_)||state.m_60713_(Blocks.f_50359_)||state.m_60713_(Blocks.f_50125_);
    }
    /** Once a site is recovering, the recovered replacement also counts as the planned block. */
    private static boolean ownBlock(CorpsWorldData.Site site,BlockState actual,BlockState intended){
        return actual.m_60713_(intended.m_60734_())||site.recovering&&intended.m_60713_(Blocks.f_50148_)&&actual.m_60713_(Blocks.f_50205_);
    }

    /**
     * Only Oa and Aster Vale are required; Meridian's status does not count.
     */
    public static boolean ready(MinecraftServer server){return ready(server,OA_ID)&&ready(server,RELIEF_ID);}
    public static boolean ready(MinecraftServer server,long id){
        CorpsWorldData.Site site=CorpsWorldData.get(server).sites.get(id);
        // A site is ready only when its record says so and its body is registered in UniverseData.
        return destination(id)&&site!=null&&site.status.equals("ready")&&UniverseData.get(server.m_129783_()).body(id)!=null;
    }
    /**
     * Returns 0 for a site without a record.
     */
    public static int architecture(MinecraftServer server,long id){CorpsWorldData.Site site=CorpsWorldData.get(server).sites.get(id);return site==null?0:site.blueprint;}
    public static int blueprintCells(MinecraftServer server,long id,int version){return plan(server,id,version).size();}
    public static boolean renovating(MinecraftServer server,long id){CorpsWorldData.Site site=CorpsWorldData.get(server).sites.get(id);return site!=null&&site.renovating;}
    /**
     * One entry per record joined by "; ", showing the cursor when there is no problem and the
     * problem text otherwise; with no records it reads "Preparing destinations".
     */
    public static String status(MinecraftServer server){
        return CorpsWorldData.get(server).sites.values().stream()
                .map(site->destinationName(site.id)+": "+site.status+(site.problem.isEmpty()?" ("+site.cursor+" blocks)":" - "+site.problem))
                .reduce((a,b)->a+"; "+b).orElse("Preparing destinations");
    }

    public static boolean atOa(ServerPlayer player){return at(player,OA_ID);}
    public static boolean atRelief(ServerPlayer player){return at(player,RELIEF_ID);}
    public static boolean atSite(ServerPlayer player,long id){return destination(id)&&at(player,id);}
    /**
     * The player must be in the surface dimension, strictly within half the region width of its
     * centre on both x and z, and carry a "LanternsBody" tag equal to the id; being inside the
     * square alone is not enough.
     */
    private static boolean at(ServerPlayer player,long id){
        if(!player.m_9236_().m_46472_().equals(SpaceDimensions.SURFACE))return false;
        PlanetRegionData.Region region=PlanetRegionData.get(player.m_284548_()).get(id);
        return region!=null&&Math.abs(player.m_20185_()-region.x())<region.width()/2.0
                &&Math.abs(player.m_20189_()-region.z())<region.width()/2.0&&player.getPersistentData().m_128454_("LanternsBody")==id;
    }
    /**
     * Centre of the region in x (+0.5), at y 86, offset by landingZ in z; for Oa that is region z
     * + 23.5.
     */
    public static Vec3 landing(MinecraftServer server,long id){
        ServerLevel level=server.m_129880_(SpaceDimensions.SURFACE);if(level==null||!destination(id))return null;
        PlanetRegionData.Region region=PlanetRegionData.get(level).get(id);
        return region==null?null:new Vec3(region.x()+0.5,86,region.z()+spec(id).landingZ());
    }
    /**
     * Clear means the block below passes the support check and the feet and head cells are air.
     */
    private static boolean landingClear(ServerLevel level,long id){
        Vec3 landing=landing(level.m_7654_(),id);if(landing==null)return false;
        BlockPos pos=BlockPos.m_274446_(landing);
        return level.m_8055_(pos.m_7495_()).m_60804_(level,pos.m_7495_())&&level.m_8055_(pos).m_60795_()&&level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * Returns the role id only when the tag, the entity UUID and the world tag all match one role;
     * a copy with the tag but another UUID gets "".
     */
    public static String role(Entity entity){
        String role=entity.getPersistentData().m_128461_(ROLE_TAG);
        return ROLES.stream().anyMatch(candidate->candidate.id.equals(role)
                &&candidate.uuid().equals(entity.m_20148_())
                &&entity.getPersistentData().m_128454_(WORLD_TAG)==candidate.body)?role:"";
    }
    /**
     * Absolute post of a role: region centre plus the role offset, at the role's y; null for an
     * unknown id, a missing level or a missing region.
     */
    public static BlockPos rolePosition(MinecraftServer server,String id){
        Role role=ROLES.stream().filter(candidate->candidate.id.equals(id)).findFirst().orElse(null);
        ServerLevel level=server.m_129880_(SpaceDimensions.SURFACE);if(role==null||level==null)return null;
        PlanetRegionData.Region region=PlanetRegionData.get(level).get(role.body);
        return region==null?null:new BlockPos(region.x()+role.x,role.y,region.z()+role.z);
    }
    /** True when the player can see the live holder of the role within the radius, which is at most 16. */
    public static boolean nearRole(ServerPlayer player,String id,double radius){
        Role role=ROLES.stream().filter(candidate->candidate.id.equals(id)).findFirst().orElse(null);
        // Rejects NaN, infinite, zero, negative and over-16 radii, and players not at the role's
        // site.
        if(role==null||!at(player,role.body)||!Double.isFinite(radius)||radius<=0||radius>16)return false;
        // Looks the actor up by its fixed UUID in the player's level; distance is compared squared
        // against radius².
        Entity entity=player.m_284548_().m_8791_(role.uuid());
        return entity!=null&&entity.m_6084_()&&role(entity).equals(id)
                &&entity.m_20280_(player)<=radius*radius&&player.m_142582_(entity);
    }

    /**
     * Fills only barrels that are loaded, present and empty, so stock already there or taken out
     * is never refilled over. Each stack is copied into consecutive slots from 0.
     */
    private static void stockCargo(ServerLevel level,long id){
        PlanetRegionData.Region region=PlanetRegionData.get(level).get(id);if(region==null)return;
        List<CorpsBlueprint.Cargo> manifest=CorpsBlueprint.MERIDIAN_CARGO;
        for(int entry=0;entry<manifest.size();entry++){
            CorpsBlueprint.Cargo cargo=manifest.get(entry);BlockPos pos=cargo.pos().m_7918_(region.x(),0,region.z());
            if(!level.m_46805_(pos)||!(level.m_7702_(pos)instanceof BarrelBlockEntity barrel)||!barrel.m_7983_())continue;
            int slot=0;for(ItemStack stack:cargo.contents())barrel.m_6836_(slot++,stack.m_41777_());barrel.m_6596_();
        }
    }
    public static List<BlockPos> meridianCargo(){return CorpsBlueprint.MERIDIAN_CARGO.stream().map(CorpsBlueprint.Cargo::pos).toList();}

    /**
     * Needs a non-empty species, and then Meridian residents are always aliens while other roles
     * follow the config option.
     */
    public static boolean alien(Role role){return!role.species.isEmpty()&&(role.resident()||CorpsConfig.ALIEN_STAFF.get());}
    /**
     * Gives the actor the role's fixed UUID and tags, a "name · title" label, and a yaw from the
     * post offset: negative x gives -90, positive gives 90, zero gives 0. Returns null if the
     * entity cannot be created or added.
     */
    private static AlienActor spawnAlien(ServerLevel level,Role role,BlockPos home){
        AlienActor actor=AlienContent.ALIEN.get().m_20615_(level);if(actor==null)return null;
        actor.m_20084_(role.uuid());actor.getPersistentData().m_128359_(ROLE_TAG,role.id);
        actor.getPersistentData().m_128356_(WORLD_TAG,role.body);actor.setAppearance(AlienSpecies.byId(role.species),role.variant);
        actor.m_6593_(Component.m_237113_(role.name+" \u00b7 "+role.title));actor.m_20340_(true);
        actor.m_20331_(true);actor.m_21530_();actor.m_20225_(true);
        float yaw=role.x<0?-90f:role.x>0?90f:0f;actor.m_7678_(home.m_123341_()+.5,home.m_123342_(),home.m_123343_()+.5,yaw,0);
        actor.m_5616_(yaw);actor.m_5618_(yaw);
        return level.m_7967_(actor)?actor:null;
    }

    /**
     * For each role of this site, checks that the home chunk is loaded and passes the ticking
     * check, finds the actor by UUID, replaces it when its kind no longer matches alien(), spawns
     * it if missing, then dismounts it, returns it to its post and stops its motion. The result is
     * false if any role could not be settled.
     */
    private static boolean recoverActors(ServerLevel level,long body,boolean requireAll){
        boolean ready=true;
        for(Role role:ROLES){
            if(role.body!=body)continue;
            BlockPos home=rolePosition(level.m_7654_(),role.id);
            if(home==null||!level.m_46805_(home)||!level.m_143319_(new ChunkPos(home).m_45588_())){ready=false;continue;}
            Entity existing=level.m_8791_(role.uuid());
            boolean alien=alien(role);
            // For example, turning the alien-staff option off makes an Oa alien actor be discarded
            // here and replaced by a villager.
            if(existing!=null&&role(existing).equals(role.id)&&alien!=(existing instanceof AlienActor)){
                existing.m_146870_();existing=null;
            }
            if(existing==null){
                // A new body needs two free cells at its post.
                if(!level.m_8055_(home).m_60795_()||!level.m_8055_(home.m_7494_()).m_60795_()){
                    ready=false;continue;
                }
                if(alien){
                    AlienActor actor=spawnAlien(level,role,home);
                    if(actor==null){ready=false;continue;}
                    existing=actor;
                }
            }
            if(existing==null){
                Villager actor=EntityType.f_20492_.m_20615_(level);
                if(actor==null){ready=false;continue;}
                actor.m_20084_(role.uuid());actor.getPersistentData().m_128359_(ROLE_TAG,role.id);
                actor.getPersistentData().m_128356_(WORLD_TAG,role.body);
                actor.m_34375_(actor.m_7141_().m_35567_(VillagerType.f_35821_).m_35565_(role.profession).m_35561_(2));
                actor.m_6593_(Component.m_237113_(role.name+" \u00b7 "+role.title));
                actor.m_20340_(true);actor.m_21557_(true);actor.m_20242_(true);actor.m_20331_(true);
                actor.m_21530_();actor.m_20225_(true);
                // Stand at the centre of the home cell.
                actor.m_7678_(home.m_123341_()+.5,home.m_123342_(),home.m_123343_()+.5,
                        role.x<0?-90f:role.x>0?90f:0f,0f);
                if(!level.m_7967_(actor)){ready=false;continue;}
                existing=actor;
            }
            // An entity that has the role's UUID but fails role() blocks the role; it is not
            // removed or replaced.
            if(!role(existing).equals(role.id)){ready=false;continue;}
            if(existing.m_20159_())existing.m_8127_();
            // Bring the actor back when it has moved away from its post.
            if(existing.m_20182_().m_82557_(Vec3.m_82539_(home))>1)existing.m_7678_(home.m_123341_()+.5,home.m_123342_(),home.m_123343_()+.5,existing.m_146908_(),0);
            existing.m_20256_(Vec3.f_82478_);
        }
        return ready;
    }

    public static boolean protectedBlock(ServerLevel level,BlockPos pos){return protectedBlock(level,pos,null);}
    /**
     * @param holding the state to judge instead of the block currently at the position, or null
     */
    public static boolean protectedBlock(ServerLevel level,BlockPos pos,BlockState holding){
        if(!level.m_46472_().equals(SpaceDimensions.SURFACE))return false;
        PlanetRegionData.Region site=null;PlanetRegionData regions=PlanetRegionData.get(level);
        for(SiteSpec spec:SITES){
            PlanetRegionData.Region candidate=regions.get(spec.id());
            if(candidate!=null&&Math.abs((long)pos.m_123341_()-candidate.x())<=spec.radius()&&Math.abs((long)pos.m_123343_()-candidate.z())<=spec.radius()){site=candidate;break;}
        }
        if(site==null)return false;
        BlockPos local=pos.m_7918_(-site.x(),0,-site.z());
        CorpsWorldData.Site claim=CorpsWorldData.get(level.m_7654_()).sites.get(site.id());
        // While a site is being prepared, its whole reserved volume is protected.
        if(claim!=null&&claim.status.equals("preparing")&&reservedColumn(site.id(),local.m_123341_(),local.m_123343_())&&local.m_123342_()>=85&&local.m_123342_()<=84+spec(site.id()).height())return true;
        // This patch of Aster Vale stays open to players.
        if(site.id()==RELIEF_ID&&local.m_123342_()==86&&local.m_123341_()>=-15&&local.m_123341_()<=-5&&local.m_123341_()!=-10&&local.m_123343_()>=-13&&local.m_123343_()<=2)return false;
        // The cells around each role's post are protected.
        for(Role role:ROLES)if(role.body==site.id()&&Math.abs(local.m_123341_()-role.x)<=1&&Math.abs(local.m_123343_()-role.z)<=1&&local.m_123342_()>=role.y-1&&local.m_123342_()<=role.y+2)return true;
        // Keep the landing point clear.
        Vec3 landing=landing(level.m_7654_(),site.id());
        // With the landing at x+0.5, |dx|<2 covers four columns, from region x−1 to x+2, and
        // likewise four rows in z, from y 85 to 88.
        if(landing!=null&&Math.abs(pos.m_123341_()-landing.f_82479_)<2&&Math.abs(pos.m_123343_()-landing.f_82481_)<2&&pos.m_123342_()>=85&&pos.m_123342_()<=88)return true;
        // Sites without a record are judged by version 1.
        int version=claim==null?1:claim.blueprint;
        BlockState state=holding==null?level.m_8055_(pos):holding;
        if(version<2){
            // Version 1 protects every planned cell, air included.
            if(PROTECTED.computeIfAbsent(new PlanKey(site.id(),version),key->{
                Set<BlockPos> set=new HashSet<>();for(Map.Entry<BlockPos,BlockState>cell:plan(level.m_7654_(),key.id(),key.version()))set.add(cell.getKey());return Collections.unmodifiableSet(set);
            }).contains(local))return true;
        } else if(holds(claim,state,expected(level.m_7654_(),site.id(),version).get(local)))return true;
        // During renovation, cells matching the target plan are protected as well.
        return claim!=null&&claim.renovating&&holds(claim,state,expected(level.m_7654_(),site.id(),latest(level.m_7654_(),site.id())).get(local));
    }
    /**
     * Positions the plan does not cover are never held.
     */
    private static boolean holds(CorpsWorldData.Site claim,BlockState state,BlockState design){
        if(design==null)return false;
        if(ownBlock(claim,state,design))return true;
        // Some planned cells accept a stand-in: any flower pot for a flower pot, and air where a fluid was planned.
        return design.m_60713_(Blocks.f_50093_)&&state.m_60713_(Blocks.f_50493_)||
                design.m_60734_()instanceof FlowerPotBlock&&state.m_60734_()instanceof FlowerPotBlock||
                !design.m_60819_().m_76178_()&&state.m_60795_();
    }

    /** True inside a site's hazard square, from y 80 up to the build limit. */
    public static boolean hazardZone(ServerLevel level,BlockPos pos){
        // Outside the surface dimension, below y 80 or at or above the build limit nothing is a
        // hazard. Each site uses its hazard half-width, so Oa's square is 81×81 around its centre.
        if(!level.m_46472_().equals(SpaceDimensions.SURFACE)||pos.m_123342_()<80||
                pos.m_123342_()>=level.m_151558_())return false;PlanetRegionData regions=PlanetRegionData.get(level);
        for(SiteSpec spec:SITES){
            PlanetRegionData.Region site=regions.get(spec.id());
            int radius=spec.hazard();
            if(site!=null&&Math.abs((long)pos.m_123341_()-site.x())<=radius&&Math.abs((long)pos.m_123343_()-site.z())<=radius)return true;
        }
        return false;
    }

    /**
     * Marks only Oa and Aster Vale as recovering and applies the swap at once when the surface
     * exists; tick reapplies it every 100 ticks in case the spot was not loaded.
     */
    public static void reliefCompleted(MinecraftServer server){
        CorpsWorldData data=CorpsWorldData.get(server);
        for(CorpsWorldData.Site site:data.sites.values()){
            if(site.id==OA_ID||site.id==RELIEF_ID){
                site.recovering=true;data.m_77762_();
                ServerLevel level=server.m_129880_(SpaceDimensions.SURFACE);
                if(level!=null)applyRecovery(level,site);
            }
        }
    }
    private static void applyRecovery(ServerLevel level,CorpsWorldData.Site site){
        // Runs only for recovering Oa or Aster Vale sites.
        if(!site.recovering||site.id!=OA_ID&&site.id!=RELIEF_ID)return;
        // Swap the block at the site's fixed recovery spot for its recovered form.
        PlanetRegionData.Region oa=PlanetRegionData.get(level).get(site.id);
        if(oa==null)return;
        // The spot is fixed per site: x+16, z−23 from the centre for Oa, x+8, z−13 for Aster Vale,
        // both at y 88.
        BlockPos path=new BlockPos(oa.x()+(site.id==OA_ID?16:8),88,oa.z()+(site.id==OA_ID?-23:-13));
        // Swaps only a loaded spot that still holds the planned block, so running it again changes
        // nothing.
        if(level.m_46805_(path)&&level.m_8055_(path).m_60713_(Blocks.f_50148_))level.m_7731_(path,Blocks.f_50205_.m_49966_(),3);
    }
    /**
     * Reports Aster Vale's flag only; Oa's flag is not checked.
     */
    public static boolean recovering(MinecraftServer server){CorpsWorldData.Site site=CorpsWorldData.get(server).sites.get(RELIEF_ID);return site!=null&&site.recovering;}

    /**
     * Empties every cache and progress map, so the next ensure treats every site as first seen
     * this session and surveys start again from zero.
     */
    public static void clear(){PLANS.clear();PROTECTED.clear();REMOVALS.clear();PASS.clear();RESUMED.clear();EXPECTED.clear();PREFLIGHT.clear();CorpsBlueprint.forget();}

    private CorpsWorlds(){}
}
