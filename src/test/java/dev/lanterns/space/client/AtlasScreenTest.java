/*
 * Checks the Galaxy Atlas screen against the server's catalog and its selection path. The first
 * test compares the chart's contacts with the catalog minus asteroids, then tracks where the label
 * Home is drawn to measure panning and zooming. The second picks Verdant through the search box
 * and checks that the choice reaches the server as the LanternsTarget tag, after which H starts a
 * route.
 */
package dev.lanterns.space.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.SpaceTravel;
import dev.lanterns.space.UniverseData;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import host.Launcher;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

class AtlasScreenTest {
    @Test
    void gOpensTheAtlasWithTheCatalogsBodiesOnAChartThatPansAndZooms() {
        String shown = Play.run("/space catalog", "key G");
        assertTrue(shown.contains("[screen] AtlasScreen: Galaxy Atlas"), shown);
        Launcher game = Play.launcher();
        UniverseData universe = UniverseData.get(game.player.m_284548_());
        // Takes the first chat line, which /space catalog printed, and strips the 7-character
        // "[chat] " prefix to leave a comma-separated list of names.
        String catalog = shown.lines().filter(l -> l.startsWith("[chat] ")).findFirst().orElseThrow().substring(7);
        // Asteroids are left off the chart; every other catalogued body is a contact.
        Set<String> charted = Arrays.stream(catalog.split(", ")).filter(name -> universe.named(name).kind() != UniverseData.Kind.ASTEROID).collect(Collectors.toSet());
        assertEquals(charted, AtlasContact.nodes().stream().map(AtlasContact::name).collect(Collectors.toSet()));
        assertTrue(shown.contains("LOCAL SURVEY   |   " + charted.size() + " contacts"), shown);
        // The chart pans with a drag and zooms with the wheel.
        GuiGraphics.Drawn home = drawn("Home");
        Play.run("drag 200 120 260 150");
        GuiGraphics.Drawn panned = drawn("Home");
        // The drag from (200, 120) to (260, 150) moves 60 across and 30 down, so Home's label
        // should shift by the same amounts, within 1.
        assertEquals(home.x() + 60, panned.x(), 1);
        assertEquals(home.y() + 30, panned.y(), 1);
        Play.run("scroll 3");
        GuiGraphics.Drawn zoomed = drawn("Home");
        // Zooming is only required to move the label, by more than 5 units of combined x and y
        // change, not to reach a particular scale.
        assertTrue(Math.abs(zoomed.x() - panned.x()) + Math.abs(zoomed.y() - panned.y()) > 5, panned + " " + zoomed);
        Play.run("close");
    }

    /**
     * Renders the open screen once into a recording GuiGraphics with the mouse at -1, -1 and
     * returns where the given text was placed; it fails if that text is not drawn at all.
     */
    private static GuiGraphics.Drawn drawn(String text) {
        var screen = Play.launcher().minecraft.f_91080_;
        return GuiGraphics.placed(g -> screen.m_88315_(g, -1, -1, 0)).stream().filter(d -> d.text().equals(text)).findFirst().orElseThrow();
    }

    @Test
    void aBodyClickedOnTheChartIsSelectedOnTheServerAndHStartsTheRouteToIt() {
        Launcher game = Play.launcher();
        Play.run("/space launch", "wait 200");
        String shown = Play.run("key G", "click Search names or types (gas, star...)", "type Verdant", "click Verdant", "screen");
        assertTrue(shown.contains("Automatic arrival / J for manual entry"), shown);
        long verdant = UniverseData.get(game.player.m_284548_()).named("Verdant").id();
        // The server-side tag is compared with the id the universe data gives for the name, so the
        // click must have travelled to the server.
        assertEquals(verdant, game.player.getPersistentData().m_128454_("LanternsTarget"));
        Play.run("close", "wait 3", "key H");
        assertTrue(SpaceTravel.routing(game.player));
    }
}
