/*
 * Runs a small rule-based chat responder that turns a user line into a canned reply, or null when
 * nothing applies so the caller can fall back to something else. `answer` normalizes the input,
 * strips filler words, then tries a fixed order of phrase patterns, optional knowledge (facts,
 * referrals, scope phrases) and a topic bank, and the first match wins. Every reply goes through
 * `finish`, which records the topic, what kind of answer is expected next, the last reply and a
 * turn counter in a caller-owned `State`. `choose` uses that counter to rotate through reply
 * variants, and a `State` goes stale after 2400 ticks without a reply. The default topic bank is
 * built once, lazily, from a JSON resource on the classpath.
 */
package dev.lanterns.space.lantern.backup.conversation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.lanterns.space.conversation.ChatText;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small deterministic topic and response engine.
 */
public final class LocalConversation {
    /**
     * Classpath resource read by `loadDefault`; the JSON must carry `"version": 1` and a `topics`
     * array.
     */
    private static final String PATH =
            "/data/lanternsspace/dialogue/conversation_topics.json";

    /**
     * Tone only changes which greeting bank `greeting` uses.
     */
    public enum Tone { WARM, RESERVED, ENTHUSIASTIC, DIRECT }

    /**
     * The name is cleaned and cut to 48 characters, and a null tone falls back to WARM.
     */
    public record Persona(String name, Tone tone) {
        public Persona {
            name = clean(name, 48);
            tone = tone == null ? Tone.WARM : tone;
        }
    }

    /**
     * A reply set for one aspect of a topic, such as "music", tried only while its topic is
     * current. Aliases are normalized so they can be compared exactly with the output of `aspect`.
     */
    public record Reaction(List<String> aliases, List<String> replies) {
        public Reaction {
            aliases = strings(aliases, 16, 80, true);
            replies = strings(replies, 8, 600, false);
            // The check runs after cleaning, so a list holding only blank or control-character
            // strings counts as empty and is rejected.
            if (aliases.isEmpty() || replies.isEmpty()) {
                throw new IllegalArgumentException(
                        "A topic reaction needs aliases and replies");
            }
        }
    }

    /**
     * A conversation topic. Openers start it, details answer follow-ups and questions keep it
     * going. Context aliases only count while the current topic id is listed in `contextTopics`.
     */
    public record Topic(String id, List<String> aliases, List<String> openers,
                        List<String> details, List<String> questions,
                        int priority,
                        List<String> contextAliases,
                        List<String> contextTopics,
                        List<Reaction> reactions) {
        /**
         * Builds a topic with no context aliases, no context topics and no reactions.
         */
        public Topic(String id, List<String> aliases, List<String> openers,
                     List<String> details, List<String> questions,
                     int priority) {
            this(id, aliases, openers, details, questions, priority,
                    List.of(), List.of(), List.of());
        }

        /**
         * Each list is capped and cleaned, and the alias lists are also normalized.
         * `contextTopics` is only cleaned because it is compared with stored topic ids, not with
         * user text.
         */
        public Topic {
            id = identifier(id);
            aliases = strings(aliases, 32, 80, true);
            openers = strings(openers, 16, 600, false);
            details = strings(details, 16, 600, false);
            questions = strings(questions, 12, 300, false);
            contextAliases = strings(contextAliases, 16, 80, true);
            contextTopics = strings(contextTopics, 16, 48, false);
            // Only the first 16 reactions are kept, in an unmodifiable copy.
            reactions = List.copyOf(reactions.stream().limit(16).toList());
            // Clamps the priority to 0..100, so 250 becomes 100 and -5 becomes 0. This keeps
            // `priority * 100` in `findTopic` far from int overflow.
            priority = Math.max(0, Math.min(100, priority));
            if (aliases.isEmpty() || openers.isEmpty()) {
                throw new IllegalArgumentException(
                        "A conversation topic needs aliases and openers: " + id);
            }
        }
    }

    /**
     * The source is quoted back when the user asks how the fact is known.
     */
    public record Fact(String id, List<String> aliases, String text,
                       String source) {
        public Fact(String id, List<String> aliases, String text) {
            this(id, aliases, text, "the information supplied to me");
        }

        /**
         * Text and source may end up empty after cleaning; only the id is validated.
         */
        public Fact {
            id = identifier(id);
            aliases = strings(aliases, 16, 80, true);
            text = clean(text, 600);
            source = clean(source, 200);
        }
    }

    /**
     * A lead to a person, returned by `referral` as a fixed sentence. An empty place is worded as
     * having no location.
     */
    public record Referral(String id, List<String> aliases, String person,
                           String place, String reason) {
        public Referral {
            id = identifier(id);
            aliases = strings(aliases, 16, 80, true);
            person = clean(person, 48);
            place = clean(place, 160);
            reason = clean(reason, 300);
        }
    }

