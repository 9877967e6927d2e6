/*
 * Caches the most recent ringless-casting status for the local player on the client. update()
 * stores incoming statuses, each getter checks that the cache belongs to the current player in a
 * loaded world before reading it, and logging out clears the cache.
 */
package dev.lanterns.space.client.lantern;

import dev.lanterns.space.lantern.RinglessCasting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 本地玩家的无戒施法状态缓存；仅对当前玩家有效，登出时清空。 */
@Mod.EventBusSubscriber(modid = "lanternsspace", value = Dist.CLIENT)
public final class RinglessClient {
    /**
     * Null until the first update and again after logout; the getters then report 0 or false.
     */
    private static RinglessCasting.Status status;

    public static void update(RinglessCasting.Status next) {
        var self = Minecraft.m_91087_().f_91074_;
        // With no local player yet, any status is accepted, and the getters then reject it unless
        // its player id matches once a player exists.
        if (self == null || self.m_20148_().equals(next.player()))
            status = next;
    }

    /**
     * Needs a cached status, a loaded level and a local player whose UUID equals the status's
     * player.
     */
    private static boolean current() {
        var minecraft = Minecraft.m_91087_();
        return status != null && minecraft.f_91073_ != null && minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20148_().equals(status.player());
    }

    /**
     * Returns 0, not the cached value, whenever the cache doesn't match the current player.
     */
    public static int will() {
        return current() ? status.will() : 0;
    }

    public static boolean earnedGreen() {
        return current() && status.earnedGreen();
    }

    public static boolean eligible() {
        return current() && status.eligible();
    }

    public static boolean qualified() {
        return current() && status.qualified();
    }

    public static boolean available() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // current() has already confirmed the local player is non-null, so player can be
        // dereferenced; will must equal exactly 1000.
        return current() && status.usable() && status.will() == 1000
                && player.m_6084_() && !player.m_5833_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clearing on logout keeps a previous session's status from being read on the next
        // connection.
        status = null;
    }

    private RinglessClient() {}
}
