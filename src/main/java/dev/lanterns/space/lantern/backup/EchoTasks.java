/*
 * Turns chat requests from a ring carrier into work modes for a digital echo, then carries out the
 * active mode on later ticks. `command` normalises the text, matches keyword patterns, checks
 * through BackupService that the speaker may direct the echo, records them as the authority and
 * switches mode. `tick` then sends COLLECT, MINE, GUARD, ATTACK and FETCH to their handlers, at
 * most once every 5 game ticks. Block breaking, pickups, hits and container access are done by a
 * temporary fake player carrying the carrier's UUID and name. Each such action is checked with
 * `budget` and charged with `pay`. Real items live in a nine-slot cargo stored under "Cargo" in
 * the ring's BackupData entry; it is reloaded before each change and written back afterwards.
 */
package dev.lanterns.space.lantern.backup;

import com.mojang.authlib.GameProfile;

import dev.lanterns.space.lantern.EnergyEquipment;
import dev.lanterns.space.lantern.HandheldAbility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.Event;

public final class EchoTasks {
    /**
     * FOLLOW and STAY are handled on every tick without throttling; the other five modes wait for
     * the distance check and the action delay in `tick`.
     */
    public enum Mode { FOLLOW, STAY, COLLECT, MINE, GUARD, ATTACK, FETCH }
    private final DigitalEcho echo;
    /**
     * `authority` is the last player who gave a work command; `tick` falls back to FOLLOW when the
     * carrier changes. `block` is the mining target or the fetch container, and `targetMob` is set
     * only by "attack that".
     */
    private Mode mode = Mode.FOLLOW; private UUID authority; private UUID targetMob; private BlockPos block, scanOrigin;
    /**
     * `filter` is replaced by `oreFilter` when mining and by `itemFilter` when fetching.
     * `unsuccessful` counts failed `reach` calls; handlers give up once it passes 60.
     */
    private String filter = "diamond"; private int scanCursor, workTicks, fetchCount = 64, unsuccessful;
    /**
     * Both longs are game times that gate the next action and the next announcement.
     * `skippedPickups` maps an item entity's UUID to the game time after which it may be tried
     * again.
     */
    private long nextAction, nextNotice; private boolean singleBlock; private final Map<UUID, Long> skippedPickups = new HashMap<>();
    /**
     * Set by `scan` to the number of positions examined in its last call, at most 128.
     */
    public int lastScanCount;
    EchoTasks(DigitalEcho echo) { this.echo = echo; }
    /**
     * For example "mine iron" while mining, or "follow" otherwise; the filter is shown only for
     * MINE.
     */
    public String status() { return mode.name().toLowerCase(Locale.ROOT) + (mode == Mode.MINE ? " " + filter : ""); }
    /**
     * Each call builds a new nine-slot container from the stored list, so changes persist only
     * after `save` writes them back.
     */
    public static SimpleContainer cargo(CompoundTag entry) { var container = new SimpleContainer(9); container.m_7797_(entry.m_128437_("Cargo", 10)); return container; }
    /**
     * Writes the cargo into the ring entry and marks the saved data dirty; does nothing if the
     * ring entry no longer exists.
     */
    private void save(SimpleContainer cargo) { var data = BackupData.get(echo.m_20194_()); var entry = data.ring(echo.ringId); if (entry != null) { entry.m_128365_("Cargo", cargo.m_7927_()); data.m_77762_(); } }
    private CompoundTag entry() { return BackupData.get(echo.m_20194_()).ring(echo.ringId); }
    /**
     * Every mode change clears the target block, target mob, scan progress and retry count, and
     * hides the work tool. `filter` and `fetchCount` are not reset, so callers set them after
     * calling this. Navigation is told to hold position only for STAY.
     */
    private void mode(Mode next) { mode = next; block = null; targetMob = null; workTicks = 0; scanCursor = 0; scanOrigin = null; unsuccessful = 0; echo.workTool(-1); echo.navigation.task(null, null, next == Mode.STAY); }

