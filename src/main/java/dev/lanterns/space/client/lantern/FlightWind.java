/*
 * Plays one looping, non-attenuated wind sound for the local player while flight is controlled and
 * airborne, with volume and pitch following speed. The client tick handler creates the loop, sets
 * its targets, fades it or drops it. WindLoop eases volume and pitch toward those targets on each
 * of its own ticks. A loop the sound manager no longer reports after 20 ticks is cleared, and
 * restarting is then blocked for 20 ticks.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.FlightNetwork;
import dev.lanterns.space.lantern.FlightTuning;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternFlight;
import dev.lanterns.space.lantern.backup.BackupService;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Looping wind sound for the local player's flight. */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class FlightWind {
    private static final SoundEvent WIND = SoundEvent.m_262824_(new ResourceLocation("lanternsspace", "flight_wind"));
    /**
     * The single active loop, shared by tick, clear and logout.
     */
    private static WindLoop loop;
    /** A wind failure must not destroy/restart a starting cue every tick. */
    private static int retryTicks;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Stops the loop when there is no live player or level, or when m_91104_ holds.
        if (player == null || mc.f_91073_ == null || !player.m_6084_() || mc.m_91104_()) { clear(); return; }
        // A loop bound to an earlier player or level is stopped before anything else.
        if (loop != null && (loop.player != player || loop.level != mc.f_91073_)) clear();
        // A wind, master or players volume of zero stops the sound instead of playing it silently.
        if (FlightTuning.WIND_VOLUME.get() == 0 || mc.f_91066_.m_92147_(SoundSource.MASTER) == 0
                || mc.f_91066_.m_92147_(SoundSource.PLAYERS) == 0) { clear(); return; }
        if (retryTicks > 0) retryTicks--;
        boolean active = FlightPresentation.controlled(player) && !player.m_20096_();
        double speed = player.m_20184_().m_82553_();
        if (!Double.isFinite(speed)) speed = 0;
        // Speed per tick mapped to 0..1: 0.10 or less is 0, 3.60 or more is 1, and 1.85 gives 0.5.
        float velocity = Mth.m_14036_((float)((speed - .10) / 3.50), 0, 1);
        boolean present = active && velocity > .005f;

        // Once m_7801_ reports the loop finished, the reference is dropped so a new loop can
        // start.
        if (loop != null && loop.m_7801_()) loop = null;
        // After more than 20 managed ticks, a loop the sound manager doesn't report is treated as
        // rejected.
        if (loop != null && ++loop.managedTicks > 20 && !mc.m_91106_().m_120403_(loop)) {
            clear(); retryTicks = 20; // Lease the re-start so a rejected cue cannot retry each tick.
        }
        if (loop == null && present && retryTicks == 0) {
            loop = new WindLoop(player, mc.f_91073_);
            mc.m_91106_().m_120367_(loop);
        }
        if (loop == null) return;
        // When wind isn't present, a 10-tick fade starts instead of an abrupt stop.
        if (!present) { loop.fadeOut(); return; }
        // Cancels a running fade when flight picks up again.
        loop.fadeTicks = -1;
        FlightNetwork.Frame network = FlightPresentation.motionFrame(player);
        // Boost counts only when the network frame matches the local mode and ring id and reports
        // boosting.
        boolean boosted = network != null && network.mode() == LanternFlight.mode(player)
                && Objects.equals(network.ring(), BackupService.ringId(GreenLantern.ring(player))) && network.boosting();
        // Square root curve: velocity 0.25 gives half the base volume.
        float shape = (float)Math.sqrt(velocity);
        // With wind volume 100 and velocity 1, this gives 0.52 unboosted and 0.62 boosted.
        loop.targetVolume = FlightTuning.WIND_VOLUME.get() / 100.f * shape * (.52f + (boosted ? .10f : 0));
        // Pitch runs from 0.82 to 1.10 with speed, plus 0.07 when boosted.
        loop.targetPitch = .82f + .28f * velocity + (boosted ? .07f : 0);
    }

    /**
     * Stops the sound at once and zeroes retryTicks; tick sets the 20-tick lease only after
     * calling this.
     */
    public static void clear() {
        if (loop != null) { loop.finish(); Minecraft.m_91087_().m_91106_().m_120399_(loop); loop = null; }
        retryTicks = 0;
    }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }

    /**
     * Tick-driven sound tied to one player and one level; it finishes itself if either changes.
     */
    private static final class WindLoop extends AbstractTickableSoundInstance {
        private final LocalPlayer player; private final ClientLevel level;
        /**
         * fadeTicks of -1 means no fade; values 10 down to 0 mark a fade in progress.
         */
        private float targetVolume, targetPitch = .82f; private int managedTicks, fadeTicks = -1;
        private WindLoop(LocalPlayer player, ClientLevel level) {
            super(WIND, SoundSource.PLAYERS, SoundInstance.m_235150_());
            this.player = player; this.level = level;
            // Starts at volume 0 and pitch 0.82 so it eases in; Attenuation.NONE keeps the level
            // independent of position.
            f_119578_ = true; f_119579_ = 0; f_119573_ = 0; f_119574_ = .82f;
            f_119582_ = true; f_119580_ = Attenuation.NONE; f_119577_ = f_119576_ = f_119575_ = 0;
        }

        @Override public boolean m_7784_() { return true; }
        private void fadeOut() { if (fadeTicks < 0) fadeTicks = 10; }
        private void finish() { f_119573_ = 0; m_119609_(); }
        @Override public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            // Ends itself if the local player or level changed, the player is no longer live, or
            // m_91104_ holds.
            if (mc.f_91074_ != player || mc.f_91073_ != level || !player.m_6084_() || mc.m_91104_()) { finish(); return; }
            if (fadeTicks >= 0) {
                if (fadeTicks == 0) { finish(); return; }
                // Linear fade: from 10 the volume is scaled by 9/10, then 8/9, and so on, reaching
                // 0 after ten ticks, after which finish runs.
                f_119573_ *= (fadeTicks - 1f) / fadeTicks;
                fadeTicks--;
            } else f_119573_ = Mth.m_14179_(targetVolume > f_119573_ ? .16f : .22f, f_119573_, targetVolume);
            // Pitch eases 10% toward its target each tick, even during a fade.
            f_119574_ = Mth.m_14179_(.100f, f_119574_, targetPitch);
        }
    }
    private FlightWind() {}
}
