/*
 * Unit checks of the ChatText string helpers, with no game running.
 */
package dev.lanterns.space.conversation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ChatTextTest {
    @Test
    void normalizeExpandsContractionsAndDropsPunctuation() {
        assertEquals("i will go do not worry", ChatText.normalize("  I'll go,   DON’T worry!! "));
        assertEquals("we will see she would", ChatText.normalize("We'll see... she'd"));
        // Without an apostrophe, words such as shed are left as they are and not read as
        // contractions.
        assertEquals("well shed", ChatText.normalize("well shed"));
        // The short forms u and r and the joined its are expanded, and the hyphen becomes a space.
        assertEquals("you are cool it is fine", ChatText.normalize("u r cool-its fine"));
        assertEquals("", ChatText.normalize(null));
    }

    @Test
    void yourBeforeATraitBecomesYouAre() {
        assertEquals("hey you are so cute", ChatText.normalize("hey your so cute"));
        // your is kept before a plain noun; only before a trait word such as cute does it become
        // you are.
        assertEquals("your dog", ChatText.normalize("your dog"));
    }

    @Test
    void grammarKeepsPlaceholders() {
        assertEquals("{u}: do not", ChatText.grammar("{u}: don't!"));
        // grammar keeps the {u} placeholder, while normalize turns it into you and drops the
        // colon.
        assertEquals("you do not", ChatText.normalize("{u}: don't!"));
    }

    @Test
    void quotedDetectsDoubleQuotesOrWrappingQuotes() {
        assertTrue(ChatText.quoted("say \"hi\" to them"));
        assertTrue(ChatText.quoted(" 'hello there' "));
        assertTrue(ChatText.quoted("`code`"));
        // An apostrophe inside a word does not count as quoting.
        assertFalse(ChatText.quoted("don't say it"));
        assertFalse(ChatText.quoted(null));
    }
}