    /**
     * Returns the reply to speak, or null when the words contain no task keyword.
     */
    public String command(ServerPlayer speaker, String words) {
        // Everything except lowercase letters, digits, ':' and '_' becomes a space and runs of
        // spaces collapse, so "Mine Diamonds!" becomes "mine diamonds".
        String q = words.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9:_ ]", " ").replaceAll("\\s+"," ").strip();
        // The flags are independent and several can be true at once; precedence comes from the
        // order of checks below: stop, give, survey, fetch, mine, collect, guard/attack, follow.
        // Any mention of "chest" disables give, so "bring me 16 iron from chest" counts as fetch.
        boolean survey = q.matches(".*\\b(survey|scout|look around)\\b.*"), give = q.matches(".*\\b(give|deliver|hand over|bring me)\\b.*") && !q.contains("chest"), fetch = q.matches(".*\\b(fetch|retrieve)\\b.*") || (q.contains("chest") && q.matches(".*\\b(get|take|bring)\\b.*")), mine = q.matches(".*\\b(mine|mining|dig)\\b.*"), collect = q.matches(".*\\b(collect|pick up|pickup)\\b.*"), guard = q.matches(".*\\b(guard|protect|defend)\\b.*"), attack = q.matches(".*\\b(attack|fight)\\b.*"), follow = q.matches(".*\\b(follow|come with)\\b.*"), stop = q.matches(".*\\b(stop|stay|wait here|cancel task)\\b.*");
        // Help and the informational replies below need no authorization.
        if (q.equals("help") || q.contains("what can you do")) return "Nearby chat: echo, hello. Carrier tasks: follow me; stay; survey; collect items; mine diamonds (exposed ore); mine this (look at a block); guard me; attack that (look at a mob); fetch 16 iron from chest (look at it); give me items; cargo. Real items stay safely in this ring when I leave. My captured gear is only a hologram.";
        if (q.equals("cargo") || q.contains("collected items") || q.contains("task status")) { var c = cargo(entry()); var list = new ArrayList<String>(); for (int i=0;i<c.m_6643_();i++) if (!c.m_8020_(i).m_41619_()) list.add(c.m_8020_(i).m_41613_()+" "+c.m_8020_(i).m_41786_().getString()); return "Task: "+status()+". Real cargo: "+(list.isEmpty()?"empty":String.join(", ",list))+". Captured inventory is a separate visual memory."; }
        if (q.contains("disappear") || q.contains("leave me") || q.contains("leave the ring")) return "My original ring must stay held unless my bound carrier has earned ringless casting and keeps character Will at exactly 100%. That can power me after I am summoned, but cannot summon me again. I leave on death, disconnect or dimension changes. Captured gear is only a hologram; real collected cargo stays in the original ring.";
        if (!(survey || give || fetch || mine || collect || guard || attack || follow || stop)) return null;
        // Only a speaker who passes this check is recorded as authority.
        if (!BackupService.canDirect(speaker, echo)) return "We can talk, but only this ring's current carrier or its bound 100% Will sustainer can authorize work and item transfers.";
        if (!speaker.m_6084_() || speaker.m_5833_()) return "I need a living ring carrier for that task.";
        authority = speaker.m_20148_();
        // Stop is tested first, so "stop mining" yields STAY rather than MINE.
        if (stop) { mode(Mode.STAY); return "I'll wait here. If my carrier or Will sustainer gets more than 16 blocks away, I'll reconnect to them."; }
        if (give) return deliver(speaker, q);
        if (survey) return survey(speaker);
        if (fetch) {
            // The player must be looking at a container within 12 blocks. `mode(FETCH)` runs
            // before `block` and `filter` are set because it clears them. The first 1–3 digit
            // number is clamped to 1–64: "fetch 200 iron" gives 64 and "fetch 0 iron" gives 1.
            // With no number the count is 64. "fetch all from chest" leaves an empty filter that
            // matches every item.
            var hit = sight(speaker, 12); if (!(echo.m_9236_().m_7702_(hit.m_82425_()) instanceof BaseContainerBlockEntity)) return "Look directly at a nearby chest or barrel, then ask me to fetch an item or 'fetch all from chest'."; mode(Mode.FETCH); block = hit.m_82425_().m_7949_(); filter = itemFilter(q); var n = Pattern.compile("\\b([0-9]{1,3})\\b").matcher(q); fetchCount = n.find() ? Math.max(1, Math.min(64, Integer.parseInt(n.group(1)))) : 64;
            return "I'll fetch up to "+fetchCount+" "+(filter.isEmpty()?"items":filter)+" from that container. I respect its lock and interaction permissions.";
        }
        // Mining needs the carrier's build permission. "this" or "that block" selects single-block
        // mode: the looked-at block within 12 blocks must pass `mineable`, otherwise the mode
        // reverts to FOLLOW. `block` starts null here because `mode(MINE)` cleared it. Otherwise
        // "mine iron" sets the filter "iron" and `mine` scans for matches.
        if (mine) { if (!speaker.m_36326_()) return "I cannot mine while the carrier's game mode forbids building."; mode(Mode.MINE); filter = oreFilter(q); singleBlock = q.contains("this") || q.contains("that block"); if (singleBlock) { var hit = sight(speaker, 12); if (hit.m_6662_() == HitResult.Type.BLOCK) block = hit.m_82425_().m_7949_(); if (block == null || !mineable(speaker, block)) { mode(Mode.FOLLOW); return "Look at a reachable mineable block first. I won't break containers, fluids or unbreakable blocks."; } } return singleBlock ? "I'll mine that reachable block, then collect its real drops. Containers and unbreakable blocks are excluded." : "I'll follow and look for exposed "+filter+" blocks within 8 blocks. I walk to reachable targets, mine them and collect the drops. I don't tunnel blindly or load distant terrain."; }
        if (collect) { mode(Mode.COLLECT); return "I'll collect nearby dropped items into nine real cargo slots. Ask 'give me items' to receive them; nothing is taken from my snapshot."; }
        if (guard || attack) {
            // The mode is set before targeting, so a failed "attack that" has to switch back to
            // FOLLOW explicitly.
            mode(guard ? Mode.GUARD : Mode.ATTACK);
            if (attack) {
                // Candidates are mobs within 12 blocks of the speaker that pass `attackable`. A
                // mob is kept only if the unit direction from the speaker's eyes to its centre has
                // a dot product above 0.97 with the look vector, about a 14° cone, and it has a
                // clear line. The nearest such mob to the speaker wins.
                var target = echo.m_9236_().m_6443_(Mob.class, speaker.m_20191_().m_82400_(12), m -> attackable(speaker,m)).stream().filter(m -> { var direction = m.m_20191_().m_82399_().m_82546_(speaker.m_146892_()); return direction.m_82541_().m_82526_(speaker.m_20154_()) > 0.97 && visible(speaker.m_146892_(), m.m_20191_().m_82399_()); }).min(Comparator.comparingDouble(speaker::m_20280_)).orElse(null);
                if (target == null) { mode(Mode.FOLLOW); return "Look at a nearby mob, then say 'attack that'. I never target players, allies or tamed animals."; }
                // Only the UUID is kept; `fight` looks the mob up again on each action.
                targetMob = target.m_20148_();
            }
            return guard ? "I'll guard you against nearby hostile mobs. Each hit uses 8 ring energy, or requires my bound sustainer's character Will at 100%. I cannot make you invulnerable." : "I'll attack that mob while it remains near the ring. Each successful hit costs 8 ring energy, or requires my bound sustainer's character Will at 100%.";
        }
        // Reached when only the follow keyword matched.
        mode(Mode.FOLLOW); return "I'll follow you. Tell me to collect, mine, guard or fetch when you need a hand.";
    }

    /**
     * The first word in list order wins, so "mine redstone" gives "redstone" rather than "stone".
     * If no word matches, the result is "ore", which matches any block id containing "ore".
     */
    private static String oreFilter(String q) { for (String s : new String[]{"diamond","emerald","iron","gold","copper","redstone","lapis","coal","quartz","dirt","sand","stone","gravel"}) if (q.contains(s)) return s; return "ore"; }
    /**
     * Strips command words, articles and numbers: "fetch 16 iron from the chest" becomes "iron",
     * and "give me items" becomes an empty string.
     */
    private static String itemFilter(String q) { var s = q.replaceAll("\\b(fetch|retrieve|get|take|bring|me|please|from|the|a|chest|barrel|up|to|give|deliver|hand|over|items|item|all|[0-9]+)\\b"," ").replaceAll("\\s+"," ").strip(); return s; }
    /**
     * A blank filter matches everything. One trailing 's' is dropped, so "iron ingots" becomes
     * "iron ingot". That term is checked against the registry path with underscores as spaces, and
     * against the lowercased display name.
     */
    private static boolean matches(ItemStack item, String filter) { if (filter.isBlank()) return true; var id = BuiltInRegistries.f_257033_.m_7981_(item.m_41720_()).m_135815_().replace('_',' '); var term = filter.endsWith("s")?filter.substring(0,filter.length()-1):filter; return id.contains(term) || item.m_41786_().getString().toLowerCase(Locale.ROOT).contains(term); }
    /**
     * Shortens the ray one block at a time until every chunk between eye and end is loaded. If
     * nothing is loaded the ray shrinks to zero length. The ray is clipped against block outlines
     * and ignores fluids.
     */
    private BlockHitResult sight(ServerPlayer p, int range) { var end = p.m_146892_().m_82549_(p.m_20154_().m_82490_(range)); while (range > 0 && !loaded(p.m_146892_(), end)) end = p.m_146892_().m_82549_(p.m_20154_().m_82490_(--range)); return p.m_9236_().m_45547_(new ClipContext(p.m_146892_(), end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, p)); }
    /**
     * Fails when the area is not loaded. Otherwise the line counts as clear if the collision ray
     * misses, or stops within √0.8 ≈ 0.89 blocks of the target, so the target block's own face
     * does not block it.
     */
    private boolean visible(Vec3 from, Vec3 to) { if (!loaded(from, to)) return false; var hit = echo.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, echo)); return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(to) < 0.8; }
    /**
     * Checks that every chunk under the box spanned by the two points is loaded.
     */
    private boolean loaded(Vec3 from, Vec3 to) { var box = new AABB(from, to); return echo.m_9236_().m_46832_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_), BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)); }
    /**
     * A refusal also ends the current task by switching to FOLLOW. The message is rate-limited by
     * `notice`.
     */
    private boolean budget(ServerPlayer p, int amount) { if (BackupService.canPay(p, echo, amount)) return true; notice(p, "I need "+amount+" ring energy, or my bound carrier's character Will at 100%, for that action."); mode(Mode.FOLLOW); return false; }
    private void pay(ServerPlayer p, int amount) { BackupService.pay(p, echo, amount); }
    /**
     * Allows at most one announcement per 80 game ticks; messages inside that window are dropped.
     */
    private void notice(ServerPlayer p, String words) { if (echo.m_9236_().m_46467_() < nextNotice) return; nextNotice=echo.m_9236_().m_46467_()+80; BackupService.announce(echo, words); }
    /**
     * The position must be non-null, pass the level's position and loaded checks, lie inside the
     * world border, and be within 12 blocks (144 squared) of the player.
     */
    private boolean bounds(ServerPlayer p, BlockPos pos) { return pos != null && echo.m_9236_().m_46739_(pos) && echo.m_9236_().m_46805_(pos) && echo.m_9236_().m_6857_().m_61937_(pos) && pos.m_203193_(p.m_20182_()) <= 144; }
    private Vec3 approach(Vec3 point) { return approach(point, 3.2); }
    /**
     * Tries the point's own column and the eight around it. Each standing spot must bring eye
     * height within range of the point with a clear line of sight. Of the valid spots, the one
     * closest to the echo is chosen, and null means none qualifies.
     */
    private Vec3 approach(Vec3 point, double range) { Vec3 best=null; for (var o : new int[][]{{0,0},{1,0},{-1,0},{0,1},{0,-1},{1,1},{-1,-1},{-1,1},{1,-1}}) { var s = EchoNavigation.ground(echo.m_9236_(), Math.floor(point.f_82479_)+.5+o[0], Math.floor(point.f_82481_)+.5+o[1], point.f_82480_, 3, 2); if (s!=null && s.m_82520_(0,1.5,0).m_82557_(point)<=range*range && visible(s.m_82520_(0,1.5,0), point) && (best==null || s.m_82557_(echo.m_20182_())<best.m_82557_(echo.m_20182_()))) best=s; } return best; }

    /**
     * Succeeds only when the echo's eye point, 1.5 above its feet, is within `distance` of the
     * point and has a clear line to it; navigation then stops and faces the point. Otherwise
     * navigation heads for the best `approach` spot, or waits facing the point if there is none.
     * Callers count false results toward their 60-try limit.
     */
    private boolean reach(Vec3 point, double distance) {
        if (echo.m_20182_().m_82520_(0,1.5,0).m_82557_(point) <= distance * distance && visible(echo.m_20182_().m_82520_(0,1.5,0), point)) { echo.navigation.task(null, point, true); unsuccessful=0; return true; }
        var goal = approach(point, distance); echo.navigation.task(goal, point, goal==null); return false;
    }

    /**
     * FakePlayerFactory can hand back the same instance for a profile, so the inventory is cleared
     * before the tool goes in the main hand. Callers clear it again in their finally blocks. The
     * fake is placed at the echo's position and rotation in survival mode.
     */
    private FakePlayer worker(ServerPlayer carrier, ItemStack tool) { var fake = FakePlayerFactory.get((ServerLevel)echo.m_9236_(), new GameProfile(carrier.m_20148_(), carrier.m_36316_().getName())); fake.m_150109_().m_6211_(); fake.m_21008_(InteractionHand.MAIN_HAND, tool); fake.f_8941_.m_143473_(GameType.SURVIVAL); fake.m_146884_(echo.m_20182_()); fake.m_146922_(echo.m_146908_()); fake.m_146926_(echo.headPitch); return fake; }

    public void tick(ServerPlayer carrier) {
        // Work authorized by one player stops once someone else is carrying the ring.
        if (authority != null && !authority.equals(carrier.m_20148_())) { mode(Mode.FOLLOW); authority=null; }
        if (mode == Mode.STAY) { echo.navigation.task(null, null, true); return; }
        if (mode == Mode.FOLLOW) { echo.navigation.task(null, null, false); return; }
        // Beyond 15 blocks (225 squared) from the carrier, work pauses and any mining target is
        // dropped while the echo follows.
        if (echo.m_20280_(carrier) > 225) { block=null; echo.navigation.task(null,null,false); return; }
        // Handlers can push `nextAction` further out: 12 ticks after a mining attempt, 20 after an
        // attack attempt.
        long now = echo.m_9236_().m_46467_(); if (now < nextAction) return; nextAction=now+5;
        // When `pickup` finds nothing, the switch below simply keeps the echo following.
        if (mode == Mode.COLLECT && pickup(carrier)) return;
        switch (mode) { case COLLECT -> echo.navigation.task(null, null, false); case MINE -> mine(carrier); case GUARD, ATTACK -> fight(carrier); case FETCH -> fetch(carrier); default -> {} }
    }
    /**
     * Returns false only when no candidate item exists. Candidates lie within 8 blocks of the
     * player, are not removed, have no pickup delay, are not skipped, are not ring energy and fit
     * the cargo; the nearest to the echo is chosen. After 60 failed approaches, about 300 ticks at
     * the 5-tick pace, an item is skipped for 200 ticks. For example, if 20 of a 64 stack fit, the
     * entity is shrunk to 20 for the fake pickup and the other 44 are restored.
     */
    private boolean pickup(ServerPlayer p) { var c = cargo(entry()); long now=echo.m_9236_().m_46467_(); skippedPickups.entrySet().removeIf(e -> e.getValue()<now); var item = echo.m_9236_().m_6443_(ItemEntity.class, p.m_20191_().m_82400_(8), e -> !e.m_213877_() && !e.m_32063_() && !skippedPickups.containsKey(e.m_20148_()) && !EnergyEquipment.isEnergy(e.m_32055_()) && c.m_19183_(e.m_32055_())).stream().min(Comparator.comparingDouble(echo::m_20280_)).orElse(null); if (item==null) return false; if (!reach(item.m_20182_().m_82520_(0,.2,0), 2)) { if (++unsuccessful>60) { skippedPickups.put(item.m_20148_(),now+200); unsuccessful=0; } return true; } if (!budget(p,2)) return true;
        // The fake player picks up only what fits in cargo; the rest is put back on the ground.
        var fake = worker(p, ItemStack.f_41583_); try { var space = new SimpleContainer(9); space.m_7797_(c.m_7927_()); var remainder = space.m_19173_(item.m_32055_().m_41777_()); int allowed = item.m_32055_().m_41613_()-remainder.m_41613_(); if (allowed<=0) return false; var original = item.m_32055_(); int extra = original.m_41613_()-allowed; item.m_32045_(original.m_255036_(allowed)); item.m_6123_(fake); int received=0; for (int i=0;i<36;i++) { var got = fake.m_150109_().m_8020_(i); received += got.m_41613_(); var left=c.m_19173_(got); if (!left.m_41619_()) throw new IllegalStateException("Echo cargo capacity changed during pickup"); } if (extra > 0) { if (item.m_213877_()) { var left = new ItemEntity(echo.m_9236_(), item.m_20185_(), item.m_20186_(), item.m_20189_(), original.m_255036_(extra)); left.m_266426_(p.m_20148_()); echo.m_9236_().m_7967_(left); } else item.m_32055_().m_41769_(extra); } if (received>0) { save(c); pay(p,2); echo.workSwing(); } else skippedPickups.put(item.m_20148_(),now+200); } finally { fake.m_150109_().m_6211_(); } return true; }

    /**
     * Rejects air, unbreakable blocks (negative hardness), blocks holding fluid and any block with
     * a block entity. A block that needs the correct tool must accept the same item stack that
     * `mine` gives the fake miner.
     */
    private boolean mineable(ServerPlayer p, BlockPos at) { if (!bounds(p,at) || !p.m_36326_()) return false; var s = echo.m_9236_().m_8055_(at); return !s.m_60795_() && s.m_60800_(echo.m_9236_(), at) >= 0 && s.m_60819_().m_76178_() && !s.m_155947_() && (!s.m_60834_() || new ItemStack(Items.f_42390_).m_41735_(s)); }
    /**
     * A block counts as exposed when any of its six neighbours is loaded and air.
     */
    private boolean exposed(BlockPos at) { for (Direction d : Direction.values()) if (echo.m_9236_().m_46805_(at.m_121945_(d)) && echo.m_9236_().m_8055_(at.m_121945_(d)).m_60795_()) return true; return false; }
    // Walks a 17x9x17 box around the origin, checking at most 128 positions per call.
    private void scan(ServerPlayer p) { if (scanOrigin==null) scanOrigin=p.m_20183_(); lastScanCount=0; while (scanCursor<2601 && lastScanCount<128) { lastScanCount++; int index=scanCursor++; var at=scanOrigin.m_7918_(index%17-8, (index/289)%9-4, (index/17)%17-8); if (!bounds(p,at)) continue; var id=BuiltInRegistries.f_256975_.m_7981_(echo.m_9236_().m_8055_(at).m_60734_()).m_135815_(); if (((id.contains("ore") && (filter.equals("ore") || id.contains(filter))) || Set.of("dirt","sand","stone","gravel").contains(filter) && id.equals(filter)) && mineable(p,at) && exposed(at) && approach(Vec3.m_82512_(at))!=null) { block=at; workTicks=0; return; } } if (scanCursor>=2601) { scanOrigin=null; scanCursor=0; } }

    private void mine(ServerPlayer p) {
        // A finished single-block job switches to COLLECT to gather the drops. `scan` resumes from
        // `scanCursor`: index 300 maps to offsets x=300%17−8=3, y=(300/289)%9−4=−3,
        // z=(300/17)%17−8=−8. If a block was destroyed by other means, the target is dropped.
        echo.workTool(HandheldAbility.PICKAXE.ordinal()); if (block==null) { if (singleBlock) { mode(Mode.COLLECT); return; } scan(p); } if (block==null) { if (!pickup(p)) echo.navigation.task(null,null,false); return; } if (!mineable(p,block)) { block=null; workTicks=0; return; }
        if (!reach(Vec3.m_82512_(block), 3.2)) { if (++unsuccessful>60) { block=null; unsuccessful=0; notice(p,"That block is unreachable. I'll keep looking for accessible exposed ore."); } return; }
        // Cost is 4 plus twice the hardness, rounded up: hardness 3 costs 10. It is checked on
        // every 5-tick swing but paid only when the block breaks. Breaking needs max(10,
        // hardness×12) work ticks; hardness 3 needs 36, so 8 swings.
        var state = echo.m_9236_().m_8055_(block); int cost = 4 + (int)Math.ceil(state.m_60800_(echo.m_9236_(), block)*2); if (!budget(p,cost)) return; echo.workSwing(); workTicks += 5; if (workTicks < Math.max(10, state.m_60800_(echo.m_9236_(), block)*12)) return;
        // Energy is charged only if the carrier may interact at the block and the fake player's
        // game mode reports a successful break.
        var fake = worker(p, new ItemStack(Items.f_42390_)); try { if (echo.m_9236_().m_7966_(p, block) && fake.f_8941_.m_9280_(block)) pay(p,cost); else notice(p,"Mining was refused here. I won't bypass world or protection rules."); } finally { fake.m_150109_().m_6211_(); block=null; workTicks=0; nextAction=echo.m_9236_().m_46467_()+12; }
    }

    /**
     * Excludes dead or invulnerable mobs, the player's allies, tamed animals and tamed horses, and
     * anything farther than 12 blocks (144 squared).
     */
    private static boolean attackable(ServerPlayer p, Mob mob) { return mob.m_6084_() && !mob.m_20147_() && !mob.m_7307_(p) && !(mob instanceof TamableAnimal t && t.m_21824_()) && !(mob instanceof AbstractHorse h && h.m_30614_()) && mob.m_20280_(p) <= 144; }
    private void fight(ServerPlayer p) {
        // The stored attack target is reused while it stays loaded and attackable. In GUARD mode
        // the fallback is the nearest Enemy within 8 blocks of the player. With no target, ATTACK
        // ends in FOLLOW while GUARD keeps waiting.
        ServerLevel level=(ServerLevel)echo.m_9236_(); Mob target=null; if (targetMob!=null && level.m_8791_(targetMob) instanceof Mob m && attackable(p,m)) target=m; if (target==null && mode==Mode.GUARD) target=level.m_6443_(Mob.class, p.m_20191_().m_82400_(8), candidate -> candidate instanceof Enemy && attackable(p,candidate)).stream().min(Comparator.comparingDouble(p::m_20280_)).orElse(null); if (target==null) { if (mode==Mode.ATTACK) mode(Mode.FOLLOW); echo.navigation.task(null,null,false); echo.workTool(-1); return; }
        echo.workTool(HandheldAbility.SWORD.ordinal());
        // Canceling AttackEntityEvent prevents the hit. Seven damage is dealt as a player attack
        // by the fake. Only a hit that lands is charged 8 and knocks the mob 0.3 away from the
        // echo; a 20-tick delay follows every attempt.
        if (reach(target.m_20191_().m_82399_(), 2.6) && budget(p,8)) { var fake=worker(p,new ItemStack(Items.f_42388_)); try { if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(fake,target)) && target.m_6469_(level.m_269111_().m_269075_(fake), 7)) { pay(p,8); echo.workSwing(); target.m_147240_(.3,echo.m_20185_()-target.m_20185_(),echo.m_20189_()-target.m_20189_()); } } finally { fake.m_150109_().m_6211_(); nextAction=level.m_46467_()+20; } }
    }

    private void fetch(ServerPlayer p) {
        // The container must still be in bounds and still be a container block entity.
        if (!bounds(p,block) || !(echo.m_9236_().m_7702_(block) instanceof BaseContainerBlockEntity chest)) { notice(p,"That container is no longer nearby."); mode(Mode.FOLLOW); return; }
        if (!reach(Vec3.m_82512_(block), 3)) { if (++unsuccessful>60) { notice(p,"I couldn't reach that container. Move closer and ask again."); mode(Mode.FOLLOW); } return; }
        // Access is refused if the carrier may not build or interact, the right-click event is
        // canceled or denies block use, or the lock check fails. A ChestMenu's own container is
        // read in preference to the block entity. Items go into cargo up to `fetchCount`; any
        // remainder returns to its slot. With a count of 16 and a slot of 40 iron, 16 are taken;
        // if only 10 fit, 6 go back and the slot holds 30. Every outcome ends in FOLLOW.
        if (!budget(p,4)) return; var fake=worker(p, EnergyEquipment.isEnergy(p.m_21205_()) ? ItemStack.f_41583_ : p.m_21205_().m_41777_()); AbstractContainerMenu menu=null; try { var hit=new BlockHitResult(Vec3.m_82512_(block), Direction.UP, block, false); var event=ForgeHooks.onRightClickBlock(fake, InteractionHand.MAIN_HAND, block, hit); if (!p.m_36326_() || !echo.m_9236_().m_7966_(p, block) || event.isCanceled() || event.getUseBlock()==Event.Result.DENY || !chest.m_7525_(fake)) { notice(p,"That container's interaction or lock check refused access."); mode(Mode.FOLLOW); return; } var provider = echo.m_9236_().m_8055_(block).m_60750_(echo.m_9236_(), block); menu=provider==null?null:provider.m_7208_(0, fake.m_150109_(), fake); if (menu==null) { notice(p,"That container cannot be opened here."); mode(Mode.FOLLOW); return; } Container source = menu instanceof ChestMenu chestMenu ? chestMenu.m_39261_() : chest; var c=cargo(entry()); int moved=0; for (int i=0;i<source.m_6643_() && moved<fetchCount;i++) { var s=source.m_8020_(i); if (s.m_41619_() || EnergyEquipment.isEnergy(s) || !matches(s,filter) || !c.m_19183_(s)) continue; var taken=source.m_7407_(i, Math.min(fetchCount-moved,s.m_41613_())); int count=taken.m_41613_(); var left=c.m_19173_(taken); moved += count-left.m_41613_(); if (!left.m_41619_()) { if (source.m_8020_(i).m_41619_()) source.m_6836_(i,left); else source.m_8020_(i).m_41769_(left.m_41613_()); } } if (moved>0) { source.m_6596_(); save(c); pay(p,4); echo.workSwing(); } notice(p, moved>0 ? "Collected "+moved+" real items. Ask 'give me items' when you're ready." : "No matching item or no cargo space. Nothing was removed."); mode(Mode.FOLLOW); } finally { if (menu!=null) menu.m_6877_(fake); fake.m_150109_().m_6211_(); } }

    /**
     * Fills the player's 36 main slots from matching cargo slots. Empty slots take up to a full
     * stack; slots holding the same item and components take up to their remaining room. With 20
     * cargo diamonds and 60 diamonds in the first slot, 4 go there and 16 go on. Cargo is saved
     * even when nothing moved.
     */
    private String deliver(ServerPlayer p, String q) { var c=cargo(entry()); var term=itemFilter(q); int moved=0; for (int i=0;i<c.m_6643_();i++) { var s=c.m_8020_(i); if (s.m_41619_() || !matches(s,term)) continue; int before=s.m_41613_(); for (int slot=0; slot<36 && !s.m_41619_(); slot++) { var target=p.m_150109_().m_8020_(slot); if (target.m_41619_() || (ItemStack.m_150942_(target,s) && target.m_41613_()<target.m_41741_())) { int count=Math.min(s.m_41613_(), target.m_41619_()?s.m_41741_():target.m_41741_()-target.m_41613_()); if (target.m_41619_()) p.m_150109_().m_6836_(slot,s.m_41620_(count)); else { target.m_41769_(count); s.m_41774_(count); } } } moved += before-s.m_41613_(); } save(c); p.f_36096_.m_38946_(); if (moved>0) return "Here are "+moved+" real collected items. Anything that didn't fit stays in the ring's cargo."; return "I have no matching collected items, or your inventory is full. My captured equipment is a hologram and would disappear if I gave it away. Ask me to collect or fetch real items instead."; }
    /**
     * The budget of 10 is checked before and paid after the scan. The scan covers 17×7×17 blocks
     * around the echo and stops after 8 findings. Ores and blocks with block entities are listed
     * only if they are exposed and visible from the echo's eye, 1.6 above its feet. Visible living
     * hostile mobs within 8 blocks are counted.
     */
    private String survey(ServerPlayer p) { if (!budget(p,10)) return "A nearby survey needs 10 ring energy or the bound carrier's character Will at 100%."; var found=new ArrayList<String>(); var center=echo.m_20183_(); for (var at : BlockPos.m_121940_(center.m_7918_(-8,-3,-8), center.m_7918_(8,3,8))) { if (found.size()>=8) break; if (!bounds(p,at)) continue; var s=echo.m_9236_().m_8055_(at); var id=BuiltInRegistries.f_256975_.m_7981_(s.m_60734_()).m_135815_(); if (!s.m_155947_() && !id.contains("ore")) continue; if (!exposed(at) || !visible(echo.m_20182_().m_82520_(0,1.6,0), Vec3.m_82512_(at))) continue; found.add(s.m_60734_().m_49954_().getString()+" at "+BackupDialogue.location(at.m_121878_())); } long threats=echo.m_9236_().m_6443_(Mob.class, echo.m_20191_().m_82400_(8), m -> m instanceof Enemy && m.m_6084_() && visible(echo.m_20182_().m_82520_(0,1.6,0), m.m_146892_())).size(); pay(p,10); return "Current local survey: "+threats+" visible hostile mobs. "+(found.isEmpty()?"No visible ore or storage landmarks nearby.":String.join("; ", found)+".")+" These are new observations, not changes to my frozen home memory."; }
}
