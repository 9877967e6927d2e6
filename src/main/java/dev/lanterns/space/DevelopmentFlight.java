/*
 * Toggles a flight mode for server players by storing their MayFly, Flying and speed values in a
 * tag under KEY in persistent data. The tag's presence is what marks the mode as active. enable
 * snapshots the values before granting flight, and restore writes them back and deletes the tag.
 * Changes are sent to the client through SpaceNetwork.sync.
 */
package dev.lanterns.space;

import dev.lanterns.space.lantern.GreenLantern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;

/** Server-side creative-style flight toggle that saves and restores the player's abilities. */
public final class DevelopmentFlight {
    private static final String KEY = "LanternsDevelopmentFlight";

    public static boolean active(ServerPlayer player) {
        return player.getPersistentData().m_128441_(KEY);
    }

    public static void toggle(ServerPlayer player) {
        // Toggling is refused while space travel is active.
        if (SpaceTravel.active(player)) { SpaceTravel.message(player, "Cancel or complete travel before changing Development Flight."); return; }
        if (active(player)) restore(player); else enable(player);
        // restore does not sync by itself, so this call covers that path.
        SpaceNetwork.sync(player);
    }

    public static boolean enable(ServerPlayer player) {
        if (!SpaceConfig.DEV_FLIGHT.get()) {
            player.m_5661_(Component.m_237113_("Development flight is disabled by the server."), true); return false;
        }
        // An existing snapshot is never overwritten, so the saved values stay the ones from before
        // flight.
        if (active(player)) return true;
        // Runs before the abilities are read, so the snapshot reflects its result.
        GreenLantern.restore(player);
        Abilities abilities = player.m_150110_();
        CompoundTag saved = new CompoundTag();
        saved.m_128379_("MayFly", abilities.f_35936_); saved.m_128379_("Flying", abilities.f_35935_);
        saved.m_128350_("Speed", abilities.m_35942_());
        player.getPersistentData().m_128365_(KEY, saved);
        abilities.f_35936_ = true; abilities.f_35935_ = true; abilities.m_35943_(0.12F);
        player.m_6885_(); player.f_19789_ = 0;
        SpaceNetwork.sync(player);
        return true;
    }

    public static void restore(ServerPlayer player) {
        if (!active(player)) return;
        CompoundTag saved = player.getPersistentData().m_128469_(KEY);
        Abilities abilities = player.m_150110_();
        // MayFly stays on if it was saved on or either player check holds; Flying survives only
        // where MayFly does.
        abilities.f_35936_ = saved.m_128471_("MayFly") || player.m_7500_() || player.m_5833_();
        abilities.f_35935_ = abilities.f_35936_ && saved.m_128471_("Flying");
        abilities.m_35943_(saved.m_128457_("Speed"));
        player.getPersistentData().m_128473_(KEY);
        player.m_6885_();
    }
}
