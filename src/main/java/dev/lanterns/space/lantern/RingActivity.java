/*
 * Drives a ring's halo through an `AuraUntil` deadline kept in the ring stack's tag. On every
 * other tick, `tick` checks a charged ring against several activity states and calls `pulse` when
 * any of them applies. `pulse` pushes the deadline at least HOLD plus FADE ahead and never moves
 * it back. `strength` returns 1 while flying or in Space; otherwise it maps the time left before
 * the deadline through `envelope`, so the halo stays full until the final FADE ticks and then
 * ramps down to 0.
 */
package dev.lanterns.space.lantern;

import dev.lanterns.space.SpaceDimensions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Halo lifecycle: pulsed on the server, faded smoothly by its remaining time. */
public final class RingActivity {
    /**
     * Minimum hold added by any pulse, even one with a shorter or zero duration.
     */
    public static final int HOLD = 60;
    /**
     * Length of the fade ramp at the end of each pulse.
     */
    public static final int FADE = 20;

    /**
     * Remaining time divided by FADE and clamped to 0–1: 10 gives 0.5, 40 gives 1, and a negative
     * value gives 0.
     */
    public static float envelope(double remaining) {
        return (float) Math.max(0.0, Math.min(1.0, remaining / RingActivity.FADE));
    }

    public static void pulse(ServerPlayer player, int duration) {
        ItemStack ring = GreenLantern.ring(player);
        if (ring.m_41619_()) return;
        CompoundTag tag = ring.m_41784_();
        // At time 1000, a zero-duration pulse sets 1000 + 60 + 20 = 1080.
        long until = player.m_9236_().m_46467_() + Math.max(HOLD, duration) + FADE;
        // Keeps a longer earlier pulse from being shortened by a shorter one.
        if (until > tag.m_128454_("AuraUntil")) tag.m_128356_("AuraUntil", until);
    }

    public static void tick(ServerPlayer player) {
        ItemStack ring = GreenLantern.ring(player);
        if (ring.m_41619_() || GreenLantern.charge(ring) == 0) return;
        // Checking only on even ticks is enough, because each pulse lasts at least 80.
        if (player.f_19797_ % 2 != 0) return;
        boolean equipment = EnergyEquipment.isEnergy(player.m_21205_())
                && EnergyEquipment.valid(player, player.m_21205_());
        boolean using = player.m_6117_() && (player.m_21211_() == ring || EnergyEquipment.isEnergy(player.m_21211_()));
        if ((LanternFlight.mode(player) > 0 && !player.m_20096_()) || PhysicsGrab.held(player) != null
                || ActiveConstructs.actor(player) != null || equipment || using || FlightNetwork.charging(player)
                || player.m_9236_().m_46472_().equals(SpaceDimensions.SPACE))
            pulse(player, 0);
    }

    /** Full while flying or in Space, otherwise fading out after the last pulse. */
    public static float strength(Player player, float partial) {
        ItemStack ring = GreenLantern.ring(player);
        if (ring.m_41619_() || GreenLantern.charge(ring) == 0 || !player.m_6084_()) return 0f;
        if ((LanternFlight.mode(player) > 0 && !player.m_20096_()) || player.m_9236_()
                .m_46472_().equals(SpaceDimensions.SPACE))
            return 1f;
        // Subtracting the partial tick makes the fade advance smoothly between ticks.
        return envelope(ring.m_41784_().m_128454_("AuraUntil")
                - player.m_9236_().m_46467_() - partial);
    }

    private RingActivity() {}
}
