/*
 * Keeps flight settings in the ring's tag: "AutoFlightDisabled", "FlightMode" (clamped 0..2) and
 * "ActiveUntil" as a game time. Every method reads the ring through GreenLantern.ring, so a player
 * without a ring gets defaults or no change.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceTravel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class LanternFlight {
    /**
     * A missing flag reads false, so automatic flight is on by default for any ring.
     */
    public static boolean automatic(Player p) { return !GreenLantern.ring(p).m_41619_() && !GreenLantern.ring(p).m_41784_().m_128471_("AutoFlightDisabled"); }

    public static void toggleAuto(ServerPlayer p) {
        if (GreenLantern.ring(p).m_41619_() || SpaceTravel.active(p)) return;
        // Flips the flag. When turning it on while not on the ground and not already active, it
        // enables GreenLantern at once.
        boolean enabled = !automatic(p); GreenLantern.ring(p).m_41784_().m_128379_("AutoFlightDisabled", !enabled);
        if (enabled && !p.m_20096_() && !GreenLantern.active(p)) GreenLantern.enable(p);
        p.f_36095_.m_38946_();
    }

    /**
     * Values outside the range are clamped, so 5 becomes 2 and -1 becomes 0; a missing key reads
     * 0.
     */
    public static int mode(Player p) { ItemStack ring = GreenLantern.ring(p); return ring.m_41619_() ? 0 : Mth.m_14045_(ring.m_41784_().m_128451_("FlightMode"), 0, 2); }

    public static void toggleMode(ServerPlayer p) {
        if (SpaceTravel.active(p) || p.m_20159_()) { SpaceTravel.message(p, "Finish travel or dismount before switching flight modes."); return; }
        if (GreenLantern.active(p) && !p.m_20096_()) {
            // In mid-air it switches between modes 1 and 2; mode 0 goes to 2.
            int next = mode(p) == 2 ? 1 : 2; GreenLantern.ring(p).m_41784_().m_128405_("FlightMode", next);
            p.m_150110_().f_35935_ = true; FlightNetwork.modeChanged(p); p.m_6885_(); p.f_19789_ = 0; return;
        }
        // Otherwise mode 1 is set only if enabling succeeds.
        if (GreenLantern.enable(p)) { GreenLantern.ring(p).m_41784_().m_128405_("FlightMode", 1); FlightNetwork.modeChanged(p); }
    }

    public static void markUsed(ServerPlayer p, int ticks) {
        RingActivity.pulse(p, ticks);
        // The ring stays lit until the current game time plus ticks.
        ItemStack ring = GreenLantern.ring(p); if (!ring.m_41619_()) ring.m_41784_().m_128356_("ActiveUntil", p.m_9236_().m_46467_() + ticks);
    }

    public static boolean lit(Player p) {
        ItemStack ring = GreenLantern.ring(p);
        // Lit needs charge above zero and also a nonzero mode, the ring in use, or an ActiveUntil
        // still in the future.
        return GreenLantern.charge(ring) > 0 && (mode(p) > 0 || p.m_6117_() || ring.m_41784_().m_128454_("ActiveUntil") > p.m_9236_().m_46467_());
    }
}
