/*
 * Stores per-speaker message histories with caps on text length, messages per speaker and number
 * of speakers. The map runs in access order, so a stored append or a messages lookup marks that
 * speaker as recent, and eviction drops the one touched longest ago.
 */
package dev.lanterns.space.corps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/** Keeps the latest messages for the most recently used contacts. */
public final class ConversationJournal {
	public static final int MAX_CONTACTS = 8;
	public static final int MAX_MESSAGES = 40;
	public static final int MAX_TEXT = 1_800;

	public record Message(long id, boolean player, String text) {
	}

	private final LinkedHashMap<UUID, ArrayList<Message>> contacts =
			new LinkedHashMap<>(MAX_CONTACTS, .75F, true);
	private long sequence;

	public void append(UUID speaker, boolean player, String text) {
		if (speaker == null || text == null || text.isBlank()) {
			return;
		}
		var messages = contacts.computeIfAbsent(speaker, ignored -> new ArrayList<>());
		// Ids start at 1 and rise across all speakers of this journal; text longer than 1800
		// characters is cut.
		messages.add(new Message(++sequence, player,
				text.substring(0, Math.min(MAX_TEXT, text.length()))));
		while (messages.size() > MAX_MESSAGES) {
			messages.remove(0);
		}
		while (contacts.size() > MAX_CONTACTS) {
			contacts.remove(contacts.keySet().iterator().next());
		}
	}

	public List<Message> messages(UUID speaker) {
		var messages = contacts.get(speaker);
		return messages == null ? List.of() : List.copyOf(messages);
	}
}
