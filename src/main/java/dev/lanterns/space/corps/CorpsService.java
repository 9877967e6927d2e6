/*
 * Runs the server side of the Corps relief assignment and of the Corps contacts' conversations for
 * each player. `action` takes a UI request and loads `CorpsProgress` from the player's persistent
 * data. It checks life state, proximity, membership and inventory, then changes and saves that
 * progress. `snapshot` builds one compound tag with everything the screen shows, including each
 * button's enabled state and reason. Per-player UI state (a context tag and a conversation
 * journal) lives in `SESSIONS` and is dropped on login and respawn cloning. Every inventory change
 * is first simulated by `plan` over the 36 main slots and written by `apply` only after all checks
 * pass.
 */
package dev.lanterns.space.corps;

import dev.lanterns.space.alien.AlienSpecies;
import dev.lanterns.space.corps.world.CorpsWorlds;
import dev.lanterns.space.lantern.GreenLantern;
import dev.lanterns.space.lantern.backup.conversation.LocalConversation;
import dev.lanterns.space.lantern.emotion.EmotionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class CorpsService {
	/**
	 * Key of the progress compound inside the player's "PlayerPersisted" tag; `progress`, `clone`
	 * and `save` all read or write this one entry.
	 */
	public static final String PERSISTED = "LanternsCorpsA";
	/**
	 * Removed from the player's persistent data on login and clone so that no stale conversation
	 * entry carries over.
	 */
	private static final String SESSION = "LanternsCorpsConversation";
	/**
	 * Weak keys let a session disappear once its player object is no longer referenced; `login`
	 * and `clone` also remove entries explicitly so a fresh player starts with an empty session.
	 */
	private static final Map<ServerPlayer, UiSession> SESSIONS = new WeakHashMap<>();
	/**
	 * The context tag holds the open role, speaker id and token, last reply, the Refused and
	 * CloseConversation flags and the "Casual" chat state; the journal holds transcripts per
	 * speaker UUID.
	 */
	private static final class UiSession {
		final CompoundTag context = new CompoundTag();
		final ConversationJournal history = new ConversationJournal();
	}
	/**
	 * Built once at class load in the order of `CorpsWorlds.roles()`; its key set is the list of
	 * role ids that `open`, `chat` and `dialogue` accept.
	 */
	private static final Map<String, String> NAMES = names();
	private static final String HERB = "lanternsspace:lumen_herb";
	private static Map<String, String> names() {
		LinkedHashMap<String, String> names = new LinkedHashMap<>();
		for (CorpsWorlds.Role role : CorpsWorlds.roles()) names.put(role.id(), role.name());
		return Collections.unmodifiableMap(names);
	}
	private CorpsService() {
	}

	public static boolean member(ServerPlayer p) {
		// Compares with the literal first, so a profile whose corps is null counts as not a
		// member.
		return "green".equals(EmotionData.get(p.f_8924_).profile(p.m_20148_()).corps());
	}

	public static CorpsProgress progress(ServerPlayer p) {
		// A player without saved progress yields an empty compound here, which
		// `CorpsProgress.load` receives as a fresh state.
		return CorpsProgress.load(p.m_20148_(), persisted(p).m_128469_(PERSISTED));
	}

	private static CompoundTag persisted(Player p) {
		CompoundTag data = p.getPersistentData();
		// Tag type 10 is the NBT compound type, so a missing entry, or one of another type, is
		// replaced by an empty compound before it is read.
		if (!data.m_128425_("PlayerPersisted", 10)) data.m_128365_("PlayerPersisted", new CompoundTag());
		return data.m_128469_("PlayerPersisted");
	}

	/**
	 * On respawn or dimension cloning, carries the progress tag to the new player object when one
	 * exists. It also discards both players' UI sessions so no conversation stays open across the
	 * clone.
	 */
	public static void clone(Player original, Player next) {
		if (persisted(original).m_128425_(PERSISTED, 10))
			persisted(next).m_128365_(PERSISTED, persisted(original).m_128469_(PERSISTED).m_6426_());
		next.getPersistentData().m_128473_(SESSION);
		if (original instanceof ServerPlayer old) SESSIONS.remove(old);
		if (next instanceof ServerPlayer player) SESSIONS.remove(player);
	}

	/**
	 * Clears leftover conversation keys and the in-memory session, then, if the player has
	 * completed any relief, reports the completion to `CorpsWorlds` again, as `deliver` does.
	 */
	public static void login(ServerPlayer p) {
		p.getPersistentData().m_128473_(SESSION);
		p.getPersistentData().m_128473_("LanternsCorpsNpcNext");
		SESSIONS.remove(p);
		CorpsProgress state = progress(p);
		if (state.completed() > 0) CorpsWorlds.reliefCompleted(p.f_8924_);
	}

	/**
	 * Returns the text to show. Callers can afterwards read `actionRefused` and
	 * `conversationClosed`, which is why both flags are cleared before anything else, so they
	 * describe only this call.
	 */
	public static String action(ServerPlayer p, String action, String arg) {
		session(p).m_128473_("Refused");
		session(p).m_128473_("CloseConversation");
		// Rejects null input and caps the action at 32 characters and the argument at 256 before
		// any state is loaded.
		if (action == null || arg == null || action.length() > 32 || arg.length() > 256)
			return refused(p, "That request was too long.");
		// Dead or spectating players are refused.
		if (!p.m_6084_() || p.m_5833_()) return refused(p, "You can't handle an assignment in this state.");
		CorpsProgress state = progress(p);
		// While an instance is active or awaiting its reward, the frozen contract is used.
		// Otherwise it is the relief definition, the first-time variant when nothing has been
		// completed yet.
		AssignmentDefinition offer = state.hasInstance() && (state.active() || state.pending()) ? state.contract()
				: AssignmentDefinition.relief(state.completed() == 0);
		String result;
		switch (action) {
		case "open" -> {
			session(p).m_128473_("ClosedSpeakerToken");
			// An empty argument returns to the records view, so every speaker key is cleared and
			// `snapshot` then reports no speaker.
			if (arg.isEmpty()) {
				session(p).m_128473_("Role");
				session(p).m_128473_("SpeakerId");
				session(p).m_128473_("SpeakerToken");
				session(p).m_128473_("Casual");
				session(p).m_128473_("Reply");
				return "Assignments and Corps records.";
			}
			// The role must be a known id and the player must be within 8 blocks of that contact.
			if (!NAMES.containsKey(arg) || !CorpsWorlds.nearRole(p, arg, 8.0))
				return refused(p, "Get close to that person to speak with them.");
			CompoundTag session = session(p);
			// Casual chat state is kept only while the player keeps talking to the same role;
			// switching speakers resets it.
			if (!session.m_128461_("Role").equals(arg)) session.m_128473_("Casual");
			session.m_128359_("Role", arg);
			CorpsWorlds.Role speaker = speaker(arg);
			session.m_128362_("SpeakerId", speaker.uuid());
			// A fresh random token is issued on every open, so `validSpeaker` stops accepting
			// tokens from earlier openings.
			session.m_128359_("SpeakerToken", UUID.randomUUID().toString());
			result = opening(p, arg, state);
			history(p).append(speaker.uuid(), false, result);
		}
		case "accept" -> {
			if (!member(p)) return refused(p, "This assignment requires your own Green Corps membership. A coloured ring is not a service record.");
			// An empty argument accepts whatever is currently offered; a non-empty one must equal
			// the offer's id.
			if (!arg.isEmpty() && !arg.equals(offer.id())) return refused(p, "That assignment is not available.");
			if (!CorpsWorlds.nearRole(p, offer.dispatcher(), 8.0))
				return refused(p, "Speak to Veyra Tal at Oa mission command to accept.");
			if (!CorpsWorlds.ready(p.f_8924_))
				return refused(p, "The landing sites and supply source are not ready. This assignment is not being issued yet.");
			// Passes when the player already holds enough herbs or the ring has charge left.
			if (!canReachSource(p, offer))
				return refused(p, "Equip a charged ring before taking an off-world supply run. If you already have all the herbs, no journey is required.");
			// The refusal text names the first blocking condition in this order: pending reward,
			// active assignment, then cooldown.
			if (!state.canAccept(now(p)))
				return refused(p, state.pending() ? "Collect your pending reward before taking another assignment."
						: state.active() ? "You already have a relief assignment."
								: "The next relief request is not ready yet. Your completed delivery still counts.");
			// Chosen by the completed count, so a player with zero completions receives the
			// first-time definition.
			AssignmentDefinition accepted = AssignmentDefinition.relief(state.completed() == 0);
			// Every item id, the requested one and each reward, must resolve to a real registered
			// item before the state is touched.
			if (!registered(accepted.item()) || accepted.items().stream().anyMatch(r -> !registered(r.item())))
				return refused(p, "The assignment's supplies could not be validated. Nothing has been accepted.");
			state.accept(accepted, now(p));
			save(p, state, true);
			result = "Assignment accepted. Bring " + accepted.count()
					+ " lumen herb to Ilen Marr on Oa. Existing stock counts; Aster Vale is a guaranteed source.";
		}
		case "deliver" -> {
			// The argument must match the active instance, so a stale button from an earlier
			// assignment takes nothing.
			if (!state.active() || !state.matches(arg))
				return refused(p, "That delivery is no longer active. No items were taken.");
			if (!member(p)) return refused(p, "Your Green Corps membership must be active to report this assignment.");
			if (!CorpsWorlds.nearRole(p, state.contract().recipient(), 8.0))
				return refused(p, "Bring the herbs to Ilen Marr at Oa's infirmary.");
			// A dry run that removes the required herbs and grants nothing; null means the 36 main
			// slots hold too few.
			List<ItemStack> transaction = plan(p, state.contract().item(), state.contract().count(), List.of());
			if (transaction == null)
				return refused(p, "You need " + state.contract().count()
						+ " lumen herb in your main inventory. Existing, traded or harvested stock all count.");
			// Runs only after the dry run succeeds, so a short inventory never changes state. A
			// false return means the delivery was already recorded, and then the inventory is left
			// untouched.
			if (!state.delivered(arg, now(p))) return refused(p, "That delivery was already recorded.");
			apply(p, transaction);
			save(p, state, true);
			CorpsWorlds.reliefCompleted(p.f_8924_);
			result = "Delivered. The infirmary has its herbs. Standing, requisition and Oa trust have been credited once.";
			// When the delivery leaves a reward pending, a claim is attempted at once and its
			// message is appended.
			if (state.pending()) result += " " + claim(p, state, arg);
			// That claim may fail, for example when the inventory is full, and set the Refused
			// flag. Clearing it keeps the overall delivery reported as a success.
			session(p).m_128473_("Refused");
		}
		case "claim" -> result = claim(p, state, arg);
		case "abandon" -> {
			if (!state.abandon(arg)) return refused(p, "Only your current unfinished assignment can be abandoned.");
			save(p, state, true);
			result = "Assignment abandoned. Your items are untouched and there is no standing penalty.";
		}
		// Both actions share one case; the action name decides the tracking flag. It saves without
		// the extra flush.
		case "track", "hide" -> {
			if (!state.active()) return refused(p, "There is no active assignment to track.");
			state.track(action.equals("track"));
			save(p, state, false);
			result = state.tracked() ? "Relief objective tracked."
					: "Objective tracking hidden. Your assignment remains saved.";
		}
		case "decline" -> result = "No problem. The assignment is optional; return when you feel like taking it.";
		case "review" -> result = state.active()
				? "Your accepted quantities and rewards are fixed. " + state.contract().briefing()
				: state.pending()
						? "Your delivery is complete. Make inventory space, then claim the reserved seeds and supplies from Ilen Marr."
						: "Your assignment history and standing are saved separately from emotion and ring colour.";
		case "chat" -> {
			String role = session(p).m_128461_("Role");
			// Uses the role stored by `open`, so chatting requires a prior open and staying within
			// 8 blocks.
			if (!NAMES.containsKey(role) || !CorpsWorlds.nearRole(p, role, 8.0))
				return refused(p, "Get close to that person to continue the conversation.");
			if (arg.isBlank()) return refused(p, "Type a question first."); CorpsWorlds.Role speaker = speaker(role);
			// The player's line is journalled before the reply is computed, so the transcript
			// keeps question-then-answer order.
			history(p).append(speaker.uuid(), true, arg.strip());
			// The whole normalized text must equal one of these phrases; "bye for now" would not
			// match and goes to `dialogue`.
			if (LocalConversation.normalize(arg).matches("(?:goodbye|bye|farewell|see you|see you later)")) {
				result = MeridianResidents.resident(role) ? MeridianResidents.farewell(role) : "Goodbye. Travel safely.";
				// Moving the token to ClosedSpeakerToken lets `matchesClosedSpeaker` recognise the
				// client's last token while `validSpeaker` no longer accepts it.
				session(p).m_128379_("CloseConversation", true);
				session(p).m_128359_("ClosedSpeakerToken", session(p).m_128461_("SpeakerToken"));
				session(p).m_128473_("SpeakerToken");
			} else
				result = dialogue(p, role, arg);
			history(p).append(speaker.uuid(), false, result);
		}
		case "trade" -> {
			if (!CorpsWorlds.nearRole(p, "grower", 8.0))
				return refused(p, "Speak to Pela Moss in Aster Vale to trade for herbs.");
			int cost = CorpsConfig.TRADE_WHEAT.get();
			int count = CorpsConfig.HERBS.get();
			// One dry run both removes the wheat and checks room for the herbs, so a refusal
			// leaves the inventory unchanged.
			List<ItemStack> transaction = plan(p, "minecraft:wheat", cost,
					List.of(new AssignmentDefinition.Reward(HERB, count)));
			if (transaction == null)
				return refused(p, "Bring " + cost + " wheat and enough room for " + count
						+ " lumen herb. No wheat has been taken.");
			apply(p, transaction);
			save(p, state, true);
			result = "Traded " + cost + " wheat for " + count
					+ " lumen herb. Pela keeps a supply for visitors if the garden is picked clean.";
		}
		default -> {
			return refused(p, "That assignment action is not available.");
		}
		}
		// Successful actions also go through `reply`, so the session's Reply always holds the
		// latest message.
		return reply(p, result);
	}

	/**
	 * Also called from `deliver`. The expected id must match the pending instance, and the player
	 * must stand near the medic role.
	 */
	private static String claim(ServerPlayer p, CorpsProgress state, String expected) {
		if (!state.pending() || !state.matches(expected))
			return refused(p, "There is no unclaimed reward for that assignment.");
		if (!CorpsWorlds.nearRole(p, "medic", 8.0))
			return refused(p, "Your reward is reserved with Ilen Marr at Oa's infirmary.");
		// Empty cost with amount 0 means nothing is taken; all reward items must fit together or
		// none are given.
		List<ItemStack> transaction = plan(p, "", 0, state.contract().items());
		if (transaction == null)
			return refused(p,
					"Your inventory is full. The entire seed-and-supplies reward stays reserved; make room and claim it here later.");
		// Checked after the fit test, so a full inventory keeps the reward reserved. A second
		// claim of the same instance returns false here.
		if (!state.claimed(expected)) return refused(p, "That reward has already been collected.");
		apply(p, transaction);
		save(p, state, true);
		return "The seeds and field supplies are in your inventory. Grow the seeds on watered farmland back home.";
	}

	/**
	 * Builds the screen model without saving progress. Reading the session creates an empty one if
	 * none exists.
	 */
	public static CompoundTag snapshot(ServerPlayer p) {
		CorpsProgress state = progress(p);
		AssignmentDefinition offer = state.hasInstance() && (state.active() || state.pending()) ? state.contract()
				: AssignmentDefinition.relief(state.completed() == 0);
		CompoundTag n = new CompoundTag();
		n.m_128359_("Definition", offer.id());
		n.m_128359_("Title", offer.title());
		n.m_128359_("Briefing", offer.briefing());
		n.m_128359_("Requirements",
				offer.count() + " lumen herb; your own Green Corps membership. Already-owned herbs count.");
		n.m_128359_("Destination", offer.sourceName());
		n.m_128359_("Risk", "A safe landing garden; ordinary survival risks beyond its grounds. No timed failure.");
		// Both reward variants are always sent so the screen can show first-time and repeat
		// rewards side by side.
		n.m_128359_("FirstRewards", rewards(AssignmentDefinition.relief(true)));
		n.m_128359_("RepeatRewards", rewards(AssignmentDefinition.relief(false)));
		n.m_128359_("Rewards", rewards(offer));
		n.m_128359_("Status", state.stage().name());
		n.m_128379_("Member", member(p));
		n.m_128359_("Instance", state.instance() == null ? "" : state.instance().toString());
		n.m_128379_("Active", state.active());
		n.m_128379_("Tracked", state.tracked());
		// Only main inventory slots count, matching what `deliver` can take.
		int held = count(p, offer.item());
		n.m_128405_("Held", held);
		n.m_128405_("Required", offer.count());
		n.m_128359_("Objective",
				state.pending() ? "Claim reserved seeds and field supplies from Ilen Marr on Oa."
						: state.active()
								? "Deliver " + Math.min(held, offer.count()) + "/" + offer.count()
										+ " lumen herb to Oa's infirmary."
								: state.completed() > 0 ? "Relief delivered. Your home garden can support future requests."
										: "Speak with Veyra Tal at Oa mission command.");
		n.m_128405_("Standing", state.standing());
		n.m_128405_("Requisition", state.requisition());
		n.m_128405_("LocalTrust", state.trust("oa"));
		n.m_128405_("Completed", state.completed());
		// Clamped at zero: with `nextOfferAt` 1000 and a current time of 1200 the field is 0, not
		// -200.
		n.m_128356_("OfferInTicks", Math.max(0L, state.nextOfferAt() - now(p)));
		// An empty string means the action is available; otherwise it holds the first failing
		// check in this chain's order.
		String acceptReason = !member(p) ? "Requires your own Green Corps membership."
				: state.pending() ? "Claim your reserved reward before accepting another request."
						: state.active() ? "Your accepted assignment is already in progress."
								: !state.canAccept(now(p)) ? "The next relief request is not ready yet."
										: !CorpsWorlds.ready(p.f_8924_)
												? "The landing sites and supply source are still preparing."
												: !CorpsWorlds.nearRole(p, "dispatcher", 8.0)
														? "Speak to Veyra Tal at Oa mission command."
														: !canReachSource(p, offer)
																? "Equip a charged ring or bring the required herbs."
																: "";
		String deliverReason = !state.active() ? "Accept the assignment first."
				: !member(p) ? "Requires your own Green Corps membership."
						: !CorpsWorlds.nearRole(p, "medic", 8.0) ? "Bring the herbs to Ilen Marr at Oa's infirmary."
								: held < offer.count() ? "Bring " + offer.count() + " lumen herb in your main inventory."
										: "";
		String claimReason = !state.pending() ? "No reserved reward to collect."
				: !CorpsWorlds.nearRole(p, "medic", 8.0)
						? "Your reward is reserved with Ilen Marr at Oa's infirmary."
						: plan(p, "", 0, state.contract().items()) == null ? "Make room for all reserved seeds and supplies."
								: "";
		int tradeCost = CorpsConfig.TRADE_WHEAT.get();
		int tradeCount = CorpsConfig.HERBS.get();
		String tradeReason = !CorpsWorlds.nearRole(p, "grower", 8.0) ? "Speak to Pela Moss in Aster Vale."
				: count(p, "minecraft:wheat") < tradeCost ? "Bring " + tradeCost + " wheat to trade."
						: plan(p, "minecraft:wheat", tradeCost, List.of(new AssignmentDefinition.Reward(HERB, tradeCount))) == null
								? "Make room for " + tradeCount + " lumen herb. No wheat will be taken."
								: "";
		// Each Can flag is simply whether its reason string is empty, so flag and reason can never
		// disagree.
		n.m_128379_("CanAccept", acceptReason.isEmpty());
		n.m_128359_("CanAcceptReason", acceptReason);
		n.m_128379_("CanDeliver", deliverReason.isEmpty());
		n.m_128359_("CanDeliverReason", deliverReason);
		n.m_128379_("CanClaim", claimReason.isEmpty());
		n.m_128359_("CanClaimReason", claimReason);
		n.m_128379_("CanAbandon", state.active());
		n.m_128379_("CanTrade", tradeReason.isEmpty());
		n.m_128359_("CanTradeReason", tradeReason);
		n.m_128359_("Trade", tradeCost + " wheat for " + tradeCount + " lumen herb");
		n.m_128359_("TradeOffer", n.m_128461_("Trade"));
		n.m_128379_("RewardPromiseFrozen", state.active() || state.pending());
		n.m_128359_("AssignmentType", "Relief supply");
		String role = session(p).m_128461_("Role");
		// Null when no role is open or the role is unknown; the screen then shows the personal
		// journal.
		CorpsWorlds.Role speaker = speaker(role);
		n.m_128359_("Role", role);
		n.m_128359_("NpcName", NAMES.getOrDefault(role, "Corps records"));
		n.m_128359_("RoleLabel", speaker == null ? "Personal journal" : speaker.title());
		n.m_128359_("SpeakerId", speaker == null ? "" : speaker.uuid().toString());
		n.m_128359_("SpeakerToken", session(p).m_128461_("SpeakerToken"));
		// -1 when no entity with the speaker's UUID is found in the player's current level.
		Entity entity = speaker == null ? null : p.m_284548_().m_8791_(speaker.uuid());
		n.m_128405_("SpeakerEntityId", entity == null ? -1 : entity.m_19879_());
		n.m_128359_("Location", speaker == null ? "" : CorpsWorlds.placeName(speaker.body()));
		n.m_128359_("ContactKind", speaker == null ? "" : speaker.resident() ? "resident" : "corps");
		// Species details are added only for alien speakers.
		if (speaker != null && CorpsWorlds.alien(speaker)) {
			AlienSpecies species = AlienSpecies.byId(speaker.species());
			n.m_128359_("Species", species.displayName());
			n.m_128359_("SpeciesNote", species.description);
			n.m_128359_("Homeworld", species.homeworld);
		}
		// Needs an open conversation token as well as life, non-spectator state and proximity, so
		// a closed conversation cannot be continued until the contact is opened again.
		boolean canTalk = speaker != null && !session(p).m_128461_("SpeakerToken").isEmpty() && p.m_6084_() && !p.m_5833_()
				&& CorpsWorlds.nearRole(p, role, 8.0);
		n.m_128379_("CanTalk", canTalk);
		n.m_128359_("TalkReason", canTalk ? "Nearby - conversation available"
				: speaker == null ? "Speak to a named Corps contact to begin."
						: "Conversation unavailable. Move close with a clear line of sight and speak to them again.");
		n.m_128359_("Reply", session(p).m_128461_("Reply"));
		ListTag transcript = new ListTag();
		// Only the current speaker's transcript is sent.
		if (speaker != null)
			for (ConversationJournal.Message message : history(p).messages(speaker.uuid())) {
				CompoundTag line = new CompoundTag();
				line.m_128356_("Id", message.id());
				line.m_128379_("Player", message.player());
				line.m_128359_("Text", message.text());
				transcript.add(line);
			}
		n.m_128365_("Transcript", transcript);
		ListTag records = new ListTag();
		state.records().forEach(s -> records.add(StringTag.m_129297_(s)));
		n.m_128365_("Records", records);
		ListTag questions = new ListTag();
		if (speaker != null) {
			questions(role).forEach(s -> questions.add(StringTag.m_129297_(s)));
			// A Goodbye entry always follows the role's questions whenever a speaker is open.
			questions.add(StringTag.m_129297_("Goodbye"));
		}
		n.m_128365_("Questions", questions);
		return n;
	}

	/**
	 * Resident roles keep their own stateful chat. For other roles, text on assignment topics is
	 * matched against keyword rules and the first match answers; anything else goes to the shared
	 * casual conversation engine.
	 */
	public static String dialogue(ServerPlayer p, String role, String text) {
		if (!NAMES.containsKey(role) || !CorpsWorlds.nearRole(p, role, 8.0))
			return "Get close to that person to continue the conversation.";
		// Null or overlong text gets a fixed prompt instead of an answer.
		if (text == null || text.length() > 256) return "Keep the question short so I can follow it.";
		if (MeridianResidents.resident(role)) {
			// The Casual compound is flattened into a string map, restored, advanced by the answer
			// and written back, so resident chat state lasts for the session.
			CompoundTag savedState = session(p).m_128469_("Casual");
			HashMap<String, String> stateFields = new HashMap<>();
			savedState.m_128431_().forEach(k -> stateFields.put(k, savedState.m_128461_(k)));
			LocalConversation.State residentState = LocalConversation.State.restore(stateFields);
			String answer = MeridianResidents.answer(p, role, text, residentState, now(p));
			CompoundTag stored = new CompoundTag();
			residentState.save().forEach(stored::m_128359_);
			session(p).m_128365_("Casual", stored);
			return answer;
		}
		CorpsProgress state = progress(p);
		AssignmentDefinition offer = !state.active() && !state.pending()
				? AssignmentDefinition.relief(state.completed() == 0) : state.contract();
		String q = LocalConversation.normalize(text);
		if (CorpsTopics.assignmentTopic(q)) {
			CompoundTag context = session(p);
			// An assignment question resets casual state, so the next small talk starts fresh.
			context.m_128473_("Casual");
			// Order matters: asked by the grower, "where is the herb" gets the garden answer; any
			// other contact gives travel directions.
			if (role.equals("grower") && q.contains("where") && q.contains("herb"))
				return "Right here. The lumen garden is beside the landing point: ripe plants are free to pick, but please leave the young ones. I can also trade wheat for herbs.";
			if (q.contains("where") && (q.contains("aster vale") || q.contains("herb")))
				return "Open the Atlas and select Aster Vale as your destination. From space, follow its route and enter the surface. Pela Moss and the lumen garden are beside the landing point. Select Oa in the Atlas for the return trip; Ilen Marr is in the infirmary by the battery plaza.";
			if (q.contains("grow"))
				return "Plant lumen seeds on hydrated farmland with enough light. Let the plant ripen before harvesting; keep seeds for the next crop. Field rations turn the herb into useful food.";
			if (q.contains("trade"))
				return role.equals("grower")
						? "I can trade " + CorpsConfig.TRADE_WHEAT.get() + " wheat for " + CorpsConfig.HERBS.get()
								+ " herbs. Use the trade button; I'll check room before taking anything."
						: "Pela Moss at Aster Vale's garden trades wheat for herbs if you'd rather not harvest.";
			if (q.contains("join") || q.contains("membership"))
				return "Green membership belongs to your service record. Passing the Will dream establishes it; borrowing a green ring doesn't transfer it.";
			if (q.contains("requisition") || q.contains("standing") || q.contains("reward"))
				return "This request promises " + rewards(offer)
						+ ". Corps standing isn't spent; requisition is a separate supply balance, and Oa trust records how the infirmary knows you.";
			if (q.contains("archive") || q.contains("records"))
				return state.records().isEmpty() ? "You have no completed relief record yet. Accepted jobs and outcomes stay in your personal journal."
						: "Your latest record says: " + state.records().get(0);
			if (q.contains("training") || q.contains("practice"))
				return "Use the practice court to get comfortable with hover, your tool wheel and controlled landings. The existing abilities stay available; this assignment doesn't lock them behind a rank.";
			if (q.contains("prisoner"))
				return "This secure room is reserved for future lawful capture cases. There isn't a prisoner to interrogate in this relief assignment.";
			if (q.contains("battery"))
				return "The plaza's battery is our landmark. For actual charging, use the lantern and the ring's existing charging controls.";
			if (q.contains("why") || q.contains("patients"))
				return state.completed() > 0
						? "Your herbs helped stock the infirmary's recovery meals. We keep requesting supplies because people continue to need care."
						: "Lumen herb goes into the infirmary's recovery meals. A small reliable supply helps our patients without sending you into a fight.";
			return offer.briefing() + " We need " + offer.count() + " herbs.";
		}
		CompoundTag saved = session(p).m_128469_("Casual");
		HashMap<String, String> fields = new HashMap<>();
		saved.m_128431_().forEach(k -> fields.put(k, saved.m_128461_(k)));
		LocalConversation.State conversation = LocalConversation.State.restore(fields);
		// Trainer speaks directly, archive and guardian reservedly, everyone else warmly.
		LocalConversation.Tone tone = role.equals("trainer")
				? LocalConversation.Tone.DIRECT
				: role.equals("archive") || role.equals("guardian")
						? LocalConversation.Tone.RESERVED
						: LocalConversation.Tone.WARM;
		LocalConversation.Reply answer = LocalConversation
				.defaults().answer(conversation,
						new LocalConversation.Persona(NAMES.get(role), tone),
						LocalConversation.Knowledge.empty(), text, now(p));
		// A null answer returns a fallback and leaves the saved casual state unchanged.
		if (answer == null)
			return "I can tell you about this relief request, where to find herbs, and our records. Try one of the questions below, or we can simply chat.";
		CompoundTag next = new CompoundTag();
		conversation.save().forEach(next::m_128359_);
		session(p).m_128365_("Casual", next);
		return answer.text();
	}

	private static List<String> questions(String role) {
		// Residents supply their own questions; the switch covers the other roles, with a general
		// default.
		if (MeridianResidents.resident(role)) return MeridianResidents.questions(role);
		return switch (role) {
		case "grower" -> List.of("Where does lumen herb grow?", "Can we trade?", "How do I grow it at home?");
		case "medic" -> List.of("What do you need?", "Why this herb?", "What are the rewards?");
		case "archive" -> List.of("Show my records", "What is Corps standing?", "Where is Aster Vale?");
		case "trainer" -> List.of("What should I practice?", "What is the assignment?", "Who can join?");
		case "prisoner_guard" -> List.of("Who is the prisoner?", "What is the assignment?", "How are the patients?");
		default -> List.of("What is the assignment?", "Where is Aster Vale?", "Who can join?");
		};
	}

	private static String opening(ServerPlayer p, String role, CorpsProgress state) {
		if (MeridianResidents.resident(role)) return MeridianResidents.opening(p, role);
		// The pending check comes first, so a medic with both a pending reward and earlier
		// completions mentions the reserved reward.
		if (role.equals("medic") && state.pending())
			return "Your delivery is on the record. Your seeds and field supplies are still reserved here.";
		if (role.equals("medic") && state.completed() > 0)
			return "Good to see you again. Your deliveries have helped our recovery meals.";
		if (role.equals("grower"))
			return "Welcome to Aster Vale. The ripe lumen plants are here for visitors; please leave the garden and its young plants intact. I can also trade wheat for herbs.";
		if (role.equals("dispatcher"))
			return member(p) ? "Welcome to mission command. The infirmary has a small off-world supply request. Take a look before deciding."
					: "Welcome to Oa. You're free to look around, but assignments need your own Green Corps membership.";
		return "I'm " + NAMES.get(role) + ". What would you like to know?";
	}

	/**
	 * Any reward item whose id does not end in lumen_seeds is labelled field rations. For example,
	 * standing 5, requisition 2, trust 1 with 3 seeds and 2 rations gives "5 standing, 2
	 * requisition, 1 Oa trust; 3 lumen seeds, 2 field rations".
	 */
	private static String rewards(AssignmentDefinition d) {
		String physical = d.items().isEmpty() ? ""
				: "; " + d.items().stream().map(r -> r.count() + " "
						+ (r.item().endsWith("lumen_seeds") ? "lumen seeds" : "field rations")).reduce((a, b) -> a + ", " + b).orElse("");
		return d.standing() + " standing, " + d.requisition() + " requisition, " + d.trust()
				+ " Oa trust" + physical;
	}

	private static long now(ServerPlayer p) {
		// Uses the overworld game time, so cooldowns and timestamps share one clock whatever
		// dimension the player is in.
		return p.f_8924_.m_129783_().m_46467_();
	}

	private static boolean canReachSource(ServerPlayer p, AssignmentDefinition offer) {
		return count(p, offer.item()) >= offer.count() || GreenLantern.charge(GreenLantern.ring(p)) > 0;
	}

	private static CompoundTag session(ServerPlayer p) {
		// Both accessors create the same `UiSession` on demand, so context and history always
		// belong together.
		return SESSIONS.computeIfAbsent(p, ignored -> new UiSession()).context;
	}

	private static ConversationJournal history(ServerPlayer p) {
		return SESSIONS.computeIfAbsent(p, ignored -> new UiSession()).history;
	}

	private static CorpsWorlds.Role speaker(String role) {
		// Null for an empty or unknown role, which `snapshot` treats as the journal view.
		return CorpsWorlds.roles().stream().filter(r -> r.id().equals(role)).findFirst().orElse(null);
	}

	public static boolean validSpeaker(ServerPlayer p, String token) {
		// An empty token never matches, so a cleared SpeakerToken cannot validate anything.
		return token != null && !token.isEmpty() && token.equals(session(p).m_128461_("SpeakerToken"));
	}

	public static boolean matchesClosedSpeaker(ServerPlayer p, String token) {
		return token != null && !token.isEmpty() && token.equals(session(p).m_128461_("ClosedSpeakerToken"));
	}
	public static boolean actionRefused(ServerPlayer p) {
		return session(p).m_128471_("Refused");
	}

	public static boolean conversationClosed(ServerPlayer p) {
		return session(p).m_128471_("CloseConversation");
	}
	private static String refused(ServerPlayer p, String text) {
		// Sets the flag and then stores the text, so refusals appear as the reply too.
		session(p).m_128379_("Refused", true);
		return reply(p, text);
	}

	private static String reply(ServerPlayer p, String text) {
		// Only the stored copy is capped: a 2000-character message keeps its first 1800 characters
		// in the session, while the caller gets the full text.
		session(p).m_128359_("Reply", text.substring(0, Math.min(1800, text.length())));
		return text;
	}

	private static void save(ServerPlayer p, CorpsProgress progress, boolean flush) {
		// Writes the whole progress compound, replacing the previous one.
		persisted(p).m_128365_(PERSISTED, progress.save());
		// Marks the inventory changed and pushes the inventory menu's changes to the client, so
		// items moved by `apply` show up.
		p.m_150109_().m_6596_();
		p.f_36095_.m_38946_();
		// With flush, the server's player list is also asked to save.
		if (flush) p.f_8924_.m_6846_().m_11302_();
	}

	private static boolean registered(String id) {
		// An id that does not parse yields null. A parsed id must exist in the item registry and
		// must not resolve to air.
		ResourceLocation key = ResourceLocation.m_135820_(id);
		return key != null && BuiltInRegistries.f_257033_.m_7804_(key)
				&& BuiltInRegistries.f_257033_.m_7745_(key) != Items.f_41852_;
	}

	// Counts only the 36 main inventory slots (hotbar included, armour and offhand excluded).
	private static int count(ServerPlayer p, String item) {
		// Empty slots report air's id, so they never match a real item id.
		int count = 0;
		for (int i = 0; i < 36; i++) {
			ItemStack stack = p.m_150109_().m_8020_(i);
			if (BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString().equals(item)) count += stack.m_41613_();
		}
		return count;
	}

	private static InventoryExchange.Stack stack(ItemStack stack) {
		// Empty stacks map to the exchange's empty model. The variant is the stack's tag text, or
		// "" when it has none, and the limit is capped at 64.
		if (stack.m_41619_()) return InventoryExchange.Stack.empty();
		return new InventoryExchange.Stack(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString(),
				stack.m_41782_() ? stack.m_41783_().toString() : "", stack.m_41613_(),
				Math.min(64, stack.m_41741_()));
	}

	// Simulates taking the cost and adding the rewards; returns the resulting main inventory, or null if it doesn't fit.
	private static List<ItemStack> plan(ServerPlayer p, String cost, int amount,
			List<AssignmentDefinition.Reward> rewards) {
		ArrayList<InventoryExchange.Stack> inventory = new ArrayList<>();
		// Templates are keyed by item id, a newline and the variant, so stacks that differ only in
		// tag data are rebuilt from the matching template.
		HashMap<String, ItemStack> originals = new HashMap<>();
		for (int i = 0; i < 36; i++) {
			ItemStack s = p.m_150109_().m_8020_(i);
			InventoryExchange.Stack model = stack(s);
			inventory.add(model);
			if (!s.m_41619_()) originals.put(model.item() + "\n" + model.variant(), s.m_41777_());
		}
		ArrayList<InventoryExchange.Stack> grants = new ArrayList<>();
		for (AssignmentDefinition.Reward reward : rewards) {
			// One unregistered reward id fails the whole plan.
			if (!registered(reward.item())) return null;
			ItemStack item = new ItemStack((ItemLike) BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(reward.item())));
			InventoryExchange.Stack model = stack(item);
			originals.put(model.item() + "\n" + model.variant(), item);
			// Splits each reward into full stacks: 100 herbs with a limit of 64 become grants of
			// 64 and 36.
			for (int left = reward.count(); left > 0; left -= Math.min(left, model.maximum()))
				grants.add(model.count(Math.min(left, model.maximum())));
		}
		Optional<List<InventoryExchange.Stack>> result = InventoryExchange.plan(inventory, cost, amount, grants);
		// An empty result means the cost cannot be paid or the grants do not fit.
		if (result.isEmpty()) return null;
		ArrayList<ItemStack> stacks = new ArrayList<>();
		// Each resulting slot is rebuilt from its template with the planned count; a zero count
		// becomes an empty stack.
		for (InventoryExchange.Stack model : result.get()) {
			if (model.count() == 0) stacks.add(ItemStack.f_41583_);
			else {
				ItemStack item = originals.get(model.item() + "\n" + model.variant()).m_41777_();
				item.m_41764_(model.count());
				stacks.add(item);
			}
		}
		return stacks;
	}

	private static void apply(ServerPlayer p, List<ItemStack> inventory) {
		// Overwrites all 36 main slots in order, so the list must hold at least 36 entries in slot
		// order, as produced by `plan`.
		for (int i = 0; i < 36; i++) p.m_150109_().m_6836_(i, inventory.get(i));
	}
}
