/*
 * Tests LocalConversation against a one-topic bank built here, not the shipped one. Each question
 * goes through answer with a State, which holds the open topic between calls, so every test starts
 * from a new State. A named topic opens with its first line. A bare follow-up gets the topic's
 * next line. Greetings get the "day" topic, unknown questions get null, and an idle topic is
 * dropped after enough ticks.
 */
package dev.lanterns.space.lantern.backup.conversation;

import static org.junit.jupiter.api.Assertions.*;

import dev.lanterns.space.lantern.backup.conversation.LocalConversation.Knowledge;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation.Persona;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation.Reply;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation.State;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation.Tone;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation.Topic;
import java.util.List;
import org.junit.jupiter.api.Test;

// Built from its own topic bank, apart from the shipped
// /data/lanternsspace/dialogue/conversation_topics.json that LocalConversation.defaults() loads.
class LocalConversationTest {
    /**
     * The topic is named "Space" and "the stars". The tests expect "SPACE!" and "stars?" inside
     * sentences to match, so matching ignores case and punctuation.
     */
    private static final LocalConversation CHAT = new LocalConversation(List.of(
            new Topic("space", List.of("Space", "the stars"), List.of("Space is vast."),
                    List.of("Most of it is empty."), List.of("Which planet would you visit?"), 0)));
    private static final Persona ECHO = new Persona("Echo", Tone.WARM);

    /**
     * Bank, persona and empty knowledge stay fixed here, so only the state, the text and the tick
     * vary between calls.
     */
    private static Reply ask(State state, String text, long tick) {
        return CHAT.answer(state, ECHO, Knowledge.empty(), text, tick);
    }

    @Test
    void knownTopicIsOpenedThenDetailedOnFollowUp() {
        State state = new State();
        assertEquals(new Reply("Space is vast.", "space"), ask(state, "Tell me about the stars?", 0));
        assertEquals("space", state.topic());
        // "Why?" names no topic. It is answered from the topic the state kept from the first call,
        // 100 ticks later.
        assertEquals(new Reply("Most of it is empty.", "space"), ask(state, "Why?", 100));
        assertTrue(CHAT.recognizesTopic("I like SPACE!"));
    }

    @Test
    void greetingWithATrailingWordIsGreeted() {
        // Neither greeting names anything in the bank, yet both get the "day" topic, even with a
        // word after the greeting.
        assertEquals("day", ask(new State(), "Hello there!", 0).topic());
        assertEquals("day", ask(new State(), "hey echo", 0).topic());
    }

    @Test
    void unknownQuestionGetsNoReply() {
        // When nothing matches, the result is null rather than a fallback line.
        assertNull(ask(new State(), "What is the capital of Peru?", 0));
        assertFalse(CHAT.recognizes("What is the capital of Peru?"));
        assertFalse(CHAT.recognizesTopic("What is the capital of Peru?"));
    }

    @Test
    void conversationForgetsItsTopicAfterTwoMinutes() {
        State state = new State();
        ask(state, "tell me about space", 0);
        // 2,401 ticks is one past 2,400, which is two minutes at 20 ticks a second. The follow-up
        // then finds no topic, and the state's topic resets to an empty string.
        assertNull(ask(state, "why", 2_401));
        assertEquals("", state.topic());
    }
}
