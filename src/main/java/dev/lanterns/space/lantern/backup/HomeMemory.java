/*
 * Learns a player's home bed from sleep-finished events, then surveys the blocks around it over
 * many server ticks. After two consecutive sleeps in the same bed and dimension, the bed is stored
 * as home and a survey is queued in the shared static JOBS map. tick() advances one queued survey
 * per call by 2048 cells of a 71-cube centred on the bed. Inside a sphere of radius 35, the survey
 * keeps cells holding a block entity or one of the listed blocks, with container contents tallied.
 * A finished survey is written to the player's home tag only if that home has not changed
 * meanwhile.
 */
package dev.lanterns.space.lantern.backup;

import dev.lanterns.space.lantern.LanternContent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Learns a player's home bed from repeated sleeps and surveys the blocks around it a slice at a time per server tick. */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class HomeMemory {
    public static final int RADIUS = 35;
    /**
     * One survey per player, in insertion order; request() admits at most 8.
     */
    private static final Map<UUID, Survey> JOBS = new LinkedHashMap<>();
    /**
     * Round-robin counter that picks which survey advances on the next tick.
     */
    private static long cursor;

    @SubscribeEvent
    public static void slept(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Only players still sleeping when the night ends, and who have a sleeping position, are
        // recorded.
        for (ServerPlayer player : level.m_6907_()) if (player.m_5803_()) player.m_21257_().ifPresent(pos -> recordSleep(player, pos));
    }

    /** Counts consecutive sleeps in the same bed; a second sleep in the same 24000-tick night and dimension is ignored. */
    public static void recordSleep(ServerPlayer player, BlockPos bed) {
        BackupData data = BackupData.get(player.f_8924_);
        CompoundTag home = data.home(player.m_20148_());
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // The night index is the level time divided by 24000, so a time of 50000 is night 2.
        long night = player.m_9236_().m_46468_() / 24000L;
        if (home.m_128441_("SleepNight") && home.m_128454_("SleepNight") == night && home.m_128461_("SleepDimension").equals(dimension)) return;
        boolean consecutive = home.m_128461_("SleepDimension").equals(dimension) && home.m_128454_("SleepBed") == bed.m_121878_();
        // A sleep in a different bed or dimension restarts the count at 1.
        home.m_128405_("Sleeps", consecutive ? home.m_128451_("Sleeps") + 1 : 1);
        home.m_128356_("SleepNight", night);
        home.m_128356_("SleepBed", bed.m_121878_());
        home.m_128359_("SleepDimension", dimension);
        if (home.m_128451_("Sleeps") >= 2) {
            // A changed home discards the stored survey and any running job, so a result for the
            // old bed is never saved.
            if (!home.m_128461_("HomeDimension").equals(dimension) || home.m_128454_("HomeBed") != bed.m_121878_()) { home.m_128473_("Survey"); home.m_128473_("SurveyAt"); JOBS.remove(player.m_20148_()); }
            home.m_128356_("HomeBed", bed.m_121878_());
            home.m_128359_("HomeDimension", dimension);
            request(player);
        }
        data.m_77762_();
    }

    public static void request(ServerPlayer player) {
        CompoundTag home = BackupData.get(player.f_8924_).homeCopy(player.m_20148_());
        // Does nothing without a home, when this player already has a survey, or when 8 surveys
        // are running.
        if (!home.m_128441_("HomeDimension") || JOBS.containsKey(player.m_20148_()) || JOBS.size() >= 8) return;
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(home.m_128461_("HomeDimension")));
        ServerLevel level = player.f_8924_.m_129880_(dimension);
        // The player must be in the home dimension, within 64 blocks of the bed (squared 4096).
        if (level == null || player.m_9236_() != level || player.m_20183_().m_123331_(BlockPos.m_122022_(home.m_128454_("HomeBed"))) > 64 * 64) return;
        JOBS.put(player.m_20148_(), new Survey(level, BlockPos.m_122022_(home.m_128454_("HomeBed"))));
    }

    /**
     * A percentage of cells scanned, or -1 with no running survey. For example, 178955 of 357911
     * cells gives 50.
     */
    public static int progress(UUID owner) { Survey job = JOBS.get(owner); return job == null ? -1 : (int) (job.at * 100 / Survey.TOTAL); }

    public static void tick(MinecraftServer server) {
        // Each online player is retried whenever their own tick count is a multiple of 1200.
        for (ServerPlayer player : server.m_6846_().m_11314_()) if (player.f_19797_ % 1200 == 0) request(player);
        if (JOBS.isEmpty()) return;
        ArrayList<UUID> order = new ArrayList<>(JOBS.keySet());
        // The key list is rebuilt every tick and floorMod keeps the index in range as surveys come
        // and go, so running surveys take turns.
        UUID owner = order.get((int) Math.floorMod(cursor++, order.size()));
        // At 2048 cells per call, one survey needs 175 of its turns to finish.
        Survey job = JOBS.get(owner); job.step(2048);
        if (job.at < Survey.TOTAL) return;
        BackupData data = BackupData.get(server); CompoundTag home = data.home(owner);
        if (home.m_128454_("HomeBed") == job.bed.m_121878_() && home.m_128461_("HomeDimension").equals(job.level.m_46472_().m_135782_().toString())) {
            home.m_128365_("Survey", job.points.m_6426_()); home.m_128356_("SurveyAt", server.m_129783_().m_46467_()); home.m_128379_("Partial", job.partial); data.m_77762_();
        }
        // A finished survey is removed even when its result was discarded.
        JOBS.remove(owner);
    }

    public static void clear() { JOBS.clear(); cursor = 0; }

    private static final class Survey {
        /**
         * WIDTH is 71 and TOTAL is 357911 cells.
         */
        static final int WIDTH = RADIUS * 2 + 1, TOTAL = WIDTH * WIDTH * WIDTH;
        final ServerLevel level; final BlockPos bed; final ListTag points = new ListTag(); int at; boolean partial;
        Survey(ServerLevel level, BlockPos bed) { this.level = level; this.bed = bed.m_7949_(); }
        void step(int budget) {
            int end = Math.min(TOTAL, at + budget);
            while (at < end) {
                // x changes fastest, then y, then z. For example, at 72 gives x -34, y -34, z -35.
                int x = at % WIDTH - RADIUS, y = (at / WIDTH) % WIDTH - RADIUS, z = at / (WIDTH * WIDTH) - RADIUS; at++;
                if (x * x + y * y + z * z > RADIUS * RADIUS) continue;
                BlockPos pos = bed.m_7918_(x, y, z);
                if (!level.m_46739_(pos)) continue;
                LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
                // A chunk that is not available is skipped, and the survey is marked partial.
                if (chunk == null) { partial = true; continue; }
                BlockState state = chunk.m_8055_(pos);
                BlockEntity blockEntity = chunk.m_62954_().get(pos);
                // A cell qualifies when it is not air and either has a block entity or is one of
                // the listed blocks.
                boolean source = !state.m_60795_() && (blockEntity != null || state.m_60713_(Blocks.f_50091_) || state.m_60713_(Blocks.f_50322_) || state.m_60713_(Blocks.f_50323_) || state.m_60713_(Blocks.f_50324_) || state.m_60713_(Blocks.f_50625_) || state.m_60713_(Blocks.f_50621_) || state.m_60713_(Blocks.f_50679_) || state.m_60713_(Blocks.f_50623_) || state.m_60713_(Blocks.f_50617_));
                if (!source || blockEntity instanceof LanternContent.ConstructData) continue;
                // At most 96 points are kept; anything beyond that marks the survey partial.
                if (points.size() >= 96) { partial = true; continue; }
                CompoundTag point = new CompoundTag(); point.m_128356_("Pos", pos.m_121878_()); point.m_128359_("Name", state.m_60734_().m_49954_().getString());
                point.m_128359_("Block", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
                if (blockEntity instanceof Container container) {
                    // A container whose saved data still carries a LootTable key gets
                    // UnknownContents instead of an item list.
                    if (blockEntity.m_187482_().m_128441_("LootTable")) { point.m_128379_("UnknownContents", true); partial = true; }
                    else {
                        // Reads up to 256 slots and up to 64 distinct item ids, summing counts per
                        // id in first-seen order. For example, stacks of 64 and 10 of one item
                        // give Count 74.
                        LinkedHashMap<String, CompoundTag> items = new LinkedHashMap<>(); int slots = Math.min(256, container.m_6643_());
                        if (slots != container.m_6643_()) partial = true;
                        for (int slot = 0; slot < slots; slot++) {
                            ItemStack stack = container.m_8020_(slot); if (stack.m_41619_()) continue;
                            String id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
                            if (!items.containsKey(id) && items.size() >= 64) { partial = true; continue; }
                            CompoundTag item = items.computeIfAbsent(id, key -> { CompoundTag value = new CompoundTag(); value.m_128359_("Id", key); value.m_128359_("Name", stack.m_41720_().m_41466_().getString()); return value; });
                            item.m_128405_("Count", item.m_128451_("Count") + stack.m_41613_());
                        }
                        ListTag list = new ListTag(); items.values().forEach(list::add); point.m_128365_("Items", list);
                    }
                }
                points.add(point);
            }
        }
    }

    private HomeMemory() {}
}
