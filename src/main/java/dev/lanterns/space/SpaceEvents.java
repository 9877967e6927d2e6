/*
 * Wires the space features into Forge events. The end of each server tick runs the per-player
 * lantern, construct, travel and environment ticks, with discovery and SpaceNetwork sync every 80
 * player ticks, and records the tick's wall time. Login, logout, death, stopping and dimension
 * change each reset per-player lantern, construct and flight state, cancelling travel where
 * needed. Clone copies persistent progress keys to the respawned player.
 */
package dev.lanterns.space;

import dev.lanterns.space.lantern.ActiveConstructs;
import dev.lanterns.space.lantern.ConstructNetwork;
import dev.lanterns.space.lantern.FlightNetwork;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.LanternNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanternsspace")
public final class SpaceEvents {
    /**
     * Shared between the two phases of one server tick: set at START and read at the end.
     */
    private static long tickStart;
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent e) {
        // START only stamps the time and all work runs in the later phase, so the recorded span
        // covers everything between the two events.
        if (e.phase == TickEvent.Phase.START) { tickStart = System.nanoTime(); return; }
        for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) {
            GreenLantern.tick(p); ActiveConstructs.tick(p); SpaceTravel.tick(p);
            // Discovery and sync use each player's own tick counter, so different players may
            // reach the 80-tick mark on different server ticks.
            if (p.f_19797_ % 80 == 0) {
                if (p.m_9236_().m_46472_().equals(SpaceDimensions.SPACE)) UniverseData.get(p.m_284548_()).discoverAround(e.getServer().m_129783_().m_7328_(), p.m_20182_());
                SpaceNetwork.sync(p);
            }
            SpaceEnvironment.tick(p);
        }
        SpaceMetrics.tick(System.nanoTime() - tickStart);
    }
    @SubscribeEvent public static void commands(RegisterCommandsEvent e) { SpaceCommands.register(e.getDispatcher()); }
    /**
     * Cleanup runs before flight is re-enabled. A player logging in inside space gets the ring's
     * flight when GreenLantern.ring yields a stack that fails m_41619_, and development flight
     * otherwise. Sync is sent last.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof ServerPlayer p) { SpaceTravel.restoreSafety(p); DevelopmentFlight.restore(p); GreenLantern.restore(p); LanternNetwork.clear(p); ConstructNetwork.clear(p); ActiveConstructs.dismiss(p); if (p.m_9236_().m_46472_().equals(SpaceDimensions.SPACE)) { if (!GreenLantern.ring(p).m_41619_()) GreenLantern.enable(p); else DevelopmentFlight.enable(p); } SpaceNetwork.sync(p); } }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof ServerPlayer p) { SpaceTravel.cancel(p, "Disconnected"); FlightNetwork.disconnect(p); DevelopmentFlight.restore(p); GreenLantern.restore(p); LanternNetwork.clear(p); ConstructNetwork.clear(p); ActiveConstructs.dismiss(p); } }
    @SubscribeEvent public static void death(LivingDeathEvent e) { if (e.getEntity() instanceof ServerPlayer p) { SpaceTravel.cancel(p, "Travel ended on death"); DevelopmentFlight.restore(p); GreenLantern.restore(p); LanternNetwork.clear(p); ConstructNetwork.clear(p); ActiveConstructs.dismiss(p); } }
    /**
     * Copies each listed key that the old data holds; keys absent there stay unset on the new
     * player.
     */
    @SubscribeEvent public static void clone(PlayerEvent.Clone e) { CompoundTag old = e.getOriginal().getPersistentData(), next = e.getEntity().getPersistentData(); for (String key : new String[] {"LanternsHome","LanternsVisits","LanternsBody","LanternsTarget","LanternsManualEntry","LanternsDiscovered"}) if (old.m_128441_(key)) next.m_128365_(key, old.m_128423_(key).m_6426_()); }
    /**
     * Motion is reset on every change. If travel is still active with the ring, the ring's
     * FlightMode tag is set to 1 and the ability flag is raised and pushed; otherwise the ring
     * state is restored.
     */
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer p) { FlightNetwork.clear(p); ConstructNetwork.clear(p); LanternNetwork.clear(p); ActiveConstructs.dismiss(p); p.m_20256_(Vec3.f_82478_); if (SpaceTravel.active(p) && GreenLantern.active(p)) { GreenLantern.ring(p).m_41784_().m_128405_("FlightMode", 1); p.m_150110_().f_35935_ = true; p.m_6885_(); } else GreenLantern.restore(p); SpaceNetwork.sync(p); } }
    /**
     * Touches UniverseData for the server's m_129783_ level at startup, before any player tick
     * asks for it.
     */
    @SubscribeEvent public static void started(ServerStartedEvent e) { UniverseData.get(e.getServer().m_129783_()); }
    /**
     * Every player is cancelled and restored before metrics are written, and SpaceTravel.clear
     * runs last, after the per-player cancels.
     */
    @SubscribeEvent public static void stopping(ServerStoppingEvent e) { for (ServerPlayer p : e.getServer().m_6846_().m_11314_()) { SpaceTravel.cancel(p, "Server stopping"); DevelopmentFlight.restore(p); GreenLantern.restore(p); LanternNetwork.clear(p); ConstructNetwork.clear(p); ActiveConstructs.dismiss(p); } SpaceMetrics.write(e.getServer()); SpaceTravel.clear(); }
}