    /**
     * Knowledge supplied for one call of `answer`. Scope aliases mark subjects the character knows
     * of but has no verified detail about. Facts and referrals are capped at 32 each.
     */
    public record Knowledge(List<String> scopeAliases, List<Fact> facts,
                            List<Referral> referrals) {
        public Knowledge {
            scopeAliases = strings(scopeAliases, 16, 80, true);
            facts = List.copyOf(facts.stream().limit(32).toList());
            referrals = List.copyOf(referrals.stream().limit(32).toList());
        }

        /**
         * Used by `recognizes`, so that test run can only match on phrase patterns and topics.
         */
        public static Knowledge empty() {
            return new Knowledge(List.of(), List.of(), List.of());
        }
    }

    /**
     * The reply text (already cleaned to 900 characters) and the topic id stored in the state
     * after the reply.
     */
    public record Reply(String text, String topic) {}

    /**
     * Per-conversation memory that the caller owns and passes to `answer`, which changes it in
     * place. It can be kept between sessions through `save` and `restore`. No field is ever null.
     */
    public static final class State {
        private String topic = "";
        /**
         * The kind of answer expected next ("day", "feeling", "opinion", "knowledge",
         * "topic_choice", "activity", "hangout", "topic"). Later branches read it to interpret
         * short replies.
         */
        private String pending = "";
        private String lastReply = "";
        /**
         * Set by `finish` and kept by `save`, and cleared together with the other context fields.
         */
        private String lastUser = "";
        /**
         * Drives the reply rotation in `choose`; `finish` wraps it back to 0 once it reaches
         * 1,000,000.
         */
        private int turn;
        /**
         * Tick of the last reply. Long.MIN_VALUE means no reply yet or expired, which makes the
         * next `answer` clear the context.
         */
        private long at = Long.MIN_VALUE;

        /**
         * Missing keys become "" through `clean(null)`. A map without a version key is accepted;
         * any version other than "1" gives a fresh state.
         */
        public static State restore(Map<String, String> values) {
            State s = new State();
            if (values.containsKey("version") && !values.get("version").equals("1")) {
                return s;
            }
            s.topic = clean(values.get("topic"), 80);
            s.pending = clean(values.get("pending"), 32);
            s.lastReply = clean(values.get("reply"), 900);
            s.lastUser = clean(values.get("user"), 256);
            try {
                // Parsed turns are clamped, so "-5" becomes 0 and "2000000" becomes 1,000,000.
                s.turn = Math.max(0, Math.min(1_000_000,
                        Integer.parseInt(values.getOrDefault("turn", "0"))));
            } catch (NumberFormatException e) {
                // keeps the starting turn
            }
            try {
                // A missing or unreadable time leaves MIN_VALUE, so the first `answer` after
                // restoring clears the context.
                s.at = Long.parseLong(values.getOrDefault("at",
                        Long.toString(Long.MIN_VALUE)));
            } catch (NumberFormatException e) {
                // keeps the state marked as expired
            }
            return s;
        }

        /**
         * `Map.of` rejects null values, and that is fine here because every field holds at least
         * "". The map's keys are the ones `restore` reads.
         */
        public Map<String, String> save() {
            return Map.of("version", "1", "topic", topic, "pending", pending,
                    "reply", lastReply, "user", lastUser,
                    "turn", Integer.toString(turn), "at", Long.toString(at));
        }

        public String topic() {
            return topic;
        }

        /**
         * Forgets topic, pending answer and last exchange, and marks the state expired. `turn` is
         * kept, so reply rotation continues. `answer` also calls this on a stale state.
         */
        public void externalReply() {
            lastUser = "";
            lastReply = "";
            pending = "";
            topic = "";
            at = Long.MIN_VALUE;
        }
    }

    /**
     * Declaration order matters: `findTopic` keeps the first topic reached when scores tie, and
     * `recognizes` scans in this order.
     */
    private final List<Topic> topics;
    private final Map<String, Topic> byId;

    /**
     * Rejects more than 128 topics and any repeated id. `Map.copyOf` drops the insertion order,
     * which is fine because `byId` is only used for lookups.
     */
    public LocalConversation(List<Topic> topics) {
        if (topics.size() > 128) {
            throw new IllegalArgumentException("Too many conversation topics");
        }
        this.topics = List.copyOf(topics);
        LinkedHashMap<String, Topic> index = new LinkedHashMap<>();
        for (Topic t : topics) {
            if (index.putIfAbsent(t.id(), t) != null) {
                throw new IllegalArgumentException(
                        "Duplicate conversation topic: " + t.id());
            }
        }
        byId = Map.copyOf(index);
    }

