/*
 * Classifies short chat lines into a coarse topic, a scored intent with named slots, a task
 * command string, or a request to leave. Every entry point caps input at 256 characters, and most
 * return early when framed or negated flag the text. The remaining checks compare regexes against
 * the text after normalize and polite have reshaped it. Intent rules are compiled once, during
 * class initialization, from a bundled keyword bank plus an optional alias file, and match scans
 * all of them and keeps the highest score. The only state is that immutable rule list, so calls
 * need no ordering.
 */
package dev.lanterns.space.lantern.backup;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.lanterns.space.conversation.ChatText;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EchoLanguage {
	public enum Topic { NONE, IDENTITY, CARGO, CAPTURED, ACTIVITY, CHAT, MEMORIES, TASKS }
	/**
	 * raw must not be null. Checks run in a fixed order and the first full match wins, so a phrase
	 * that fits two topics goes to the earlier one.
	 */
	public static Topic topic(String raw) {
		if(raw.length()>256||framed(raw)||negated(raw))return Topic.NONE;
		// Each replaceFirst removes at most one filler, so "ok so what are you" keeps "so what are
		// you" and falls through to NONE.
		String q=polite(raw).replaceFirst("^(?:so |well |okay |ok )","").replaceFirst(" (?:right now|at the moment|then|exactly)$","");
		if(q.matches("(?:what|who) (?:are|r) (?:you|u)(?: really)?")||q.matches("(?:tell me|explain) (?:about yourself|what you are|who you are)")||q.matches("are you (?:a |an )?(?:clone|hologram|copy|real|alive|person|ai|robot)"))return Topic.IDENTITY;
		if(q.matches("(?:do you have|have you got|you got|got) (?:anything|any items|any stuff|something)(?: (?:on|with) you)?")||q.matches("(?:what (?:do you have|have you got|are you carrying)|show me (?:your )?(?:cargo|items))(?: (?:on|with) you)?")||q.matches("(?:what is|what is in|what do you have in) your (?:inventory|bag|cargo)")||q.matches("(?:your |the |real |the real )?(?:cargo|inventory|items|stuff|ones)"))return Topic.CARGO;
		if(q.matches("what (?:did you (?:have|carry)|were you (?:carrying|wearing))(?: (?:before|at capture|when copied))?")||q.matches("(?:the |your )?(?:old|saved|captured) (?:inventory|items|gear|ones)"))return Topic.CAPTURED;
		if(q.matches("what (?:are you doing|are you up to|is happening|is your (?:task|job|plan))")||q.matches("(?:how is (?:it|the task) going|task status|are you busy)"))return Topic.ACTIVITY;
		if(q.matches("(?:just |only )?(?:chatting|talking|chat|talk|a chat|a conversation)")||q.matches("(?:let us|i want to|i just want to|can we) (?:just )?(?:chat|talk)(?: for a (?:bit|while))?"))return Topic.CHAT;
		if(q.matches("(?:a |your )?(?:memory|memories|the past)"))return Topic.MEMORIES;
		if(q.matches("(?:a |planning a |plan a )?task|tasks|what (?:can|do) you (?:do|help with)|how can you help(?: me)?"))return Topic.TASKS;
		return Topic.NONE;
	}

	/**
	 * Both the bank examples and incoming chat go through this same step, so patterns and input
	 * are compared in one form.
	 */
	public static String normalize(String text) {
		return ChatText.grammar(text);
	}

	/**
	 * The separator class needs at least one character after "echo", so a word such as "echoes" is
	 * not taken as an address.
	 */
	private static final Pattern ADDRESS = Pattern.compile("(?iu)^echo(?:[\\s,:;.\\[\\]()!?–—-]+)(.+)$");
	/// Returns the message after an `Echo, ...` prefix, or null when the text is not addressed to the echo.
	public static String addressed(String text) {
		if(text==null||text.length()>256)return null;
		// The text is stripped before matching and the remainder is stripped again, so "Echo, stay
		// here" yields "stay here".
		var match=ADDRESS.matcher(text.strip());
		return match.matches()?match.group(1).strip():null;
	}

	public record Intent(String id, String mode, List<String> replies) {}
	public record Match(Intent intent, Map<String, String> slots, int score) {}
	/**
	 * The slots list names each capture group in order, and score ranks competing matches.
	 */
	private record Rule(Intent intent, Pattern pattern, List<String> slots, int score) {}

	/**
	 * load runs during class initialization, so a missing or malformed bank makes the class fail
	 * to initialize.
	 */
	private static final List<Rule> RULES=load();
	/**
	 * Each step removes at most one piece: a greeting with an optional addressee, then a request
	 * opener, then one trailing courtesy word. For example, "hi echo could you stay mate" becomes
	 * "could you stay mate", then "stay mate", then "stay".
	 */
	public static String polite(String q){return normalize(q).replaceFirst("^(?:hey |hello |hi |yo )?(?:echo |mate |bro )?","").replaceFirst("^(?:please |(?:can|could|would|will) you (?:please )?)","").replaceFirst(" (?:please|mate|bro|dude|thanks)$","");}
	/**
	 * Any sentence containing the words if, unless or when counts as framed, so even "tell me
	 * when" is framed.
	 */
	public static boolean framed(String raw){String q=normalize(raw);return ChatText.quoted(raw)||q.matches(".*\\b(what if|hypothetically|suppose|imagine|pretend|unless|according to|said|says|told me|heard that|used to|yesterday)\\b.*")||q.matches(".*\\b(if|unless|when)\\b.*");}
	/**
	 * Matching is by whole word anywhere in the text, so "stop" on its own counts as a negation.
	 */
	public static boolean negated(String raw){return normalize(raw).matches(".*\\b(do not|did not|never|will not|not|cannot|no longer|stop)\\b.*");}

	/**
	 * raw must not be null. Returns null when no rule matches.
	 */
	public static Match match(String raw) {
		if(raw.length()>256)return null;
		String exact=normalize(raw);
		String q=polite(raw);
		String social=q;
		// For framed or negated text, social stays equal to q, so the third attempt only repeats
		// the second.
		if(!framed(raw)&&!negated(raw))social=q.replaceAll("\\b(?:really|very|so|pretty|actually|honestly) ","").replaceFirst(" (?:haha+|lol|lmao)$","");
		if(exact.equals("remember me"))exact="do you remember me";
		Match best=null;
		String tied=null;
		for(Rule rule:RULES){
			var m=rule.pattern.matcher(exact);
			// Each rule tries the exact text, then the polite form. Only social., feeling. and
			// banter.appearance_ intents get the third, hedge-stripped form.
			if(!m.matches()){m=rule.pattern.matcher(q);if(!m.matches()){if(!rule.intent.id.startsWith("social.")&&!rule.intent.id.startsWith("feeling.")&&!rule.intent.id.startsWith("banter.appearance_"))continue;m=rule.pattern.matcher(social);if(!m.matches())continue;}}
			Map<String, String> slots=new LinkedHashMap<>();
			for(int i=0;i<rule.slots.size();i++)slots.put(rule.slots.get(i),m.group(i+1).strip());
			// "i like red and light blue" keeps the favourite-colour rule, while "i like pizza"
			// skips it and can fall to another intent.
			if(rule.intent.id.equals("profile.favourite_colour")&&q.startsWith("i like ")&&!colourPhrase(slots.getOrDefault("colour","")))continue;
			// A strictly higher score replaces the best and clears any tie. An equal score from a
			// different intent records a tie, and an equal score from the same intent keeps the
			// first match.
			if(best==null||rule.score>best.score){best=new Match(rule.intent,Map.copyOf(slots),rule.score);tied=null;}
			else if(rule.score==best.score&&!rule.intent.id.equals(best.intent.id))tied=rule.intent.id;
		}
		// A tie rejects only consequential_claim matches. Ties in other modes return the earlier
		// of the equal-scoring rules.
		if(best!=null&&tied!=null&&best.intent.mode.equals("consequential_claim"))return null;
		return best;
	}

	/**
	 * Every piece split on " and " must be a listed colour once a single light or dark prefix is
	 * dropped. The -1 limit keeps empty pieces, and those fail the check.
	 */
	private static boolean colourPhrase(String value){Set<String>colours=Set.of("red","green","blue","black","white","yellow","orange","purple","violet","indigo","pink","magenta","cyan","aqua","lime","gray","grey","brown","gold","silver","teal","turquoise","maroon","lavender","crimson","rainbow");return Arrays.stream(value.split(" and ",-1)).allMatch(word->colours.contains(word.replaceFirst("^(?:light|dark) ","")));}

	/**
	 * One intent with several examples yields several rules, so this counts distinct ids.
	 */
	public static int intentCount(){return (int)RULES.stream().map(r->r.intent.id).distinct().count();}

	private static List<Rule> load() {
		var result=new ArrayList<Rule>();Map<String,List<String>>aliases=new HashMap<>();
		// The alias file is optional: when it is absent the map stays empty. Each key is an intent
		// id mapped to extra example strings.
		try(var input=EchoLanguage.class.getResourceAsStream("/data/lanternsspace/dialogue/conversation_aliases.json")){if(input!=null)JsonParser.parseReader(new InputStreamReader(input,StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e->{var list=new ArrayList<String>();e.getValue().getAsJsonArray().forEach(v->list.add(v.getAsString()));aliases.put(e.getKey(),list);});}catch(IOException e){throw new IllegalStateException("Invalid conversation aliases",e);}
		try (var input=EchoLanguage.class.getResourceAsStream("/data/lanternsspace/dialogue/clone_keyword_bank.json")) {
			if(input==null)throw new IllegalStateException("Missing conversation bank");
			var bank=JsonParser.parseReader(new InputStreamReader(input,StandardCharsets.UTF_8)).getAsJsonObject();
			for(JsonElement value:bank.getAsJsonArray("intents")){
				var row=value.getAsJsonObject();var replies=new ArrayList<String>();
				for(JsonElement reply:row.getAsJsonArray("responses"))replies.add(reply.getAsJsonObject().get("text").getAsString());
				var intent=new Intent(row.get("id").getAsString(),row.get("mode").getAsString(),List.copyOf(replies));
				// The examples array is copied so that alias strings can be appended to it.
				var examples=row.getAsJsonObject("match").getAsJsonArray("examples").deepCopy();
				for(String alias:aliases.getOrDefault(intent.id(),List.of()))examples.add(alias);
				for(JsonElement example:examples){
					String pattern=normalize(example.getAsString());var slots=new ArrayList<String>();var regex=new StringBuilder();var m=Pattern.compile("\\{([a-z_]+)\\}").matcher(pattern);int end=0;int literal=0;
					while(m.find()){String part=pattern.substring(end,m.start());regex.append(Pattern.quote(part));literal+=part.strip().length();regex.append("([a-z0-9_][a-z0-9_ :]{0,63})");slots.add(m.group(1));end=m.end();}String tail=pattern.substring(end);regex.append(Pattern.quote(tail));literal+=tail.length();
					// For example, if normalize leaves them unchanged, "my name is {name}" scores
					// 20 plus 10 = 30, while "hello there" scores 100 plus 11 = 111.
					result.add(new Rule(intent,Pattern.compile(regex.toString()),List.copyOf(slots),(slots.isEmpty()?100:20)+literal));
				}
			}
			return List.copyOf(result);
		} catch (IOException | RuntimeException e) { throw new IllegalStateException("Invalid conversation bank", e); }
	}

	/// Returns the task command for clearly imperative chat, or null.
	public static String task(String raw){
		if(raw.length()>256)return null;
		String q=polite(raw);
		if(framed(raw))return null;
		// This stops "give me a joke" from passing the "give me" verb check further down.
		if(q.matches("(?:give|show) me (?:an? |another )?(?:example|joke|topic)(?: .{1,80})?"))return null;
		// Stop phrases are checked before negated because they contain "not", "stop" or "never",
		// which negated would reject.
		if(q.matches("(?:do not move|stay(?: here)?|stop(?: attacking| mining| collecting| the task)?|cancel(?: that| the task)?|never mind that order|cease fire|do not hit them)"))return "stop";
		if(negated(raw))return null;
		if(q.matches("(?:what can you do|what can you help with|how can you help me)"))return "help";
		if(q.matches("(?:what are you carrying|show me (?:your )?cargo|what have you collected)"))return "cargo";
		// This runs after the help and cargo checks because those phrases start with "what" or
		// "how".
		if(q.matches("^(?:i |you |he |she |they |we |why |when |how |what |did |are |is |do you ).*"))return null;
		if(q.matches("(?:come here|come with me|stay with me while i move|resume following|carry on following)"))return "follow me";
		// For example, "get me some diamonds" becomes "mine diamonds".
		if(q.matches("(?:help me |please )?(?:get|gather|find)(?: me)?(?: some)? (dirt|sand|stone|gravel|diamonds?|iron|gold|coal|copper|emeralds?|redstone|lapis)(?: please)?"))return "mine "+q.replaceFirst("^(?:help me |please )?(?:get|gather|find)(?: me)?(?: some)? ","").replaceFirst(" please$","");
		// Verb-led text is returned whole as the polite form.
		if(q.matches("^(follow|stay|stop|survey|scout|collect|pick up|pickup|mine|dig|guard|protect me|defend me|attack|fight|fetch|retrieve|give me|deliver|hand over|bring me|look around|help mine)\\b.*"))return q;
		if(q.equals("help")||q.equals("cargo")||q.equals("task status"))return q;
		if(q.contains("chest")&&q.matches("^(get|take|bring)\\b.*"))return q;
		return null;
	}

	/// True when the message plainly asks the echo to leave.
	public static boolean dismiss(String raw){if(raw.length()>256||framed(raw)||negated(raw))return false;String q=polite(raw);return q.matches("(?:go away|leave me alone|leave|go home|disappear|dismiss(?: yourself| the clone| the echo| the hologram)?|put the hologram away|end (?:the )?projection|go back (?:in|into|to) (?:the |your )?ring|return to (?:the |your )?ring|i want you to (?:leave|go away))");}
	/**
	 * All members are static, so the class is never instantiated.
	 */
	private EchoLanguage() {}
}
