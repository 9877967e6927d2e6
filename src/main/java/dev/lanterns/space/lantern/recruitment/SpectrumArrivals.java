/*
 * Drives forced ring arrivals and tracks pet deaths on the server. start checks a player, spawns a
 * WillVision ring above a ground point beside them and registers it in ACTIVE. The end-of-tick
 * handler then moves each ring through fall, landing, pause and homing phases until it reaches the
 * player and SpectrumBonds binds its color, with a red bond also setting off burst. The same tick
 * starts new arrivals for eligible players and consumes the pet deaths that petDied queues in
 * LOSSES, using the owner and taming time that tame and petSeen store on each pet. logout and stop
 * drop the shared static state.
 */
package dev.lanterns.space.lantern.recruitment;

import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.lantern.LanternContent;
import dev.lanterns.space.lantern.emotion.Emotion;
import dev.lanterns.space.lantern.emotion.EmotionData;
import dev.lanterns.space.lantern.emotion.EmotionProfile;
import dev.lanterns.space.lantern.emotion.EmotionTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class SpectrumArrivals {
    /**
     * Holds at most one arrival per player id; start refuses a second while an entry exists, and
     * each exit path removes the entry when it discards the ring.
     */
    private static final Map<UUID, Arrival> ACTIVE = new HashMap<>();

    /**
     * Per-player animation state: impact stays fixed once chosen, and age counts server ticks
     * since start and picks the phase in tick.
     */
    private static final class Arrival {
        final WillVision ring;
        final Vec3 impact;
        int age;
        Arrival(WillVision ring, Vec3 impact) { this.ring = ring; this.impact = impact; }
    }

    /**
     * since is the stored taming time, or -1 when the pet carried none, which tick never treats as
     * eligible.
     */
    private record PetLoss(LivingEntity pet, UUID owner, boolean ownerKilled, long since) {}
    /**
     * Filled by petDied and drained in full at the end of the next server tick, whether or not
     * each entry qualified.
     */
    private static final List<PetLoss> LOSSES = new ArrayList<>();

    /**
     * Compares by identity, so only the exact ring entity registered for this player counts.
     */
    public static boolean owns(UUID player, WillVision ring) {
        Arrival arrival = ACTIVE.get(player);
        return arrival != null && arrival.ring == ring;
    }

    /**
     * Returns a message rather than throwing, and every refusal comes before any entity is
     * created. The empty string, which tick passes when no Arrival is stored, fails the color
     * check and spawns nothing.
     */
    public static String start(ServerPlayer player, String color) {
        if (!Set.of("red", "indigo").contains(color)) return "Unknown forced arrival.";
        if (!SpectrumBonds.color(player).isEmpty()) return "A ring already holds this bond. /lantern release first.";
        var stowed = SpectrumBonds.record(player);
        if (stowed.m_128441_("StowedOffhand")) return "Recover your reserved offhand item with /lantern receive first.";
        if (ACTIVE.containsKey(player.m_20148_()) || WillRecruitment.dreaming(player)
            || SpaceTravel.active(player) || !player.m_6084_()) {
            return "Finish the current encounter or journey first.";
        }
        WillVision ring = LanternContent.WILL_VISION.get().m_20615_(player.m_284548_());
        if (ring == null) return "Arrival entity unavailable.";
        Vec3 side = player.m_20154_().m_82542_(1.0, 0, 1.0).m_82541_();
        Vec3 impact = player.m_20182_().m_82549_(side.m_82490_(5.0)).m_82520_(0, 0.25, 0);
        BlockHitResult landing = player.m_9236_().m_45547_(new ClipContext(
            impact.m_82520_(0, 8, 0),
            impact.m_82520_(0, -12, 0),
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // With no block found between 8 above and 12 below, the unadjusted point is kept, so the
        // ring can settle in mid-air.
        if (landing.m_6662_() == HitResult.Type.BLOCK)
            impact = landing.m_82450_().m_82520_(0, 0.15, 0);
        ring.owner = player.m_20148_();
        ring.color(color);
        ring.phase(3);
        ring.m_146915_(true);
        // The ring starts 18 above impact, the same offset that tick shrinks to zero over 30
        // ticks.
        ring.m_146884_(impact.m_82520_(0, 18, 0));
        // The ring is registered before it is added to the level, so owns already recognises it.
        ACTIVE.put(player.m_20148_(), new Arrival(ring, impact));
        player.m_284548_().m_7967_(ring);
        // Storing the color lets tick resume the arrival after a dimension change or logout.
        SpectrumBonds.record(player).m_128359_("Arrival", color);
        SpectrumData.get(player.f_8924_).m_77762_();
        return "A " + color + " light is falling toward you.";
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each arrival advances once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // A pet owned for more than 240000 ticks that died by someone other
        // than its owner leaves the owner bereaved.
        for (PetLoss loss : LOSSES)
            if (loss.pet.m_21224_() && !loss.ownerKilled && loss.since >= 0
                    && event.getServer().m_129783_().m_46467_() - loss.since > 240_000L) {
                var worldData = RecruitmentData.get(event.getServer());
                worldData.player(loss.owner).m_128379_("PetBereavement", true);
                worldData.m_77762_();
            }
        // Cleared even for losses that did not qualify, so each death is judged once.
        LOSSES.clear();
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Arrival arrival = ACTIVE.get(player.m_20148_());
            if (arrival != null) {
                // Death or dreaming cancels the arrival outright and leaves the stored Arrival
                // color as it is.
                if (!player.m_6084_() || WillRecruitment.dreaming(player)) {
                    arrival.ring.m_146870_();
                    ACTIVE.remove(player.m_20148_());
                    continue;
                }
                // A ring left in another level is replaced. The entry is removed first so that
                // start's ACTIVE check passes and a new ring is placed in the player's current
                // level.
                if (arrival.ring.m_9236_() != player.m_9236_()) {
                    arrival.ring.m_146870_();
                    ACTIVE.remove(player.m_20148_());
                    start(player, SpectrumBonds.record(player).m_128461_("Arrival"));
                    continue;
                }
                arrival.age++;
                // Fall phase: the offset is 18*(1-age/30), for example 9 at age 15 and 0 at age
                // 30, so the ring reaches impact on tick 30.
                if (arrival.age <= 30) {
                    arrival.ring.m_146884_(arrival.impact.m_82520_(0, 18 * (1.0 - arrival.age / 30.0), 0));
                } else if (arrival.age == 31) {
                    player.m_284548_().m_8767_(ParticleTypes.f_123813_,
                        arrival.impact.f_82479_, arrival.impact.f_82480_, arrival.impact.f_82481_, 4, 0.4, 0.2, 0.4, 0.0);
                    player.m_284548_().m_6263_(null, arrival.impact.f_82479_, arrival.impact.f_82480_, arrival.impact.f_82481_,
                        SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 0.7F);
                } else if (arrival.age > 45) {
                    Vec3 target = player.m_20182_().m_82520_(0, 1.1, 0);
                    Vec3 delta = target.m_82546_(arrival.ring.m_20182_());
                    // delta is measured before the move. Beyond a squared value of 65536 the ring
                    // jumps to 12 above the target instead of crawling there.
                    if (delta.m_82556_() > 256.0 * 256.0) {
                        arrival.ring.m_146884_(target.m_82520_(0, 12, 0));
                    } else {
                        // The step length is the smaller of the remaining distance and 1.1, so a
                        // ring 5 units away needs about five ticks.
                        arrival.ring.m_146884_(arrival.ring.m_20182_().m_82549_(delta.m_82541_()
                            .m_82490_(Math.min(delta.m_82553_(), 1.1))));
                    }
                    // The catch test uses the pre-move delta, so completion comes one tick after
                    // the ring gets within range.
                    if (delta.m_82556_() < 1.2) {
                        String color = arrival.ring.color();
                        arrival.ring.m_146870_();
                        ACTIVE.remove(player.m_20148_());
                        // Arrival is removed before bind, so a finished arrival is never resumed.
                        SpectrumBonds.record(player).m_128473_("Arrival");
                        SpaceTravel.message(player, SpectrumBonds.bind(player, color));
                        // burst needs both the ring's color and the bond that bind actually
                        // produced to be red.
                        if (color.equals("red") && SpectrumBonds.color(player).equals("red")) {
                            burst(player);
                        }
                    }
                }
                // Set on every tick while the arrival is active, after any position change.
                arrival.ring.f_19864_ = true;
            } else if (player.f_19797_ % 40 == 0 && EmotionTracker.eligible(player)
                    && !WillRecruitment.dreaming(player) && !SpaceTravel.active(player)
                    && SpectrumBonds.color(player).isEmpty()) {
                CompoundTag record = SpectrumBonds.record(player);
                // A stored but unfinished Arrival takes priority over new triggers and resumes
                // with its saved color.
                if (!record.m_128461_("Arrival").isEmpty()) {
                    start(player, record.m_128461_("Arrival"));
                    continue;
                }
                EmotionProfile profile = EmotionData.get(player.f_8924_).profile(player.m_20148_());
                // Indigo is tried before red. Red needs a RAGE score above 700, and each color is
                // offered only until its Earned flag is set.
                if (profile.indigoCandidate() && !record.m_128471_("Earned_indigo"))
                    start(player, "indigo");
                else if (profile.score(Emotion.RAGE) > 700 && !record.m_128471_("Earned_red"))
                    start(player, "red");
            }
        }
    }

    /**
     * Spreads 250 red dust particles and plays a sound, then deals 100000 damage credited to the
     * player to living entities in the player's box grown by 8.
     */
    private static void burst(ServerPlayer player) {
        DustParticleOptions red = new DustParticleOptions(new Vector3f(1.0f, 0.015f, 0.01f), 2.0f);
        player.m_284548_().m_8767_(red, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 250,
            4.0, 2.0, 4.0, 0.1);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
            SoundSource.PLAYERS, 1.5F, 0.6F);
        for (LivingEntity victim : player.m_9236_().m_45976_(LivingEntity.class,
                player.m_20191_().m_82400_(8.0))) {
            // Because && binds tighter than ||, the m_7099_ test applies only to players; other
            // entities are skipped only when they are the player or when the value exceeds 64.
            if (victim == player || victim.m_20280_(player) > 64.0f
                    || victim instanceof Player other && !player.m_7099_(other)) continue;
            victim.m_6469_(player.m_269291_().m_269075_(player), 100_000.0f);
        }
    }

    @SubscribeEvent
    public static void tame(AnimalTameEvent event) {
        // Returns early when the level's f_46443_ flag is set.
        if (event.getEntity().m_9236_().f_46443_) return;
        CompoundTag record = event.getEntity().getPersistentData();
        // petSeen compares these two keys and petDied reads them.
        record.m_128362_("LanternsPetOwner", event.getTamer().m_20148_());
        record.m_128356_("LanternsTamedAt", event.getEntity().m_9236_().m_7654_().m_129783_().m_46467_());
    }

    /**
     * Horses count only when m_30614_ holds; any other entity yields null, which makes both pet
     * handlers ignore it.
     */
    private static UUID petOwner(LivingEntity entity) {
        if (entity instanceof TamableAnimal pet) return pet.m_21805_();
        if (entity instanceof AbstractHorse horse && horse.m_30614_()) return horse.m_21805_();
        return null;
    }

    /** Keeps the recorded owner and taming time in step with the pet's current owner. */
    @SubscribeEvent
    public static void petSeen(LivingEvent.LivingTickEvent event) {
        LivingEntity pet = event.getEntity();
        // Runs only when the pet's f_19797_ counter is a multiple of 100, so an owner change can
        // go unrecorded for up to 99 ticks.
        if (pet.m_9236_().f_46443_ || pet.f_19797_ % 100 != 0 || petOwner(pet) == null) return;
        CompoundTag record = pet.getPersistentData();
        if (!record.m_128403_("LanternsPetOwner") || !record.m_128342_("LanternsPetOwner").equals(petOwner(pet))) {
            record.m_128362_("LanternsPetOwner", petOwner(pet));
            // Resetting the time on any owner change restarts the 240000-tick span in tick for the
            // new owner.
            record.m_128356_("LanternsTamedAt", pet.m_9236_().m_7654_().m_129783_().m_46467_());
        }
    }

    /**
     * LOWEST priority makes this run after handlers at higher priorities have seen the death.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void petDied(LivingDeathEvent event) {
        LivingEntity pet = event.getEntity();
        if (pet.m_9236_().f_46443_ || petOwner(pet) == null) return;
        CompoundTag record = pet.getPersistentData();
        // Falls back to pet.m_21232_ when the source gives no m_7639_ entity. If both are null,
        // the owner is treated as not the killer.
        Entity killer = event.getSource().m_7639_() == null ? pet.m_21232_() : event.getSource().m_7639_();
        boolean ownerKilled = killer != null && killer.m_20148_().equals(petOwner(pet));
        LOSSES.add(new PetLoss(pet, petOwner(pet), ownerKilled,
            record.m_128441_("LanternsTamedAt") ? record.m_128454_("LanternsTamedAt") : -1));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The Arrival key stays in the player's record, so the periodic check in tick can restart
        // the arrival once they return.
        Arrival arrival = ACTIVE.remove(event.getEntity().m_20148_());
        if (arrival != null) arrival.ring.m_146870_();
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Both collections are static, so without this they would carry entries and entity
        // references into the next server started in the same process.
        ACTIVE.clear();
        LOSSES.clear();
    }

    private SpectrumArrivals() {}
}