    /**
     * Holder-class idiom: the bank loads on the first `defaults()` call, and class initialization
     * runs it only once across threads. If loading fails, the class initialization fails too.
     */
    private static final class DefaultHolder {
        static final LocalConversation INSTANCE = loadDefault();
    }

    public static LocalConversation defaults() {
        return DefaultHolder.INSTANCE;
    }

    public List<Topic> topics() {
        return topics;
    }

    /**
     * Passes an empty context. Since `strings` drops blanks, "" is never in `contextTopics`, so
     * only base aliases count.
     */
    public boolean recognizesTopic(String raw) {
        return raw != null && raw.length() <= 256
                && findTopic(normalize(raw), "") != null;
    }

    /**
     * Tells whether `answer` could respond, without touching any caller state. Follow-up phrases,
     * "both" answers, context aliases and reaction aspects are accepted for every topic, because
     * no current topic is known here.
     */
    public boolean recognizes(String raw) {
        if (raw == null || raw.length() > 256) {
            return false;
        }
        String q = normalize(raw);
        if (isMore(q) || q.matches("(?:say that again|repeat that|what did you say|again)")) {
            return true;
        }
        String aspect = aspect(q);
        if (q.matches("both|all of it|all of them|a bit of both")) {
            return true;
        }
        for (Topic t : topics) {
            // Strips one leading "what about", "and" and similar, so "what about the ending" is
            // checked as "the ending".
            if (t.contextAliases().contains(q.replaceFirst(
                    "^(?:what about|and|tell me about|how about) ", ""))) {
                return true;
            }
            if (t.reactions().stream().anyMatch(r ->
                    r.aliases().contains(aspect))) {
                return true;
            }
        }
        // Final test: a throwaway state with empty topic and knowledge, so only the pattern and
        // topic-name branches of `answer` can succeed.
        return answer(new State(), new Persona("", Tone.WARM),
                Knowledge.empty(), raw, 0L) != null;
    }

