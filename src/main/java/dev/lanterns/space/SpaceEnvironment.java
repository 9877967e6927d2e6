/*
 * Changes the velocity of each eligible player in the space dimension every tick, once for each
 * black hole within 160 units, and sends the new motion to the client on every third tick.
 */
package dev.lanterns.space;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Pulls non-spectating players in space toward nearby black holes and pushes them back near the core. */
public final class SpaceEnvironment {
    public static void tick(ServerPlayer p) {
        if (!p.m_9236_().m_46472_().equals(SpaceDimensions.SPACE) || SpaceTravel.active(p) || p.m_5833_()) return;
        for (UniverseData.Body b : UniverseData.get(p.m_284548_()).bodies()) if (b.kind() == UniverseData.Kind.BLACK_HOLE) {
            // The 0.01 floor keeps the direction normalisation away from a near-zero vector.
            Vec3 delta = b.position().m_82546_(p.m_20182_()); double d = delta.m_82553_(); if (d > 160 || d < .01 || SpaceHooks.protectedFromEnvironment(p,b)) continue;
            // Inside radius + 12 the player is pushed outward at 0.12. Beyond that the pull is 80
            // / d², capped at 0.07 below about d = 33.8, so d = 100 gives 0.008. Pulls from
            // several holes add up.
            double acceleration = d < b.radius() + 12 ? -.12 : java.lang.Math.min(.07, 80 / (d * d)); p.m_20256_(p.m_20184_().m_82549_(delta.m_82541_().m_82490_(acceleration))); if (p.f_19797_ % 3 == 0) p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
        }
    }
}
