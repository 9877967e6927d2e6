/*
 * Drives a construct car from start to finish. The Mind (N) saves the starter Car design, C
 * projects it, and the player teleports 4.5 along z and interacts to board. Holding W must move
 * the car more than 5 along z. A left click must leave an energy bolt within 32 of the player, and
 * Z must leave the seat.
 */
package dev.lanterns.space.lantern;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class ConstructVehicleTest {
    @Test
    void aStarterCarIsBoardedDrivenFiredAndLeft() {
        ServerPlayer player = Play.launcher().player;
        Play.run("/lantern kit", "key N", "wait 2", "click Materials", "click Shapes", "click Car", "click Save", "wait 3",
                "close", "wait 5", "key C", "wait 3", "/tp ~ ~ ~4.5", "interact", "wait 2");
        assertTrue(player.m_20202_() instanceof ConstructVehicle, "boarded");
        ConstructVehicle car = (ConstructVehicle) player.m_20202_();
        // The start is read only after boarding, so the distance is measured from where the car
        // was projected.
        double start = car.m_20189_();
        Play.run("keydown W", "wait 40", "keyup W");
        assertTrue(car.m_20189_() > start + 5, "driven from " + start + " to " + car.m_20189_());
        Play.run("keydown Left Button", "keyup Left Button", "wait 2");
        // The filter accepts every bolt, so any bolt in the inflated box counts as a shot.
        assertFalse(player.m_9236_().m_6443_(EnergyBolt.class, player.m_20191_().m_82400_(32), bolt -> true).isEmpty());
        Play.run("key Z", "wait 2");
        assertNull(player.m_20202_());
    }
}
