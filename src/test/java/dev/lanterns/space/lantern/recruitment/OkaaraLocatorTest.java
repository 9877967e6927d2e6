/*
 * Checks that Okaara stays out of the Atlas until the locator item is used. Before use, an Atlas
 * search (screen opened with key G) shows 0 contacts and no AtlasContact node has that name. After
 * use, the same search shows one contact with Okaara as destination, and the node is present.
 */
package dev.lanterns.space.lantern.recruitment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lanterns.space.Play;
import dev.lanterns.space.client.AtlasContact;

import org.junit.jupiter.api.Test;

class OkaaraLocatorTest {
    /**
     * True when any Atlas node's name is exactly "Okaara".
     */
    private static boolean charted() {
        return AtlasContact.nodes().stream().anyMatch(contact -> contact.name().equals("Okaara"));
    }

    @Test
    void usingTheLocatorPutsOkaaraInTheAtlas() {
        String hidden = Play.run("key G", "click Search names or types (gas, star...)", "type Okaara", "hud", "close");
        assertTrue(hidden.contains("LOCAL SURVEY   |   0 contacts"), hidden);
        assertFalse(charted());
        String used = Play.run("give lanternsspace:okaara_locator", "use", "wait 2");
        assertTrue(used.contains("The locator reveals Okaara. Its coordinates are now in your Atlas."), used);
        String shown = Play.run("key G", "click Search names or types (gas, star...)", "type Okaara", "hud");
        assertTrue(shown.contains("LOCAL SURVEY   |   1 contacts  |  DESTINATION  |  Okaara"), shown);
        assertTrue(charted());
    }
}