    /**
     * The checks run in a fixed order and the first match wins, so moving a branch changes
     * behaviour. Every non-null return passes through `finish` and so updates `s`. Null means
     * unhandled, and the state is then left unchanged except for a possible stale reset.
     */
    public Reply answer(State s, Persona persona, Knowledge knowledge,
                        String raw, long tick) {
        if (raw == null || raw.length() > 256) {
            return null;
        }
        String q = normalize(raw);
        if (q.isEmpty()) {
            return null;
        }
        // Stale when never set, when the clock went backwards, or after more than 2400 ticks. With
        // at=1000, tick 3400 keeps the context (difference 2400) but tick 3401 clears it.
        if (s.at == Long.MIN_VALUE || tick < s.at || tick - s.at > 2400L) {
            s.externalReply();
        }
        // Each prefix pattern is removed at most once, in this order. For example, "hey mate
        // please tell me more" becomes "mate please tell me more", then "please tell me more",
        // then "tell me more".
        String shortQ = q.replaceFirst("^(?:hey|hi|hello|yo)[ ,]+", "")
                .replaceFirst("^(?:echo|mate|bro|dude) ", "")
                .replaceFirst("^please ", "")
                .replaceFirst("^(?:so|well|okay|ok|honestly|actually) ", "")
                .replaceFirst(" (?:please|mate|bro|dude|lol|haha)$", "");

        // A topic-change request stores topic "" so the old topic no longer steers later branches.
        if (shortQ.matches("(?:new topic|change (?:the )?(?:topic|subject)|something else|never ?mind|forget it|let us talk about something else|can we talk about something else)")) {
            return finish(s, raw, tick, "", "topic_choice", choose(s,
                    "Sure. A fresh topic: something you're making, somewhere you'd like to explore, or a favourite show?",
                    "We can change the subject. What would you enjoy talking about?"));
        }
        if (shortQ.matches("(?:do not|stop|please stop) (?:talking|talk)(?: to me)? about .+")) {
            return finish(s, raw, tick, "", "topic_choice",
                    "Alright, I'll leave that topic alone. What would you rather talk about?");
        }
        // Checked on `q`, not `shortQ`, because stripping would reduce "hi there" to "there" and
        // "hey mate" to an empty string.
        if (q.matches("(?:hi|hello|hey|hiya|yo|sup|hello again|hey again)(?: there| echo| bro| mate)?")) {
            return finish(s, raw, tick, "day", "day", greeting(persona, s));
        }
        if (shortQ.matches("(?:just |only )?(?:chat|chatting|talk|talking|a chat|a conversation)|(?:let us|i want to|i would like to|i just want to|can we|could we|want to|wanna) (?:just )?(?:chat|talk|have a chat)(?: for a (?:bit|while))?|(?:can you|will you) (?:just )?(?:chat|talk)(?: with me| to me)?")) {
            return finish(s, raw, tick, "day", "day", choose(s,
                    "Of course. No job or big question needed. How's your day going?",
                    "Yeah, let's chat. Has it been a busy day, or a taking-it-easy kind of day?",
                    "I'm listening. We can talk about your day, something you're building, or a favourite show. What sounds good?"));
        }
        // Unsure replies. After a "feeling" question they get a softer answer; otherwise the
        // current topic is kept while offering choices.
        if (shortQ.matches("(?:idk|dunno|i do not know|i am not sure|not sure|no idea|beats me|maybe|meh|whatever)(?: really| yet| tbh| what to say| what to talk about)?")) {
            if (s.pending.equals("feeling")) {
                return finish(s, raw, tick, "day", "hangout", choose(s,
                        "That's okay. You don't need to explain it perfectly. We can talk about something lighter if you like.",
                        "You don't have to have an answer. Want a distraction, or would you rather just take it easy?"));
            }
            return finish(s, raw, tick, s.topic, "topic_choice", choose(s,
                    "No pressure. Pick a lane if you feel like it: building, adventures, or favourite shows. Or we can just hang out.",
                    "Fair enough. We don't need a plan. Is there a game or character you've been enjoying lately?",
                    "That's fine. We can just talk without deciding anything. What's a small thing you've enjoyed recently?"));
        }
        if (shortQ.matches("(?:i am |i feel |feeling |it is |my day is |doing |all )?(?:just |so |really |very |pretty |kind of |a bit )*(?:good|great|fine|okay|ok|alright|not bad|happy|amazing|awesome|fantastic)(?: thanks| today| and you| you| thanks and you)?")) {
            return finish(s, raw, tick, "day", "activity", choose(s,
                    "Good to hear. Has something gone well, or is it just a good day?",
                    "Nice. What have you been up to?",
                    "I'll take a good day. Anything you're looking forward to?"));
        }
        // Sets pending "feeling", which the unsure branch above and the "yes" branch below check
        // for.
        if (shortQ.matches("(?:i am |i feel |feeling |it is |my day is )?(?:just |so |really |very |pretty |kind of |a bit )*(?:bad|sad|lonely|rough|awful|terrible|down|tired|stressed|not good|upset|bored)(?: today| lately| right now)?")) {
            return finish(s, raw, tick, "day", "feeling", choose(s,
                    "That sounds rough. Want to tell me about it, or would a distraction help?",
                    "I'm here. You don't have to turn it into a big explanation. What's been getting to you?",
                    "We can take it easy. Would you rather talk it through or change the subject?"));
        }

        // Knowledge is tried before topics, so a fact alias beats a topic alias that appears in
        // the same message.
        Reply known = knowledge(s, raw, shortQ, tick, knowledge);
        if (known != null) {
            return known;
        }

        Topic current = byId.get(s.topic);
        if (current != null) {
            // For example, "i like the music because it is catchy" reduces to "music" and then
            // needs an exact alias match in a reaction of the current topic.
            String aspect = aspect(shortQ);
            for (Reaction reaction : current.reactions()) {
                if (reaction.aliases().contains(aspect)) {
                    return finish(s, raw, tick, current.id(), "topic",
                            choose(s, reaction.replies().toArray(String[]::new)));
                }
            }
            if (shortQ.matches("(?:both|all of (?:it|them)|all|everything|a bit of both|both of them)")) {
                return finish(s, raw, tick, current.id(), "topic",
                        "You don't have to pick only one. " + topicReply(s, current, true));
            }
        }

        // The current topic id is passed as context so that its linked topics' context aliases can
        // match.
        Topic mentioned = findTopic(shortQ, s.topic);
        if (mentioned != null) {
            // A dislike sets pending "opinion" so that a following "because ..." reply is
            // acknowledged at the opinion branch below.
            if (shortQ.matches(".*\\b(?:do not like|dislike|hate|not a fan of|cannot stand)\\b.*")) {
                return finish(s, raw, tick, mentioned.id(), "opinion",
                        choose(s,
                                "Fair enough; " + topicName(mentioned)
                                        + " doesn't have to be your thing. What doesn't work for you?",
                                "We can disagree about " + topicName(mentioned)
                                        + ". Is it the characters, the style, or something else?"));
            }
            // `&&` binds tighter than `||`: this is a follow-up phrase on its own, or the same
            // topic named again together with a word such as why or more.
            boolean more = isMore(shortQ)
                    || mentioned.id().equals(s.topic)
                    && shortQ.matches(".*\\b(?:why|more|else|how about|what about|explain)\\b.*");
            return finish(s, raw, tick, mentioned.id(), "topic",
                    topicReply(s, mentioned, more));
        }

        if (current != null) {
            // Praise using a pronoun ("they are so cool") needs a current topic to refer to, so it
            // is only tried here.
            if (shortQ.matches("(?:i think |i feel like )?(?:he|she|it|they|that)(?: is| are| looks| look| seems| seem)? (?:so |really |pretty |very )?(?:cool|great|amazing|beautiful|awesome|funny|cute|the best|my favourite|my favorite)")) {
                return finish(s, raw, tick, current.id(), "topic",
                        "I can see the appeal. " + topicQuestion(s, current));
            }
            if (shortQ.matches("(?:i (?:like|love|enjoy) )?(?:the |its |it is |their |his |her )?(?:music|soundtrack|animation|art|art style|style|design|personality|loyalty|atmosphere|movement|momentum|gameplay|story|characters|fights|action|humour|humor)(?: is great| is amazing| is beautiful| is cool| the most)?")) {
                // `preferenceDetail` picks the reply from keywords found in the text.
                return finish(s, raw, tick, current.id(), "topic", preferenceDetail(shortQ));
            }
            // Only right after a dislike reply; the reason may be 1 to 120 characters after the
            // lead word.
            if (s.pending.equals("opinion") && shortQ.matches("(?:because |it is |they are |the )(?:.{1,120})")) {
                return finish(s, raw, tick, current.id(), "topic",
                        "That helps me understand your take. We don't have to agree on every favourite. "
                                + topicQuestion(s, current));
            }
        }

        if (shortQ.matches("(?:how are you|how are you doing|how are you feeling|how is it going|what is up)(?: today)?")) {
            return finish(s, raw, tick, "day", "day", choose(s,
                    "I'm here and happy to talk. How are you doing?",
                    "Ready for a conversation. Has your day been treating you well?",
                    "Doing alright on this side of the conversation. What's been on your mind?"));
        }
        // Turned back to the user. With a current non-day topic they get more of that topic. With
        // no known topic and nothing pending, they are asked which topic is meant. Otherwise they
        // are asked about their day.
        if (shortQ.matches("(?:and you|you|what about you|how about you|your turn|wbu|hbu)")) {
            Topic t = byId.get(s.topic);
            if (t != null && !s.topic.equals("day")) {
                return finish(s, raw, tick, t.id(), "topic", topicReply(s, t, true));
            }
            if (!s.topic.equals("day") && s.pending.isEmpty()) {
                return finish(s, raw, tick, "", "topic_choice",
                        "Which topic do you mean? Your day, a favourite show, or something else?");
            }
            return finish(s, raw, tick, "day", "activity", choose(s,
                    "I don't have a separate day of adventures to report, but I enjoy hearing about yours. What have you been up to?",
                    "I'm good for some company. Tell me what you've been enjoying lately."));
        }
        if (shortQ.matches("(?:nothing|nothing much|not much|same old|just chilling|chilling|relaxing|just relaxing|taking it easy|just hanging out|hang out|just hang out|a distraction|distract me)")) {
            return finish(s, raw, tick, "day", "hangout", choose(s,
                    "That works for me. Quiet moments count too. Any favourite games or shows lately?",
                    "No mission needed. We can just hang out. What's a character you never get tired of talking about?",
                    "A breather sounds good. Building something peaceful or heading out on an adventure—which sounds better today?"));
        }
        // With no topic and nothing pending there is nothing to expand on, so null is returned.
        if (isMore(shortQ)) {
            Topic t = byId.get(s.topic);
            if (t != null) {
                return finish(s, raw, tick, t.id(), "topic", topicReply(s, t, true));
            }
            if (!s.pending.isEmpty()) {
                return finish(s, raw, tick, s.topic, "topic_choice", choose(s,
                        "I meant we can have a conversation without needing a task. Tell me about your day, a project, or a favourite character.",
                        "There's no right answer to pick. I'm making room for whatever you feel like talking about."));
            }
            return null;
        }
        // With a topic, "yes" moves to that topic's question; after a "feeling" prompt it invites
        // the story.
        if (shortQ.matches("(?:yes|yeah|yep|yup|sure|absolutely|definitely|of course|go on|okay then|sounds good|alright then)")) {
            Topic t = byId.get(s.topic);
            if (t != null) {
                return finish(s, raw, tick, t.id(), "topic", topicQuestion(s, t));
            }
            if (s.pending.equals("feeling")) {
                return finish(s, raw, tick, "day", "feeling", "I'm listening. What happened?");
            }
            return finish(s, raw, tick, "day", "topic_choice", choose(s,
                    "Alright. What would you like to start with: your day, a project, or a favourite show?",
                    "I'm listening. What's the first thing on your mind?"));
        }
        if (shortQ.matches("(?:no|nope|nah|not really|rather not|do not want to|i do not want to)")) {
            return finish(s, raw, tick, "", "topic_choice", choose(s,
                    "That's fine. We can leave that there. Want a different subject?",
                    "No pressure. You can pick a new topic whenever you feel like it."));
        }
        // Acknowledgements continue the current topic with a question, or keep the topic and
        // invite a new direction.
        if (shortQ.matches("(?:lol|lmao|haha+|hehe+|that is funny|funny|nice|cool|same|true|fair|fair enough|exactly|i agree)")) {
            Topic t = byId.get(s.topic);
            if (t != null) {
                return finish(s, raw, tick, t.id(), "topic", topicQuestion(s, t));
            }
            return finish(s, raw, tick, s.topic, "topic_choice", choose(s,
                    "Yeah. Where shall we take the conversation next?",
                    "I'm with you. Anything else on your mind?"));
        }
        // Repeats the stored reply word for word, without `choose`, and keeps topic and pending. A
        // stale state was cleared above, so it then returns null.
        if (shortQ.matches("(?:say that again|repeat that|what did you say|again)")) {
            return s.lastReply.isEmpty() ? null
                    : finish(s, raw, tick, s.topic, s.pending, s.lastReply);
        }
        return null;
    }

