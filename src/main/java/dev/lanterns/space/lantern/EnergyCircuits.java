/*
 * Tracks blocks projected by a player's lantern ring in a per-level saved journal keyed by packed
 * block position, and keeps that journal in step as blocks are placed, pushed by pistons, expire
 * or are dismissed. Placement runs through place for one component or placeBlueprint for a
 * multi-block plan. Both set a thread-local Projection so that the placed handler records each new
 * block under the player, ring and lifetime group. A server-tick sweep drops entries whose time or
 * group has lapsed, the two piston handlers carry entries along with moved blocks, and every
 * change ends in sync, which pushes the glow list to players.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.piston.PistonMovingBlockEntity;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class EnergyCircuits {
    /**
     * Limits are counted in journal entries, not builds, so a door placed by place counts as two.
     */
    public static final int PER_PLAYER = 1024;
    public static final int PER_WORLD = 2048;
    /**
     * Palette selected by the ring tag's "Component" int; every id is looked up in the minecraft
     * namespace, and slot 0 is labelled "Energy support" by name instead of its item name.
     */
    public static final String[] IDS={"green_concrete","redstone","redstone_torch","lever","stone_button","oak_button","stone_pressure_plate","oak_pressure_plate","light_weighted_pressure_plate","heavy_weighted_pressure_plate","repeater","comparator","piston","sticky_piston","observer","redstone_block","redstone_lamp","tnt","target","daylight_detector","tripwire_hook","string","note_block","dispenser","dropper","hopper","rail","powered_rail","detector_rail","activator_rail","iron_door","iron_trapdoor","oak_fence_gate","slime_block","honey_block","sculk_sensor","calibrated_sculk_sensor","stone_bricks","glass","stone_brick_stairs","stone_brick_slab","oak_fence","iron_bars","glass_pane"};
    /**
     * index clamps any slot into 0..43, so a negative slot reads as green_concrete and slot 99 as
     * glass_pane; item and name both go through it, so a stored slot can never index outside IDS.
     */
    public static int index(int slot){return Mth.m_14045_(slot,0,IDS.length-1);} public static Item item(int slot){return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("minecraft",IDS[index(slot)]));} public static String name(int slot){return index(slot)==0?"Energy support":item(slot).m_41466_().getString();}
    /**
     * Matches by block class with instanceof, so subclasses of these blocks count as interactive
     * too.
     */
    public static boolean interactive(BlockState state){Block b=state.m_60734_(); return b instanceof LeverBlock||b instanceof ButtonBlock||b instanceof RepeaterBlock||b instanceof ComparatorBlock||b instanceof DaylightDetectorBlock||b instanceof FenceGateBlock||b instanceof NoteBlock||b instanceof DispenserBlock||b instanceof HopperBlock;}

    /**
     * ring and group may be null; a null group sends the entry through legacyActive in tick and
     * through direct expire in dismissal instead of ProjectionLifetime.
     */
    public record Entry(UUID owner, long expiry, String block, int color, UUID ring, UUID group){
        public Entry(UUID owner,long expiry,String block,int color){this(owner,expiry,block,color,null,null);}
    }
    /**
     * Client-facing copy of one journal entry: unpacked position plus the colour and block id.
     */
    public record Glow(BlockPos pos,int color,String block) {}

    /**
     * Last list sent to each player UUID; login, logout and dimension change remove the key so the
     * next sync always sends.
     */
    private static final Map<UUID,List<Glow>> sent=new HashMap<>();
    // Only sends the glow list to players whose last received list differs.
    public static void sync(ServerLevel level){
        // At most 4096 entries, in journal insertion order, with the packed long key unpacked back
        // to a BlockPos.
        List<Glow> list=data(level).entries.entrySet().stream().limit(4096).map(x->new Glow(BlockPos.m_122022_(x.getKey()),x.getValue().color,x.getValue().block)).toList();
        // put returns the previous list, and record equality compares contents, so a player whose
        // last list equals the new one gets no packet.
        for(ServerPlayer player:level.m_6907_()) if(!list.equals(sent.put(player.m_20148_(),list))) LanternNetwork.circuits(player,list);
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event){sent.remove(event.getEntity().m_20148_());}
    /**
     * Syncs the destination level at once, since that player's cached list belonged to the old
     * level.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event){sent.remove(event.getEntity().m_20148_()); if(event.getEntity() instanceof ServerPlayer player) sync(player.m_284548_());}
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event){sent.remove(event.getEntity().m_20148_());}

    public static final class Data extends SavedData {
        /**
         * cursor is the rolling sweep position used by tick; it isn't saved, so it restarts at 0
         * when the data is loaded.
         */
        public final LinkedHashMap<Long,Entry> entries=new LinkedHashMap<>();int cursor;
        /**
         * Throws on any schema other than 1 or more than 4096 compound entries; missing RingId or
         * Group read back as null, and a repeated Pos keeps the later entry.
         */
        public static Data read(CompoundTag tag){if(tag.m_128451_("Schema")!=1) throw new IllegalStateException("Unsupported Lantern circuit schema"); Data result=new Data(); ListTag list=tag.m_128437_("Entries",10); if(list.size()>4096) throw new IllegalStateException("Circuit journal too large"); for(int i=0;i<list.size();i++){CompoundTag x=list.m_128728_(i); result.entries.put(x.m_128454_("Pos"),new Entry(x.m_128342_("Owner"),x.m_128454_("Expiry"),x.m_128461_("Block"),x.m_128451_("Color"),x.m_128403_("RingId")?x.m_128342_("RingId"):null,x.m_128403_("Group")?x.m_128342_("Group"):null));} return result;}
        /**
         * Writes entries in map order and omits null ids, which read turns back into null.
         */
        @Override public CompoundTag m_7176_(CompoundTag tag){tag.m_128405_("Schema",1); ListTag list=new ListTag(); for(var pair:entries.entrySet()){Entry value=pair.getValue(); CompoundTag x=new CompoundTag(); x.m_128356_("Pos",pair.getKey()); x.m_128362_("Owner",value.owner); x.m_128356_("Expiry",value.expiry); x.m_128359_("Block",value.block); x.m_128405_("Color",value.color); if(value.ring!=null) x.m_128362_("RingId",value.ring); if(value.group!=null) x.m_128362_("Group",value.group); list.add(x);} tag.m_128365_("Entries",list); return tag;}
    }
    /**
     * Loads the saved journal under this name with read, or creates an empty one, and caches it
     * per level.
     */
    public static Data data(ServerLevel level){return level.m_8895_().m_164861_(Data::read,Data::new,"lanternsspace_circuits_v1");}
    /**
     * True only when an entry exists at pos and its recorded block id equals the block now there,
     * so a block swapped in by other means doesn't match.
     */
    public static boolean ownsLoot(ServerLevel level,BlockPos pos,BlockState state){Entry entry=data(level).entries.get(pos.m_121878_()); return entry!=null&&entry.block.equals(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());}

    /**
     * Projection is the in-flight placement; added collects packed positions that placed records,
     * and the ThreadLocal tells placed which events come from the ring.
     */
    private record Projection(ServerPlayer player,List<Long> added,UUID ring,UUID group){} private static final ThreadLocal<Projection> placing=new ThreadLocal<>();
    public record Preview(BlockPos pos,BlockState state,boolean valid){}
    /**
     * floorMod wraps any turn into 0..3 over the Rotation enum order, so -1 becomes 3, which is
     * COUNTERCLOCKWISE_90.
     */
    public static Rotation rotation(int turn){return Rotation.values()[Math.floorMod(turn,4)];}
    /**
     * Casts a 12-block ray from the eyes along the look vector against outline shapes, ignoring
     * fluids. It returns null on a miss, a non-block item or no placement state. The result is
     * valid only if the context allows placement, the rotated state can survive, nothing collides
     * there and the chunk is loaded.
     */
    public static Preview preview(Player player,CompoundTag tag,int turn){BlockHitResult hit=player.m_9236_().m_45547_(new ClipContext(player.m_146892_(),player.m_146892_().m_82549_(player.m_20154_().m_82490_(12)),ClipContext.Block.OUTLINE,ClipContext.Fluid.NONE,player)); if(hit.m_6662_()!=HitResult.Type.BLOCK) return null; ItemStack stack=new ItemStack(item(tag.m_128451_("Component"))); BlockPlaceContext context=new BlockPlaceContext(player,InteractionHand.MAIN_HAND,stack,hit); if(!(stack.m_41720_() instanceof BlockItem block))return null; BlockState state=block.m_40614_().m_5573_(context); if(state==null)return null; state=state.m_60717_(rotation(turn)); BlockPos pos=context.m_8083_(); return new Preview(pos,state,context.m_7059_()&&state.m_60710_(player.m_9236_(),pos)&&player.m_9236_().m_45752_(state,pos,CollisionContext.m_82749_())&&player.m_9236_().m_46805_(pos));}
    public static boolean place(ServerPlayer player){return place(player,0);}
    /**
     * Charge is only checked here; the cost (150 for tnt, 15 otherwise) is spent after placement
     * succeeds.
     */
    public static boolean place(ServerPlayer player,int turn){ItemStack ring=GreenLantern.ring(player); ServerLevel level=player.m_284548_(); if(ring.m_41619_()||!player.m_36326_()||!player.m_6084_()||player.m_5833_()||SpaceTravel.active(player)) return false; Preview placement=preview(player,ring.m_41784_(),turn); if(placement==null||!placement.valid()) return false; Data journal=data(level); int parts=placement.state().m_60734_() instanceof DoorBlock?2:1; if(journal.entries.size()+parts>PER_WORLD||journal.entries.values().stream().filter(e->e.owner.equals(player.m_20148_())).count()+parts>PER_PLAYER){SpaceTravel.message(player,"Energy circuit limit reached (1024 per player). Dismiss old projections first.");return false;} int selected=index(ring.m_41784_().m_128451_("Component")); int cost=IDS[selected].equals("tnt")?150:15; if(GreenLantern.charge(ring)<cost){SpaceTravel.message(player,"The ring needs charging.");return false;}
        // The group is created empty, with an expiry of now plus 12000 ticks, and placed fills it.
        // If the Forge placement doesn't consume the action, recorded entries are removed.
        // Rotation is applied after placement to every added position. finally forgets the group
        // unless committed, clears the ThreadLocal and syncs.
        BlockHitResult hit=level.m_45547_(new ClipContext(player.m_146892_(),player.m_146892_().m_82549_(player.m_20154_().m_82490_(12)),ClipContext.Block.OUTLINE,ClipContext.Fluid.NONE,player)); if(hit.m_6662_()!=HitResult.Type.BLOCK)return false; ItemStack stack=new ItemStack(item(selected)); BlockPlaceContext context=new BlockPlaceContext(player,InteractionHand.MAIN_HAND,stack,hit); BlockPos pos=context.m_8083_(); if(!level.m_46805_(pos)||!level.m_7966_(player,pos)) return false; if(!level.m_6857_().m_61937_(pos)||!level.m_6857_().m_61937_(pos.m_7494_())) return false; UUID source=BackupService.ringId(ring); UUID group=ProjectionLifetime.create(level,player.m_20148_(),source,level.m_46467_()+12000L,List.of(),true); if(group==null){SpaceTravel.message(player,"Projection journal is full. Dismiss an older construct first.");return false;} Projection txn=new Projection(player,new ArrayList<>(),source,group); boolean committed=false; placing.set(txn); try{InteractionResult result=ForgeHooks.onPlaceItemIntoWorld(context); if(!result.m_19077_()){for(long removed:txn.added)journal.entries.remove(removed);return false;} if(txn.added.isEmpty()) return false; if(Math.floorMod(turn,4)!=0) for(long added:txn.added){BlockPos at=BlockPos.m_122022_(added); level.m_7731_(at,level.m_8055_(at).m_60717_(rotation(turn)),3);} GreenLantern.spend(ring,cost); LanternFlight.markUsed(player,18); journal.m_77762_(); committed=true; return true;}finally{if(!committed)ProjectionLifetime.forget(level,group); placing.remove(); sync(level);}}

    /**
     * Refuses while riding, and during a 20-tick cooldown kept in persistent data under
     * LanternsProjectNext. It also refuses on a validation message, on either entry limit (each
     * with its own message) or on insufficient charge.
     */
    public static boolean placeBlueprint(ServerPlayer player,ConstructBlueprint.Plan plan){ItemStack ring=GreenLantern.ring(player); ServerLevel level=player.m_284548_(); if(ring.m_41619_()||!player.m_36326_()||!player.m_6084_()||player.m_5833_()||player.m_20159_()||SpaceTravel.active(player)) return false; long now=level.m_46467_(); if(now<player.getPersistentData().m_128454_("LanternsProjectNext")) return false; String reason=ConstructBlueprint.validationError(player,plan); if(reason!=null){SpaceTravel.message(player,reason);return false;} Data journal=data(level); long owned=journal.entries.values().stream().filter(e->e.owner.equals(player.m_20148_())).count(); if(journal.entries.size()+plan.parts().size()>PER_WORLD||owned+plan.parts().size()>PER_PLAYER){SpaceTravel.message(player,journal.entries.size()+plan.parts().size()>PER_WORLD?"This world already holds 2048 energy blocks. Dismiss old builds first.":"Energy block limit reached (1024 per player). Dismiss old builds first.");return false;} if(GreenLantern.charge(ring)<plan.cost()){SpaceTravel.message(player,"The ring needs charging; this build needs "+plan.cost()+" energy.");return false;}
        // The rollback below relies on owning the level's snapshot capture and this thread's
        // placing slot, so it refuses while either is already in use.
        if(level.captureBlockSnapshots||!level.capturedBlockSnapshots.isEmpty()||placing.get()!=null) return false;
        // Snapshots and previous entries are taken before anything changes, so a failed build can
        // restore both blocks and journal; the group starts with every part position.
        ArrayList<BlockSnapshot> snapshots=new ArrayList<>(); HashMap<Long,Entry> previous=new HashMap<>(); for(var part:plan.parts()){snapshots.add(BlockSnapshot.create(level.m_46472_(),level,part.pos(),3)); Entry old=journal.entries.get(part.pos().m_121878_()); if(old!=null)previous.put(part.pos().m_121878_(),old);} boolean committed=false; UUID source=BackupService.ringId(ring); UUID group=ProjectionLifetime.create(level,player.m_20148_(),source,now+12000L,plan.parts().stream().map(ConstructBlueprint.Part::pos).toList(),plan.parts().size()==1); if(group==null){SpaceTravel.message(player,"Projection journal is full. Dismiss an older construct first.");return false;} Projection txn=new Projection(player,new ArrayList<>(),source,group); placing.set(txn);
        // Any IllegalArgumentException below aborts the build, and finally then restores snapshots
        // in reverse order under restoringBlockSnapshots, removes the plan's entries and
        // reinstates the previous ones.
        try{
            // While capturing, setBlock calls are recorded as snapshots and their neighbour
            // notifications are held back until the commit step sends them.
            level.captureBlockSnapshots=true;
            for(var part:plan.parts()) if(!level.m_7731_(part.pos(),part.state(),3)) throw new IllegalArgumentException("The complete build could not be placed; no energy spent.");
            // Survival is checked only after every part is set, so supports inside the same plan
            // count.
            for(var part:plan.parts()) if(!level.m_8055_(part.pos()).m_60710_(level,part.pos())) throw new IllegalArgumentException("A component needs a support: "+part.state().m_60734_().m_49954_().getString()+". Add its floor or wall to the build.");
            // Two passes of neighbour-shape updates let shapes that depend on parts placed later,
            // such as panes or fences, settle; a part that turns to air or can't survive aborts.
            for(int pass=0;pass<2;pass++) for(var part:plan.parts()){BlockState state=level.m_8055_(part.pos()); BlockState shaped=Block.m_49931_(state,level,part.pos()); if(!shaped.m_60795_()&&shaped.m_60710_(level,part.pos())){if(state!=shaped)level.m_7731_(part.pos(),shaped,3);}else throw new IllegalArgumentException("A component has no valid support in this build.");}
            // Capture is switched off before firing place events so handlers see the finished
            // blocks, not a capture in progress.
            level.captureBlockSnapshots=false; level.capturedBlockSnapshots.clear();
            // A single part fires a plain place event and more fire a multi-place event; true
            // means cancelled, and while uncancelled the placed handler records entries through
            // placing.
            boolean denied=snapshots.size()==1?ForgeEventFactory.onBlockPlace(player,snapshots.get(0),Direction.UP):ForgeEventFactory.onMultiBlockPlace(player,snapshots,Direction.UP);
            if(denied) throw new IllegalArgumentException("Building is disallowed here; the whole build was cancelled.");
            // Each part must have been recorded by placed; a count mismatch aborts rather than
            // leaving blocks without entries.
            if(txn.added.size()!=plan.parts().size()) throw new IllegalArgumentException("The complete build could not be registered; no energy spent.");
            if(!GreenLantern.spend(ring,plan.cost())) throw new IllegalArgumentException("The ring needs charging.");
            // Marks committed first, then runs onPlace and markAndNotifyBlock with each snapshot's
            // old state to deliver the updates held back during capture.
            committed=true; journal.m_77762_(); for(var snapshot:snapshots){BlockPos pos=snapshot.getPos(); BlockState oldState=snapshot.getReplacedBlock(),newState=level.m_8055_(pos); newState.m_60696_(level,pos,oldState,false); level.markAndNotifyBlock(pos,level.m_46745_(pos),oldState,newState,3,512);} LanternFlight.markUsed(player,18); player.getPersistentData().m_128356_("LanternsProjectNext",now+20L); return true;
        }catch(IllegalArgumentException invalid){SpaceTravel.message(player,invalid.getMessage());return false;}
        finally{level.captureBlockSnapshots=false; level.capturedBlockSnapshots.clear(); if(!committed){ProjectionLifetime.forget(level,group); boolean wasRestoring=level.restoringBlockSnapshots; level.restoringBlockSnapshots=true; try{for(int i=snapshots.size()-1;i>=0;i--)snapshots.get(i).restore(true,false);}finally{level.restoringBlockSnapshots=wasRestoring;} for(var part:plan.parts())journal.entries.remove(part.pos().m_121878_()); journal.entries.putAll(previous); journal.m_77762_();} placing.remove(); sync(level);}}

    /**
     * Runs at lowest priority and skips cancelled events, so it sees only placements that stand.
     * Without a ring projection, a placement at a journaled position drops that entry. With one,
     * it records the block id actually placed, the ring colour, an expiry of now plus 12000 ticks
     * and the group.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void placed(BlockEvent.EntityPlaceEvent event){if(event.isCanceled()||!(event.getLevel() instanceof ServerLevel level))return; List<BlockPos> positions=event instanceof BlockEvent.EntityMultiPlaceEvent many?many.getReplacedBlockSnapshots().stream().map(BlockSnapshot::getPos).toList():List.<BlockPos>of(event.getPos()); Projection txn=placing.get(); Data journal=data(level); boolean changed=false; for(BlockPos pos:positions){if(txn==null){if(journal.entries.remove(pos.m_121878_())!=null){journal.m_77762_();changed=true;} continue;} ItemStack ring=GreenLantern.ring(txn.player); journal.entries.put(pos.m_121878_(),new Entry(txn.player.m_20148_(),level.m_46467_()+12000L,BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_()).toString(),GreenLantern.color(ring),txn.ring,txn.group)); ProjectionLifetime.add(level,txn.group,pos); txn.added.add(pos.m_121878_()); journal.m_77762_();} if(txn!=null||changed)sync(level);}
    /**
     * Iterates a copy because expire removes entries. Only entries within 64 blocks count (squared
     * distance under 4096); grouped entries cancel their group through ProjectionLifetime and
     * ungrouped ones expire one by one.
     */
    public static void dissolve(ServerPlayer player){Data journal=data(player.m_284548_()); for(var pair:new ArrayList<>(journal.entries.entrySet())) if(pair.getValue().owner.equals(player.m_20148_())){BlockPos pos=BlockPos.m_122022_(pair.getKey()); if(player.m_20238_(pos.m_252807_())<4096)if(pair.getValue().group!=null)ProjectionLifetime.cancel(player,pair.getValue().group);else expire(player.m_284548_(),journal,pos,pair.getValue());}}
    /**
     * Unloaded positions keep their entry. A moving piston carrying the recorded block is finished
     * first so the real block is in place; the block is destroyed without drops only if its id
     * still matches, and the entry is removed either way.
     */
    private static void expire(ServerLevel level,Data journal,BlockPos pos,Entry entry){if(!level.m_46805_(pos))return; BlockState state=level.m_8055_(pos); if(state.m_60713_(Blocks.f_50110_)&&level.m_7702_(pos) instanceof PistonMovingBlockEntity moving&&entry.block.equals(BuiltInRegistries.f_256975_.m_7981_(moving.m_60400_().m_60734_()).toString())){moving.m_60401_();state=level.m_8055_(pos);} if(entry.block.equals(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString()))level.m_46961_(pos,false); journal.entries.remove(pos.m_121878_()); journal.m_77762_();}
    /**
     * dismissAt requires ownership and a matching block, then cancels the group or expires the
     * entry. tick clears piston plans each server tick, and every 10 game ticks checks up to 64
     * entries per level from the rolling cursor. With 200 entries, the cursor covers all of them
     * in 4 sweeps (40 ticks). Live entries whose block changed are only dropped; expired or
     * inactive ones expire.
     */
    public static void removeGroupMember(ServerLevel level,BlockPos pos,UUID group){Data journal=data(level); Entry entry=journal.entries.get(pos.m_121878_()); if(entry!=null&&group.equals(entry.group))expire(level,journal,pos,entry);}    public static boolean dismissAt(ServerPlayer player,BlockPos pos){Data journal=data(player.m_284548_()); Entry entry=journal.entries.get(pos.m_121878_()); if(entry==null||!entry.owner.equals(player.m_20148_())||!ownsLoot(player.m_284548_(),pos,player.m_9236_().m_8055_(pos)))return false; if(entry.group!=null)return ProjectionLifetime.cancel(player,entry.group); expire(player.m_284548_(),journal,pos,entry); sync(player.m_284548_()); return true;}    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){if(event.phase!=TickEvent.Phase.END)return; plans.clear(); for(ServerLevel level:event.getServer().m_129785_()) if(level.m_46467_()%10L==0L){Data journal=data(level); ArrayList<Map.Entry<Long,Entry>> all=new ArrayList<>(journal.entries.entrySet()); for(int i=0;i<Math.min(64,all.size());i++){var pair=all.get(Math.floorMod(journal.cursor++,all.size())); BlockPos pos=BlockPos.m_122022_(pair.getKey()); Entry entry=pair.getValue(); if(!level.m_46805_(pos))continue; BlockState state=level.m_8055_(pos); if(state.m_60713_(Blocks.f_50110_))continue; if(entry.expiry>level.m_46467_()&&(entry.group==null?ProjectionLifetime.legacyActive(level,entry.owner):ProjectionLifetime.active(level,entry.group))) { if(!entry.block.equals(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString())){journal.entries.remove(pair.getKey());journal.m_77762_();} } else expire(level,journal,pos,entry);} sync(level);}}
    /**
     * Key ties a piston position to its level; plans carries the journaled blocks a piston will
     * move from Pre to Post.
     */
    private record Key(ServerLevel level,BlockPos pos){} private record Move(BlockPos from,BlockPos to,Entry entry){} private static final Map<Key,List<Move>> plans=new HashMap<>();
    /**
     * Resolves the push structure and stops if it can't move. Retraction moves blocks opposite the
     * event direction; immutable copies are kept for each journaled block found in the move list.
     */
    @SubscribeEvent(priority=EventPriority.LOWEST) public static void pistonBefore(PistonEvent.Pre event){if(event.isCanceled()||!(event.getLevel() instanceof ServerLevel level))return; PistonStructureResolver helper=event.getStructureHelper(); if(helper==null||!helper.m_60422_())return; Data journal=data(level); Direction direction=event.getPistonMoveType().isExtend?event.getDirection():event.getDirection().m_122424_(); ArrayList<Move> moves=new ArrayList<>(); for(BlockPos pos:helper.m_60436_()){Entry entry=journal.entries.get(pos.m_121878_()); if(entry!=null)moves.add(new Move(pos.m_7949_(),pos.m_121945_(direction),entry));} plans.put(new Key(level,event.getPos().m_7949_()),moves);}
    /**
     * Removes every source before writing any destination, so in a chain where one block moves
     * into another's old spot the moved entry isn't overwritten. Group positions shift through
     * moveAll, and an extending journaled piston also gets a piston_head entry copied from its
     * base.
     */
    @SubscribeEvent public static void pistonAfter(PistonEvent.Post event){if(!(event.getLevel() instanceof ServerLevel level))return; Data journal=data(level); List<Move> moves=plans.remove(new Key(level,event.getPos())); if(moves!=null){for(var move:moves)journal.entries.remove(move.from.m_121878_()); HashMap<UUID,Map<BlockPos,BlockPos>> byGroup=new HashMap<>(); for(var move:moves){journal.entries.put(move.to.m_121878_(),move.entry); if(move.entry.group!=null)byGroup.computeIfAbsent(move.entry.group,id->new LinkedHashMap<>()).put(move.from,move.to);} byGroup.forEach((group,shifts)->ProjectionLifetime.moveAll(level,group,shifts)); journal.m_77762_();} Entry base=journal.entries.get(event.getPos().m_121878_()); if(base!=null&&event.getPistonMoveType().isExtend){journal.entries.put(event.getFaceOffsetPos().m_121878_(),new Entry(base.owner,base.expiry,"minecraft:piston_head",base.color,base.ring,base.group)); if(base.group!=null)ProjectionLifetime.add(level,base.group,event.getFaceOffsetPos()); journal.m_77762_();} sync(level);}
    /**
     * Skips EnergyTnt so the replacement doesn't trigger itself. The replacement copies position,
     * motion and fuse, and takes its owner from the igniter or else the entry owner; the vanilla
     * entity is cancelled.
     */
    @SubscribeEvent public static void primed(EntityJoinLevelEvent event){if(!(event.getLevel() instanceof ServerLevel level)||!(event.getEntity() instanceof PrimedTnt old)||old instanceof EnergyTnt)return; Entry entry=data(level).entries.get(old.m_20183_().m_121878_()); if(entry==null||!entry.block.equals("minecraft:tnt"))return; EnergyTnt replacement=new EnergyTnt((EntityType)LanternContent.ENERGY_TNT.get(),level); replacement.m_20219_(old.m_20182_());replacement.m_20256_(old.m_20184_());replacement.m_32085_(old.m_32100_());replacement.color(entry.color);replacement.owner(old.m_19749_()==null?entry.owner:old.m_19749_().m_20148_()); replacement.projection(entry.owner,entry.ring,entry.group); if(entry.group!=null)ProjectionLifetime.requireRing(level,entry.group); event.setCanceled(true); level.m_7967_(replacement);}
}
