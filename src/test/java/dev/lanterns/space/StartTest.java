package dev.lanterns.space;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theModStartsAndAnswersItsCommands() {
        assertTrue(Play.run("/space").contains("[chat] Development harness: /space flight"));
        String corps = Play.run("/lantern corps purple");
        assertTrue(corps.contains("[chat] Unknown Corps colour."), corps);
        String where = Play.run("where");
        assertTrue(where.contains("[where] minecraft:overworld"), where);
    }
}