    /**
     * `q` is the stripped text. Facts come first, then referrals, then scope phrases, then
     * follow-ups that need pending "knowledge" left by an earlier reply from this method.
     */
    private Reply knowledge(State s, String raw, String q, long tick,
                            Knowledge k) {
        for (Fact f : k.facts()) {
            if (matchesAny(q, f.aliases())) {
                return finish(s, raw, tick, "fact:" + f.id(), "knowledge", f.text());
            }
        }
        for (Referral r : k.referrals()) {
            // A referral also answers "where" or "why" follow-ups while it is the current topic,
            // even without an alias in the message.
            if (matchesAny(q, r.aliases())
                    || (s.topic.equals("referral:" + r.id())
                    && q.matches("(?:where|where are they|where is that|how do i find them|tell me more|why)"))) {
                return finish(s, raw, tick, "referral:" + r.id(), "knowledge", referral(r));
            }
        }
        // The subject is within scope, but no fact matched, so the reply declines to speculate.
        if (matchesAny(q, k.scopeAliases())) {
            return finish(s, raw, tick, "knowledge", "knowledge",
                    "I don't have verified information about that part. I won't guess or name a suspect without something to support it.");
        }
        // Reports the source only when the current topic is a fact; after a referral or scope
        // reply the fallback text is used.
        if (s.pending.equals("knowledge") && q.matches("how do you know|who told you|what is your source")) {
            for (Fact f : k.facts()) {
                if (s.topic.equals("fact:" + f.id())) {
                    return finish(s, raw, tick, s.topic, "knowledge",
                            "My source is " + f.source()
                                    + ". That supports what I said, not guesses about what happened afterwards.");
                }
            }
            return finish(s, raw, tick, s.topic, "knowledge",
                    "I don't have a first-hand account of that. The referral is only a lead to ask about.");
        }
        // Repeats the fact's text for follow-ups instead of adding detail.
        if (s.pending.equals("knowledge") && (isMore(q)
                || q.matches("who|where|who did it|are you sure"))) {
            for (Fact f : k.facts()) {
                if (s.topic.equals("fact:" + f.id())) {
                    return finish(s, raw, tick, s.topic, "knowledge",
                            "That's the extent of what I was told: " + f.text()
                                    + " I can't fill in the gaps from that alone.");
                }
            }
            return finish(s, raw, tick, s.topic, "knowledge",
                    "I don't have another verified detail to add. I won't invent one.");
        }
        return null;
    }

