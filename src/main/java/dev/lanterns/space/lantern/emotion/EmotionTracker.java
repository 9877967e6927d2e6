/*
 * Turns server events into deeds recorded on each player's EmotionProfile, held in the server-wide
 * EmotionData. Kills and breeding are queued in pending and only recorded at the end of the server
 * tick once the outcome is confirmed, while trades are recorded at once. beforeClick and
 * afterClick work as a pair around one container click, comparing a village chest's contents
 * before and after to detect theft. The tick handler also periodically counts online time,
 * darkness and daylight exposure and resolves raids watched after a raider kill. All transient
 * state is kept per player UUID in static maps, and logout and server stop clear it.
 */
package dev.lanterns.space.lantern.emotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.TradeWithVillagerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class EmotionTracker {
    private EmotionTracker() {}

    /**
     * Death and breed candidates gathered during the tick; tick() confirms or drops every entry
     * and then empties the list.
     */
    private static final List<Pending> pending = new ArrayList<>();
    /**
     * Position of each player's most recent right-clicked block, used by beforeClick when the open
     * container is not itself a block entity.
     */
    private static final Map<UUID, BlockPos> lastChest = new HashMap<>();
    /**
     * Per-player darkness counter, capped at 70, advanced once per periodic pass in tick().
     */
    private static final Map<UUID, Integer> darkness = new HashMap<>();
    /**
     * Snapshots taken by beforeClick and consumed by afterClick for the same player.
     */
    private static final Map<UUID, List<Theft>> clicks = new HashMap<>();

    /**
     * A player passes only if three checks on the player hold and it is not a FakePlayer; every
     * recording path goes through this.
     */
    public static boolean eligible(ServerPlayer player) {
        return player.m_6084_() && !player.m_7500_() && !player.m_5833_() && !(player instanceof FakePlayer);
    }

    /**
     * Returns whatever the profile reports as changed, but m_77762_ is called on the data even
     * when nothing changed.
     */
    public static boolean record(ServerPlayer player, Deed deed, String evidence) {
        if (!eligible(player)) return false;
        EmotionData data = EmotionData.get(player.f_8924_);
        EmotionProfile profile = data.profile(player.m_20148_());
        boolean changed = profile.record(deed, evidence, player.f_8924_.m_129783_().m_46467_());
        data.m_77762_();
        return changed;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !eligible(player)) return;
        LivingEntity entity = event.getEntity();
        // Order matters: a villager is tested first, and a tamed pet or horse counts as PET before
        // the Enemy test, so other types fall through to ANIMAL or to null, which is ignored.
        Deed kind = entity instanceof Villager ? Deed.VILLAGER
                : entity instanceof TamableAnimal pet && pet.m_21824_() || entity instanceof AbstractHorse horse && horse.m_30614_() ? Deed.PET
                : entity instanceof Enemy ? Deed.MONSTER
                : entity instanceof Animal || entity instanceof WaterAnimal || entity instanceof AmbientCreature ? Deed.ANIMAL : null;
        // -1 means no raid; a raider still attached to a raid contributes that raid's id so tick()
        // can start watching it.
        int raid = entity instanceof Raider raider && raider.m_37885_() != null ? raider.m_37885_().m_37781_() : -1;
        // Confirmed at the end of the tick, once the death has actually gone through
        if (kind != null) pending.add(new Pending(player, entity, kind, entity.m_20148_().toString(), false, raid));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void bred(BabyEntitySpawnEvent event) {
        if (!(event.getCausedByPlayer() instanceof ServerPlayer player) || !eligible(player) || event.getChild() == null) return;
        // Parent A's UUID is the evidence, and the child flag makes tick() confirm the baby is
        // present in its level instead of dead.
        pending.add(new Pending(player, event.getChild(), Deed.BREED, event.getParentA().m_20148_().toString(), true, -1));
    }

    @SubscribeEvent
    public static void traded(TradeWithVillagerEvent event) {
        // Only a Villager counts, so other AbstractVillager subtypes are skipped; eligibility is
        // checked inside record.
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getAbstractVillager() instanceof Villager)) return;
        record(player, Deed.TRADE, event.getAbstractVillager().m_20148_().toString());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer) {
            BlockEntity found = event.getLevel().m_7702_(event.getPos());
            // A player-placed container is flagged as the player's own and loses any village flag,
            // so villageChest never treats it as village supplies.
            if (found instanceof RandomizableContainerBlockEntity chest) {
                chest.getPersistentData().m_128379_("LanternsPlayerContainer", true);
                chest.getPersistentData().m_128473_("LanternsVillageSupplies");
                chest.m_6596_();
            }
        }
    }

    /**
     * The player flag always wins; otherwise a village flag, once set from the loot table prefix,
     * stays set even after the loot table is gone.
     */
    private static boolean villageChest(RandomizableContainerBlockEntity chest) {
        CompoundTag data = chest.getPersistentData();
        if (data.m_128471_("LanternsPlayerContainer")) return false;
        // The loot table is only present until the chest is first opened, so remember it
        if (!data.m_128471_("LanternsVillageSupplies") && chest.m_187482_().m_128461_("LootTable").startsWith("minecraft:chests/village/")) {
            data.m_128379_("LanternsVillageSupplies", true);
            chest.m_6596_();
        }
        return data.m_128471_("LanternsVillageSupplies");
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void opening(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        lastChest.put(player.m_20148_(), event.getPos().m_7949_());
        for (Direction side : Direction.values()) {
            // UP stands in for the clicked block itself
            BlockPos position = side == Direction.UP ? event.getPos() : event.getPos().m_121945_(side);
            if (player.m_9236_().m_46805_(position)) {
                BlockEntity found = player.m_9236_().m_7702_(position);
                if (found instanceof RandomizableContainerBlockEntity chest) villageChest(chest);
            }
        }
    }

    /**
     * Keys are the full stack tag, so stacks differing only in count merge: slots of 3 and 2
     * identical bread give one key with 5.
     */
    private static Map<CompoundTag, Integer> contents(Container container) {
        HashMap<CompoundTag, Integer> result = new HashMap<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) {
                CompoundTag key = stack.m_41739_(new CompoundTag());
                // Normalize the count so equal items share one key
                key.m_128344_("Count", (byte) 1);
                result.merge(key, stack.m_41613_(), Integer::sum);
            }
        }
        return result;
    }

    public static void beforeClick(Player player, AbstractContainerMenu menu) {
        if (!(player instanceof ServerPlayer server)) return;
        // Any stale snapshot from an earlier click is discarded first, so afterClick only sees
        // this click's data.
        clicks.remove(server.m_20148_());
        if (!eligible(server) || !(menu instanceof ChestMenu chest) || menu != server.f_36096_) return;
        Container container = chest.m_39261_();
        List<BlockPos> positions = new ArrayList<>();
        // A single chest supplies its own position; otherwise the stored click position and its
        // four horizontal neighbours are tried to find the halves of a double chest.
        if (container instanceof RandomizableContainerBlockEntity source) positions.add(source.m_58899_());
        else if (lastChest.containsKey(server.m_20148_())) {
            BlockPos stored = lastChest.get(server.m_20148_());
            positions.add(stored);
            for (Direction side : Direction.Plane.HORIZONTAL) positions.add(stored.m_121945_(side));
        }
        for (BlockPos candidate : positions) {
            if (server.m_9236_().m_46805_(candidate) && server.m_9236_().m_7702_(candidate) instanceof RandomizableContainerBlockEntity source
                    && (container == source || container instanceof CompoundContainer combined && combined.m_18927_(source)) && villageChest(source)) {
                clicks.computeIfAbsent(server.m_20148_(), ignored -> new ArrayList<>()).add(new Theft(menu, source, candidate.m_7949_(), contents(source)));
            }
        }
    }

    public static void afterClick(Player player, AbstractContainerMenu menu) {
        if (!(player instanceof ServerPlayer server)) return;
        List<Theft> watched = clicks.remove(server.m_20148_());
        if (watched == null) return;
        for (Theft theft : watched) {
            Map<CompoundTag, Integer> after = contents(theft.container);
            // Theft means the same menu and any item key whose count dropped: bread going from 5
            // to 3 counts, while moving items between slots of the chest does not.
            boolean taken = theft.menu == menu && theft.before.entrySet().stream().anyMatch(entry -> after.getOrDefault(entry.getKey(), 0) < entry.getValue());
            // Evidence is the dimension location plus the packed block position, so each chest
            // half is identified separately.
            if (taken) record(server, Deed.THEFT, server.m_9236_().m_46472_().m_135782_() + ":" + theft.pos.m_121878_());
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // A copy is iterated and the whole list cleared afterwards, so unconfirmed entries are
        // dropped rather than retried next tick.
        for (Pending entry : List.copyOf(pending)) {
            boolean happened = entry.child ? !entry.entity.m_213877_()
                    && entry.entity.m_9236_().m_6815_(entry.entity.m_19879_()) == entry.entity : entry.entity.m_21224_();
            // Eligibility is rechecked because the player may have changed state since the event
            // was queued.
            if (happened && eligible(entry.player)) {
                record(entry.player, entry.deed, entry.evidence);
                if (entry.raid >= 0) {
                    EmotionData data = EmotionData.get(entry.player.f_8924_);
                    data.profile(entry.player.m_20148_()).watchRaid(entry.entity.m_9236_().m_46472_().m_135782_().toString(), entry.raid, entry.player.f_8924_.m_129783_().m_46467_());
                    data.m_77762_();
                }
            }
        }
        pending.clear();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // The rest runs only when m_129921_() is a multiple of 20, so all per-player counters
        // below advance once per such pass.
        if (server == null || server.m_129921_() % 20 != 0) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // An ineligible player loses accumulated darkness, so it restarts from zero.
            if (!eligible(player)) {
                darkness.remove(player.m_20148_());
                continue;
            }
            EmotionData data = EmotionData.get(server);
            EmotionProfile profile = data.profile(player.m_20148_());
            profile.onlineSecond();
            data.m_77762_();
            boolean dark = player.m_284548_().m_46805_(player.m_20183_())
                    && player.m_9236_().m_45517_(LightLayer.BLOCK, player.m_20183_()) == 0
                    && player.m_9236_().m_45517_(LightLayer.SKY, player.m_20183_()) == 0
                    && !player.m_21023_(MobEffects.f_19611_);
            // Any non-dark pass resets the counter to zero; a dark pass adds one.
            int seconds = dark ? darkness.getOrDefault(player.m_20148_(), 0) + 1 : 0;
            darkness.put(player.m_20148_(), Math.min(70, seconds));
            // On reaching 70 the deed is recorded and the counter set to 60, so continued darkness
            // records again every 10 passes: 69 to 70 records, then 61 up to 70 again.
            if (seconds >= 70) {
                record(player, Deed.DARKNESS, "exposure");
                darkness.put(player.m_20148_(), 60);
            }
            // Recorded on every qualifying pass; any limiting is left to the profile.
            if (!dark && player.m_9236_().m_46461_() && player.m_9236_().m_45527_(player.m_20183_()) && player.m_9236_().m_46803_(player.m_20183_()) >= 12) {
                record(player, Deed.LIGHT, "daylight");
            }
            long now = server.m_129783_().m_46467_();
            // A copy is iterated because forgetRaid removes from the profile's list.
            for (EmotionProfile.RaidWatch watch : List.copyOf(profile.raids())) {
                ServerLevel dimension = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(watch.dimension())));
                Raid raid = dimension == null ? null : dimension.m_8905_().m_37958_(watch.id());
                // A watch whose dimension or raid cannot be found is kept until the 48000 window
                // from its start time passes.
                if (raid != null && raid.m_37767_()) {
                    record(player, Deed.RESCUE, watch.dimension() + ":" + watch.id());
                    profile.forgetRaid(watch);
                } else if (now - watch.at() > 48_000L || raid != null && (raid.m_37762_() || raid.m_37768_())) {
                    profile.forgetRaid(watch);
                }
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Queued pending entries are not removed here; tick() drops them if the player is no
        // longer eligible.
        lastChest.remove(event.getEntity().m_20148_());
        darkness.remove(event.getEntity().m_20148_());
        clicks.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        pending.clear();
        darkness.clear();
        clicks.clear();
        lastChest.clear();
    }

    /**
     * child selects which confirmation test tick() applies; raid is -1 when there is nothing to
     * watch.
     */
    private record Pending(ServerPlayer player, LivingEntity entity, Deed deed, String evidence, boolean child, int raid) {}

    /**
     * before holds the item totals snapshotted by beforeClick for comparison against the container
     * after the click.
     */
    private record Theft(AbstractContainerMenu menu, Container container, BlockPos pos, Map<CompoundTag, Integer> before) {}
}
