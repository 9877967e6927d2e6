package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Launcher;

import java.nio.file.Files;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

class SpaceCommandsTest {
    @Test
    void launchRouteEnterOntoBuiltTerrainLeaveAndMetrics() throws Exception {
        Launcher game = Play.launcher();
        Play.run("/space flight");
        // /space flight toggled flying on.
        assertTrue(game.player.m_150110_().f_35936_);
        String launched = Play.run("/space launch", "wait 130", "where");
        assertTrue(launched.contains("[where] lanternsspace:space"), launched);
        // Looking some 60 degrees down, W flies that way: the client steers its own player.
        double height = game.player.m_20186_();
        // The look target is 16 blocks down and 10 ahead, about 58 degrees below level.
        Play.run("look " + game.player.m_146903_() + " " + (int) (height - 16) + " " + (game.player.m_146907_() + 10), "keydown W", "wait 20", "keyup W");
        // 20 ticks of W must take the player at least 8 blocks lower.
        assertTrue(game.player.m_20186_() < height - 8, "from " + height + " to " + game.player.m_20186_());
        assertTrue(Play.run("/space target Nowhere").contains("[actionbar] Unknown destination"));
        UniverseData.Body verdant = UniverseData.get(game.player.m_284548_()).named("Verdant");
        Play.run("/space target Verdant", "/space route Verdant");
        // The autopilot flies toward Verdant; it is stopped once in manual entry range.
        for (int i = 0; i < 600 && game.player.m_20182_().m_82554_(verdant.position()) > verdant.radius() + 80; i++) Play.run("wait 1");
        Play.run("/space cancel", "wait 61");
        String landed = Play.run("/space enter", "wait 80", "where");
        assertTrue(landed.contains("[where] lanternsspace:surface"), landed);
        // The block under the player's feet must not be air: the landing is on terrain.
        assertFalse(game.player.m_284548_().m_8055_(game.player.m_20183_().m_7495_()).m_60795_());
        // Terrain is built around the player as chunks load, not only at the landing spot, within a
        // time budget per tick.
        ServerLevel surface = game.player.m_284548_();
        // The column checked is 80 blocks east of the landing spot.
        int x = game.player.m_146903_() + 80, z = game.player.m_146907_();
        // Waits up to 4000 ticks for the ground at that column to rise above the level's lowest
        // height plus one.
        Play.waitUntil(() -> surface.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) > surface.m_141937_() + 1, 4000);
        assertTrue(surface.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) > surface.m_141937_() + 1);
        // Once the weather turns there, the HUD names what the climate gives for the server's time.
        int biome = PlanetTerrainShape.biome(verdant.seed(), game.player.m_146903_(), game.player.m_146907_(), verdant.moon(), verdant.palette());
        Supplier<PlanetClimate.State> climate = () -> PlanetClimate.sample(verdant.seed(), game.player.m_9236_().m_46467_(), verdant.moon(), biome);
        // Waits up to one whole 7200-tick cycle for the weather to leave clear.
        Play.waitUntil(() -> climate.get().weather() != PlanetClimate.Weather.CLEAR, 7_200);
        String hud = Play.run("hud");
        assertTrue(hud.contains("Verdant  \u00b7  " + climate.get().weather().name().toLowerCase()), climate.get() + " " + hud);
        String left = Play.run("wait 60", "/space leave", "wait 80", "where");
        assertTrue(left.contains("[where] lanternsspace:space"), left);
        assertTrue(Play.run("/space metrics").contains("Terrain chunk build elapsed: n="));
        // The journey log must hold a row that starts with Verdant.
        String journeys = Files.readString(game.server.m_6237_().toPath().resolve("space-evidence/journeys.csv"));
        assertTrue(journeys.contains("\nVerdant,"), journeys);
    }
}
