/*
 * Abstracts moving a player between levels in two steps: validate returns a message explaining why
 * travel is refused, or empty when travel is allowed, and transfer performs the move. transfer
 * returns whether the player now stands in the requested level. PLAYER refuses when m_20159_ or
 * m_20160_ is true. After the move it clears motion, resets f_19789_, and in SPACE sets the
 * f_35935_ ability flag for players who can fly.
 */
package dev.lanterns.space;

import dev.lanterns.space.lantern.GreenLantern;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public interface TravelerTransport {
    Optional<String> validate(ServerPlayer traveler);
boolean transfer(ServerPlayer traveler, ServerLevel level, Vec3 position, float yaw, float pitch);
/**
 * Shared implementation for plain players; callers are expected to run validate before transfer.
 */
TravelerTransport PLAYER = new TravelerTransport() {
        @Override public Optional<String> validate(ServerPlayer traveler) {
            return traveler.m_20159_() || traveler.m_20160_()
                    ? Optional.of("Dismount before atmosphere travel. Vehicle dimension transfers are not supported by this player harness.")
                    : Optional.empty();
        }

        @Override public boolean transfer(ServerPlayer traveler, ServerLevel level, Vec3 position,
                float yaw, float pitch) {
            traveler.m_8999_(level, position.f_82479_, position.f_82480_, position.f_82481_, yaw, pitch);
            traveler.m_20256_(Vec3.f_82478_);
            traveler.f_19789_ = 0.0F;
            if (level.m_46472_().equals(SpaceDimensions.SPACE) && GreenLantern.canFly(traveler)) {
                traveler.m_150110_().f_35935_ = true;
                // Sends the changed ability state to the client after setting the flag.
                traveler.m_6885_();
            }
            // False means the move did not land the player in the target level, and the caller
            // must handle that.
            return traveler.m_284548_() == level;
        }
    };
}
