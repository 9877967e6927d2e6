/*
 * Unit checks of CorpsRequestLedger's request-id rules: begin accepts only ids above zero that
 * rise strictly, finish stores a receipt that a repeated id can replay, and only the newest
 * MAX_REPLIES receipts are kept.
 */
package dev.lanterns.space.corps;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CorpsRequestLedgerTest {
    private static CorpsRequestLedger.Receipt receipt(String result) {
        return new CorpsRequestLedger.Receipt("trade", "gem", "quartermaster", result, "Done.", false);
    }

    @Test
    void requestIdsMustRiseStrictly() {
        CorpsRequestLedger ledger = new CorpsRequestLedger();
        // 0 and negative ids are refused even before any id has been seen.
        assertFalse(ledger.begin(0));
        assertFalse(ledger.begin(-4));
        assertTrue(ledger.begin(5));
        assertFalse(ledger.begin(5));
        // After 5, both a repeat of 5 and a lower 3 are refused, while 6 is accepted.
        assertFalse(ledger.begin(3));
        assertTrue(ledger.begin(6));
    }

    @Test
    void repeatedRequestReplaysItsReceipt() {
        CorpsRequestLedger ledger = new CorpsRequestLedger();
        assertTrue(ledger.begin(1));
        // A begun request has no receipt until finish is called.
        assertNull(ledger.receipt(1));
        ledger.finish(1, receipt("ok"));
        assertFalse(ledger.begin(1));
        CorpsRequestLedger.Receipt replay = ledger.receipt(1);
        assertEquals(receipt("ok"), replay);
        assertTrue(replay.matches("trade", "gem", "quartermaster"));
        assertFalse(replay.matches("trade", "gem", "someone else"));
    }

    @Test
    void onlyTheNewestRepliesAreKept() {
        CorpsRequestLedger ledger = new CorpsRequestLedger();
        // One more than MAX_REPLIES requests finish, so receipt 1 is dropped while 2 through total
        // stay.
        int total = CorpsRequestLedger.MAX_REPLIES + 1;
        for (long id = 1; id <= total; id++) {
            assertTrue(ledger.begin(id));
            ledger.finish(id, receipt("r" + id));
        }
        assertNull(ledger.receipt(1));
        assertEquals(receipt("r2"), ledger.receipt(2));
        assertEquals(receipt("r" + total), ledger.receipt(total));
        // A dropped id still cannot begin again, since it is below the highest id seen.
        assertFalse(ledger.begin(1));
    }
}
