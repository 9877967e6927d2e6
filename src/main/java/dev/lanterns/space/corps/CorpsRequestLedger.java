package dev.lanterns.space.corps;

import java.util.LinkedHashMap;

/**
 * Bounded server-side memory of Corps request IDs. Its monotonic cursor
 * rejects IDs at or below the highest one already begun; remembered receipts
 * let a duplicate request replay its original reply.
 */
public final class CorpsRequestLedger {
    public static final int MAX_REPLIES = 64;

    public record Receipt(String action, String argument, String speaker, String result,
                          String message, boolean closeConversation) {
        public boolean matches(String action, String argument, String speaker) {
            return this.action.equals(action) && this.argument.equals(argument)
                && this.speaker.equals(speaker);
        }
    }

    private final LinkedHashMap<Long, Receipt> replies = new LinkedHashMap<>();
    private long highest;

    public Receipt receipt(long id) { return replies.get(id); }

    public boolean begin(long id) {
        // IDs must rise strictly; zero, negatives and repeats of the highest ID are refused.
        if (id <= highest || id <= 0L) return false;
        highest = id;
        return true;
    }

    public void finish(long id, Receipt receipt) {
        replies.put(id, receipt);
        while (replies.size() > MAX_REPLIES) replies.remove(replies.keySet().iterator().next());
    }
}
