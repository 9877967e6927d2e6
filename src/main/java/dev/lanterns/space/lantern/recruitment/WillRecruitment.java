/*
 * Runs the server side of the Will trial. start saves a return point in RecruitmentData, moves the
 * player into their own cell of the dream dimension, spawns a WillVision ring there and mounts the
 * player on it. Each phase change is sent to the client together with the trial's token. The
 * server tick counts each phase down, moves the ring along the flight path in phase 2 and advances
 * the trial on timeout, while client answers and chat answers go through decide. end removes the
 * trial, discards the ring, dismounts and wakes the player, and grant follows end by handing out a
 * ring with a fresh RingId.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.ConstructLibrary;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.LanternCreative;
import dev.lanterns.space.lantern.LanternPalette;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Will trial: a dream in which a green, yellow or violet ring questions the player, carries them
 * to the ring and, on the right answers, binds it. Phases sent to the client: 0 gathering, 1 first
 * question, 2 flight, 3 take the ring, 4 second question (yellow), 5 and 6 waking, -1 over.
 */
@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class WillRecruitment {
    /**
     * Built in the static block below with AUTOMATIC as its one option, which tick reads for every
     * player who has no trial.
     */
    public static final ForgeConfigSpec CONFIG;
    public static final ForgeConfigSpec.BooleanValue AUTOMATIC;
    /**
     * Key of the dream dimension; tick ends a trial whose player is in any other dimension before
     * phase 6.
     */
    public static final ResourceKey<Level> DREAM = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("lanternsspace", "will_dream"));
    /** Each player's trial runs in its own cell of the dream, this many blocks apart on x. */
    private static final int CELL_SPACING = 1024, GATHER_TICKS = 100, RING_TICKS = 1200, WAKE_TICKS = 20;
    /**
     * Trials in progress keyed by player UUID. They live only in memory, so a restart loses them;
     * the saved DreamCorps entry is what lets wake still return the player afterwards.
     */
    private static final Map<UUID, Trial> ACTIVE = new HashMap<>();

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        AUTOMATIC = builder.comment("Start the Will trial by itself when a ringless player's Will passes 700")
                .define("automaticTrial", true);
        CONFIG = builder.build();
    }

    /**
     * token lets answer ignore messages from an earlier trial of the same player; ring is null
     * once claimed, or if the vision entity could not be created.
     */
    private static final class Trial {
        final UUID token = UUID.randomUUID();
        final String color;
        final Vec3 origin;
        WillVision ring;
        /**
         * ticks is decremented once per server tick in tick, and the phase moves on when it
         * reaches 0.
         */
        int phase, ticks;
        Trial(String color, Vec3 origin) { this.color = color; this.origin = origin; }
    }

    /** The dream holds the player's input, except in phase 3 when they walk to the ring and take it. */
    public static boolean dreaming(ServerPlayer player) {
        Trial trial = ACTIVE.get(player.m_20148_());
        // Also false when there is no trial, which login relies on to wake a player cut off by a
        // restart.
        return trial != null && trial.phase != 3;
    }

    public static String color(ServerPlayer player) {
        // Falls back to "green" when the player has no trial.
        Trial trial = ACTIVE.get(player.m_20148_());
        return trial == null ? "green" : trial.color;
    }

    public static boolean owns(UUID player, WillVision vision) {
        Trial trial = ACTIVE.get(player);
        // Compares entity identity, so it becomes false once claim has cleared ring or a new trial
        // has spawned another vision.
        return trial != null && trial.ring == vision;
    }

    /** Development entry: the trial of the asked colour starts at once, whatever the player's Will. */
    public static String showcase(ServerPlayer player, String color) {
        // Only these three colours pass; start still applies its own refusals.
        if (!Set.of("green", "yellow", "violet").contains(color)) return "Unknown Will trial.";
        return start(player, color);
    }

    private static String start(ServerPlayer player, String color) {
        // Refuses a second trial, a trial during a journey, and a dead player.
        if (ACTIVE.containsKey(player.m_20148_()) || SpaceTravel.active(player) || !player.m_6084_()) return "Finish the current encounter or journey first.";
        ServerLevel dream = player.f_8924_.m_129880_(DREAM);
        if (dream == null) return "The dream is unavailable.";
        RecruitmentData data = RecruitmentData.get(player.f_8924_);
        CompoundTag record = data.player(player.m_20148_());
        // The return point is saved so a logout or restart in the dream still wakes the player where
        // they were.
        record.m_128359_("DreamCorps", color);
        record.m_128359_("ReturnLevel", player.m_9236_().m_46472_().m_135782_().toString());
        record.m_128347_("ReturnX", player.m_20185_()); record.m_128347_("ReturnY", player.m_20186_()); record.m_128347_("ReturnZ", player.m_20189_());
        // Trials sit CELL_SPACING apart on x, so cell 3 puts the origin at x 3072 and players'
        // trials never share ground.
        int cell = data.cell(record);
        // Marks the data dirty so the return point is written with the save.
        data.m_77762_();
        Trial trial = new Trial(color, new Vec3((double) cell * CELL_SPACING, 0, 0));
        ACTIVE.put(player.m_20148_(), trial);
        // The player starts at the beginning of the flight path relative to the cell origin; the
        // ring is spawned at the same point and the player mounted on it.
        Vec3 start = trial.origin.m_82549_(WillTrial.flight(0));
        player.m_8999_(dream, start.f_82479_, start.f_82480_, start.f_82481_, 0f, 0f);
        trial.ring = LanternContent.WILL_VISION.get().m_20615_(dream);
        if (trial.ring != null) {
            trial.ring.owner = player.m_20148_();
            trial.ring.color(color);
            trial.ring.m_146884_(start);
            dream.m_7967_(trial.ring);
            player.m_20329_(trial.ring);
        }
        // Gathering lasts GATHER_TICKS (100) unless the client reports ready sooner.
        phase(player, trial, 0, GATHER_TICKS);
        return "The " + color + " light reaches into your dream.";
    }

    /**
     * Every phase change passes through here so the client always holds the current phase, ticks
     * and token; only end sends the closing -1 itself.
     */
    private static void phase(ServerPlayer player, Trial trial, int phase, int ticks) {
        trial.phase = phase;
        trial.ticks = ticks;
        RecruitmentNetwork.status(player, trial.token, phase, ticks);
    }

    /** Takes the client's answers: -1 yes, 1 no, -2 the question closed, 3 ready in the dream. */
    public static void answer(ServerPlayer player, UUID token, int phase, int action) {
        Trial trial = ACTIVE.get(player.m_20148_());
        // A wrong token or a phase mismatch means a stale message from the client, and it is
        // dropped.
        if (trial == null || !trial.token.equals(token) || trial.phase != phase) return;
        // A closed question ends the trial in any phase.
        if (action == -2) finish(player, "You wake before the light can finish.");
        else if (action == 3 && phase == 0) phase(player, trial, 1, WillTrial.ANSWER_TICKS);
        else if ((action == -1 || action == 1) && (phase == 1 || phase == 4)) decide(player, trial, action);
    }

    /**
     * Called from both answer and chat. A pass in phase 1 leads to the flight, and a pass in phase
     * 4, yellow's second question, leads to waking.
     */
    private static void decide(ServerPlayer player, Trial trial, int action) {
        // Green asks "Are you afraid?" and wants a no; yellow asks whether you know fear and would use
        // it, violet whether you will protect what you love, and both want a yes.
        boolean passed = trial.color.equals("green") ? action == 1 : action == -1;
        if (!passed) finish(player, "The " + trial.color + " light fades. It was not looking for you.");
        else if (trial.phase == 1) phase(player, trial, 2, WillTrial.FLIGHT_TICKS);
        else phase(player, trial, 5, WAKE_TICKS);
    }

    /** The player took the dream ring from the vision in its last phase. */
    public static void claim(ServerPlayer player) {
        Trial trial = ACTIVE.get(player.m_20148_());
        // Only valid while the ring hovers waiting in phase 3.
        if (trial == null || trial.phase != 3) return;
        if (trial.ring != null) trial.ring.m_146870_();
        trial.ring = null;
        // Yellow has a second question before waking; green and violet go straight to phase 5.
        if (trial.color.equals("yellow")) phase(player, trial, 4, WillTrial.ANSWER_TICKS);
        else phase(player, trial, 5, WAKE_TICKS);
    }

    /** Ends a trial early: the player wakes where they were, without a ring. */
    public static void finish(ServerPlayer player, String message) {
        // The message is sent only if a trial was actually ended, so repeated calls stay silent.
        if (end(player)) SpaceTravel.message(player, message);
    }

    private static boolean end(ServerPlayer player) {
        // Removing the trial first means tick, answer and chat no longer see it during the
        // teardown below.
        Trial trial = ACTIVE.remove(player.m_20148_());
        if (trial == null) return false;
        if (trial.ring != null) trial.ring.m_146870_();
        // The player is dismounted from the ring before wake teleports them.
        player.m_8127_();
        wake(player);
        RecruitmentNetwork.status(player, trial.token, -1, 0);
        return true;
    }

    private static void wake(ServerPlayer player) {
        RecruitmentData data = RecruitmentData.get(player.f_8924_);
        CompoundTag record = data.player(player.m_20148_());
        // Without a saved DreamCorps there is nothing to return from; this makes a second call
        // after phase 5 a no-op.
        if (record.m_128461_("DreamCorps").isEmpty()) return;
        // The level is looked up by the saved key and falls back to the overworld if that level no
        // longer exists.
        ServerLevel level = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(record.m_128461_("ReturnLevel"))));
        if (level == null) level = player.f_8924_.m_129783_();
        player.m_8999_(level, record.m_128459_("ReturnX"), record.m_128459_("ReturnY"), record.m_128459_("ReturnZ"), player.m_146908_(), player.m_146909_());
        // Clearing DreamCorps ensures the return happens only once.
        record.m_128473_("DreamCorps");
        data.m_77762_();
    }

    private static void grant(ServerPlayer player, Trial trial) {
        // end runs first; the player was already woken in phase 5, so its wake does nothing here.
        end(player);
        ItemStack ring = LanternCreative.ring(LanternPalette.forId(trial.color));
        UUID id = UUID.randomUUID();
        ring.m_41784_().m_128362_("RingId", id);
        ConstructLibrary.ensure(ring);
        // When the inventory has no room, the ring is dropped at the player instead.
        if (!player.m_150109_().m_36054_(ring)) player.m_36176_(ring, false);
        RecruitmentData data = RecruitmentData.get(player.f_8924_);
        CompoundTag record = data.player(player.m_20148_());
        // The same RingId is kept in the player's record and on the stack.
        record.m_128362_("RingId", id);
        // Only green marks the trial completed, which feeds eligibility for the automatic trial.
        if (trial.color.equals("green")) record.m_128379_("Completed", true);
        data.m_77762_();
        EmotionData emotions = EmotionData.get(player.f_8924_);
        if (trial.color.equals("green")) emotions.profile(player.m_20148_()).recruitGreen();
        else emotions.profile(player.m_20148_()).recruit(trial.color);
        emotions.m_77762_();
        SpaceTravel.message(player, "You wake with the " + trial.color + " ring on your hand.");
    }

    /**
     * Runs once per server tick, at the END phase.
     */
    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Trial trial = ACTIVE.get(player.m_20148_());
            if (trial == null) {
                // Players without a trial are checked only when their own tick count is a multiple
                // of 40, e.g. at 0, 40 and 80.
                if (AUTOMATIC.get() && player.f_19797_ % 40 == 0) automatic(player);
                continue;
            }
            // && binds tighter than ||, so death always ends the trial, while leaving the dream
            // ends it only before phase 6, when the player has not yet been woken.
            if (!player.m_6084_() || !player.m_9236_().m_46472_().equals(DREAM) && trial.phase < 6) {
                finish(player, "The dream breaks.");
                continue;
            }
            trial.ticks--;
            if (trial.phase == 2 && trial.ring != null) {
                // FLIGHT_TICKS - ticks is the number of ticks since the flight began, so the ring
                // follows the path from flight(0) onward.
                Vec3 at = trial.origin.m_82549_(WillTrial.flight(WillTrial.FLIGHT_TICKS - trial.ticks));
                trial.ring.m_146884_(at);
                trial.ring.f_19864_ = true;
            }
            // Phases advance only once their ticks have run out.
            if (trial.ticks > 0) continue;
            switch (trial.phase) {
                // The first question opens after gathering even if the client never reported
                // ready.
                case 0 -> phase(player, trial, 1, WillTrial.ANSWER_TICKS);
                case 1, 4 -> finish(player, "No answer came. The light moves on.");
                case 2 -> {
                    // The flight ends on the ground; the ring hovers a few steps ahead to be taken.
                    player.m_8127_();
                    if (trial.ring != null) {
                        // The ring is moved 1 up and 3 along z from where the flight left it.
                        trial.ring.m_146884_(trial.ring.m_20182_().m_82520_(0, 1, 3));
                        trial.ring.phase(3);
                    }
                    phase(player, trial, 3, RING_TICKS);
                }
                // The ring was not taken within RING_TICKS (1200).
                case 3 -> finish(player, "The ring leaves without you.");
                // Waking happens here, in phase 5; phase 6 then waits WAKE_TICKS before grant.
                case 5 -> { wake(player); phase(player, trial, 6, WAKE_TICKS); }
                default -> grant(player, trial);
            }
        }
    }

    /**
     * Starts a green trial only when WillTrial.eligible accepts the Will score, the Completed
     * flag, whether any inventory slot holds a ring and DreamCorps, and the player is neither on a
     * journey nor in a spectrum bond.
     */
    private static void automatic(ServerPlayer player) {
        CompoundTag record = RecruitmentData.get(player.f_8924_).player(player.m_20148_());
        int will = EmotionData.get(player.f_8924_).profile(player.m_20148_()).score(Emotion.WILL);
        if (WillTrial.eligible(will, record.m_128471_("Completed"), IntStream.range(0, player.m_150109_().m_6643_()).anyMatch(i -> player.m_150109_().m_8020_(i).m_150930_(LanternContent.RING.get())), record.m_128461_("DreamCorps"))
                && !SpaceTravel.active(player) && SpectrumBonds.color(player).isEmpty())
            start(player, "green");
    }

    /** During a question the answer may also be typed in chat; it is not broadcast. */
    @SubscribeEvent
    public static void chat(ServerChatEvent event) {
        Trial trial = ACTIVE.get(event.getPlayer().m_20148_());
        // Only while a question is open; any other chat passes through untouched.
        if (trial == null || trial.phase != 1 && trial.phase != 4) return;
        int action = WillTrial.answer(event.getRawText());
        // 0 means the text is not an answer, so the message is broadcast as usual.
        if (action == 0) return;
        event.setCanceled(true);
        decide(event.getPlayer(), trial, action);
    }

    /**
     * A freshly logged-in player has no trial in memory, so dreaming is false and wake returns
     * them if DreamCorps was left saved.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // A trial cut off by a restart leaves its return point behind: the player wakes there.
        if (event.getEntity() instanceof ServerPlayer player && !dreaming(player)) wake(player);
    }

    /**
     * end wakes the player before they leave, and no message is sent.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) end(player);
    }

    /**
     * Only the in-memory trials go; saved DreamCorps entries stay so login can wake those players
     * later.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { ACTIVE.clear(); }

    private WillRecruitment() {}
}