    private static String referral(Referral r) {
        return r.person() + " may be worth speaking to. " + r.reason()
                + (r.place().isEmpty() ? " I haven't been given a location for them."
                : " The location I was given is " + r.place() + ".")
                + " You'll need to ask them what they know.";
    }

    /**
     * Score = priority*100 + alias length. Aliases are at most 80 characters, so priority always
     * wins: priority 1 with "cat" scores 103, beating priority 0 with a 40-character alias (40).
     * Ties keep the earlier hit because the comparison is strict.
     */
    private Topic findTopic(String q, String context) {
        Topic best = null;
        int bestScore = -1;
        for (Topic t : topics) {
            for (String alias : topicAliases(t, context)) {
                if (containsPhrase(q, alias)) {
                    int score = t.priority() * 100 + alias.length();
                    if (score > bestScore) {
                        best = t;
                        bestScore = score;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Returns the topic's own list unchanged unless the context id is listed, and only then builds
     * a new combined list.
     */
    private static List<String> topicAliases(Topic t, String context) {
        if (!t.contextTopics().contains(context)) {
            return t.aliases();
        }
        ArrayList<String> aliases = new ArrayList<>(t.aliases());
        aliases.addAll(t.contextAliases());
        return aliases;
    }

    /**
     * Substring checks in this order, so "the art and music" gets the soundtrack reply. Anything
     * that matches none of them gets the general character reply.
     */
    private static String preferenceDetail(String q) {
        if (q.contains("music") || q.contains("soundtrack")) {
            return "A good soundtrack can make a scene stay with you long afterwards. Is there a particular track or moment you keep coming back to?";
        }
        if (q.contains("animation") || q.contains("art")) {
            return "The little choices in movement, colour and framing can do so much. Do you enjoy the quiet scenes or the big spectacle more?";
        }
        if (q.contains("fight") || q.contains("action")) {
            return "A fight lands best when the characters give you a reason to care about it. Is it the choreography or the stakes that grabs you?";
        }
        if (q.contains("humour") || q.contains("humor")) {
            return "The jokes that fit the characters tend to stick. Is there a running gag you always laugh at?";
        }
        if (q.contains("movement") || q.contains("momentum") || q.contains("gameplay")) {
            return "Movement feels satisfying when your choices carry some weight. Is it the sense of speed or finding a smooth route that you enjoy?";
        }
        if (q.contains("design") || q.contains("style") || q.contains("atmosphere")) {
            return "A distinctive style can make something instantly recognisable. Which little detail sells it for you?";
        }
        if (q.contains("personality") || q.contains("loyalty")) {
            return "The way a character treats people can make them memorable long before any big power-up. What moment shows that side of them best?";
        }
        return "Characters and their choices are a big part of what makes a story stick. Which relationship or little moment stands out to you?";
    }

    /**
     * Drops at most one preference lead-in and one article or possessive, then everything from "
     * because " onward.
     */
    private static String aspect(String q) {
        return q.replaceFirst("^(?:i (?:like|love|prefer|enjoy)|definitely|mostly) ", "")
                .replaceFirst("^(?:the|his|her|their|its|it is) ", "")
                .split(" because ", 2)[0];
    }

    /**
     * Must match the whole string, so "tell me more about dragons" is not a follow-up here.
     */
    private static boolean isMore(String q) {
        return q.matches("(?:why|why is that|how come|how so|really|what do you mean|tell me more|more|go on|anything else|what else|explain that|can you explain|elaborate|give me an example|like what|for example|what about him|what about her|what about them)(?: please)?");
    }

    /**
     * Follow-ups prefer details and fall back to openers. Openers are never empty after `Topic`
     * validation, so `choose` always gets values.
     */
    private static String topicReply(State s, Topic t, boolean more) {
        List<String> source = more && !t.details().isEmpty()
                ? t.details() : t.openers();
        return choose(s, source.toArray(String[]::new));
    }

    /**
     * A topic with no questions continues with details (or openers) instead.
     */
    private static String topicQuestion(State s, Topic t) {
        return t.questions().isEmpty() ? topicReply(s, t, true)
                : choose(s, t.questions().toArray(String[]::new));
    }

    /**
     * The first alias after cleaning; `Topic` guarantees there is at least one.
     */
    private static String topicName(Topic t) {
        return t.aliases().get(0);
    }

    private static String greeting(Persona p, State s) {
        return switch (p.tone) {
            case WARM -> choose(s,
                    "Hey. How's your day going?",
                    "Good to see you. What have you been up to?",
                    "Hey there. Fancy a chat?");
            case RESERVED ->
                    choose(s,
                            "Hello. I'm listening. How has your day been?",
                            "Good to see you. What's on your mind?");
            case ENTHUSIASTIC -> choose(s,
                    "Hey! Good to have some company. What have you been up to?",
                    "Hey, let's catch up. Anything good happen today?");
            case DIRECT -> choose(s,
                    "Hi. What's on your mind?",
                    "Hello. How's your day going?");
        };
    }

    /**
     * Starts at turn mod length and takes the first value that differs from the last reply. With
     * turn 4 and three values the offset is 1; if values[1] was just said, values[2] is returned.
     * If every value equals the last reply, values[offset] is returned anyway.
     */
    private static String choose(State s, String... values) {
        if (values.length == 0) {
            throw new IllegalArgumentException("Empty response bank");
        }
        // `floorMod` keeps the index non-negative even if `turn` were negative.
        int offset = Math.floorMod(s.turn, values.length);
        for (int i = 0; i < values.length; i++) {
            String value = values[(offset + i) % values.length];
            if (!value.equals(s.lastReply)) {
                return value;
            }
        }
        return values[offset];
    }

    /**
     * The only place a reply changes the state. Topic, pending, reply and user line are cleaned to
     * the same limits `restore` uses, and the returned text is the cleaned one.
     */
    private static Reply finish(State s, String raw, long tick, String topic,
                                String pending, String text) {
        s.topic = clean(topic, 80);
        s.pending = clean(pending, 32);
        s.lastReply = clean(text, 900);
        s.lastUser = clean(raw, 256);
        s.at = tick;
        // Wraps at the same 1,000,000 ceiling that `restore` clamps to.
        s.turn = s.turn >= 1_000_000 ? 0 : s.turn + 1;
        return new Reply(s.lastReply, s.topic);
    }

    public static String normalize(String raw) {
        return ChatText.normalize(raw);
    }

    private static boolean containsPhrase(String q, String phrase) {
        // Pads both sides with spaces so that only whole words match: "art" is found in "i like
        // art" but not in "i like party".
        return (" " + q + " ").contains(" " + phrase + " ");
    }

    private static boolean matchesAny(String q, List<String> aliases) {
        return aliases.stream().anyMatch(a -> containsPhrase(q, a));
    }

    private static String identifier(String id) {
        // Accepts 1 to 48 lowercase letters, digits or underscores; anything else, including null,
        // throws.
        if (id == null || !id.matches("[a-z0-9_]{1,48}")) {
            throw new IllegalArgumentException("Invalid dialogue identifier");
        }
        return id;
    }

    private static String clean(String text, int limit) {
        if (text == null) {
            return "";
        }
        // Control characters and the section sign become spaces before trimming, and the cut is
        // counted in UTF-16 chars.
        String value = text.replaceAll("[\\p{Cntrl}\\u00a7]", " ").strip();
        return value.substring(0, Math.min(limit, value.length()));
    }

    private static List<String> strings(List<String> source, int max,
                                        int length, boolean normalize) {
        // The cap is applied before blanks and duplicates are removed, so they still use slots.
        // With max 2, ["a", "", "b"] yields only ["a"]. The result is unmodifiable.
        return source.stream().limit(max)
                .map(s -> clean(s, length))
                .map(s -> normalize ? normalize(s) : s)
                .filter(s -> !s.isBlank())
                .distinct()
                .toList();
    }

    /**
     * Any I/O error or runtime failure (missing keys, wrong JSON types, topic validation, more
     * than 128 topics) is wrapped in an IllegalStateException. A missing version key fails the
     * same way.
     */
    private static LocalConversation loadDefault() {
        try (InputStream in = LocalConversation.class
                .getResourceAsStream(PATH)) {
            if (in == null) {
                throw new IllegalStateException("Missing conversation topics");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader)
                        .getAsJsonObject();
                if (root.get("version").getAsInt() != 1) {
                    throw new IllegalStateException("Unsupported conversation topics");
                }
                ArrayList<Topic> topics = new ArrayList<>();
                for (JsonElement row : root.getAsJsonArray("topics")) {
                    JsonObject o = row.getAsJsonObject();
                    topics.add(new Topic(
                            o.get("id").getAsString(),
                            array(o, "aliases"),
                            array(o, "openers"),
                            array(o, "details"),
                            array(o, "questions"),
                            o.has("priority") ? o.get("priority").getAsInt() : 0,
                            array(o, "contextAliases"),
                            array(o, "contextTopics"),
                            reactions(o)));
                }
                return new LocalConversation(topics);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException(
                    "Invalid local conversation topic bank", e);
        }
    }

    /**
     * A missing key gives an empty list; an element that is not a string makes `getAsString`
     * throw. The returned list is mutable, but the records copy it through `strings`.
     */
    private static List<String> array(JsonObject object, String key) {
        if (!object.has(key)) {
            return List.of();
        }
        ArrayList<String> values = new ArrayList<>();
        for (JsonElement v : object.getAsJsonArray(key)) {
            values.add(v.getAsString());
        }
        return values;
    }

    /**
     * Each reaction is validated by the `Reaction` constructor, so an entry without aliases or
     * replies fails the whole load.
     */
    private static List<Reaction> reactions(JsonObject object) {
        if (!object.has("reactions")) {
            return List.of();
        }
        ArrayList<Reaction> result = new ArrayList<>();
        for (JsonElement row : object.getAsJsonArray("reactions")) {
            JsonObject reaction = row.getAsJsonObject();
            result.add(new Reaction(
                    array(reaction, "aliases"),
                    array(reaction, "replies")));
        }
        return result;
    }
}
