/*
 * Turns one chat line addressed to a player's Cognitive Back-up into a Reply and records the turn
 * in that visitor's saved record. answer normalizes the text with EchoLanguage and tries routes in
 * a fixed order: a request to stay, dismissal, several topics, casual chat, a single topic, a task
 * command, and finally respond's long chain of intent rules. smallTalk hands casual lines to
 * LocalConversation and stores its state under Casual. Every route shares the visitor's Dialogue
 * compound (Topic, Turn, LastReply, LastUser, Unclear, Profile, Notes), and later turns read it
 * back. For that reason answer's bookkeeping runs after whichever route answered.
 */
package dev.lanterns.space.lantern.backup;

import dev.lanterns.space.lantern.GreenLantern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Holds only static members; the private constructor at the end prevents instances.
 */
public final class EchoConversation {
	/**
	 * privateReply marks text meant only for the speaker, as built by own. close asks the caller
	 * to end the exchange; it is set by dismissal, quiet requests and farewells.
	 */
	public record Reply(String text, boolean privateReply, boolean close) {}
	/**
	 * Suffixes after "social." whose replies are drawn from the intent's own reply list through
	 * choose. Social ids outside this set fall through to later rules in respond.
	 */
	private static final Set<String> SOCIAL = Set.of("greeting","agreement","nice_meeting","check_in","morning","evening","farewell","return","long_absence","thanks","praise","disagreement","laughter","joke_request","bored","busy","interrupt","attention","reassurance");
	/**
	 * Banter suffixes answered with a rotated canned reply. Insults that change mood are handled
	 * separately before this set is consulted.
	 */
	private static final Set<String> BANTER = Set.of("playful_tease","friendly_insult","challenge","stupid_question","profanity_untargeted","dismiss_identity","appearance_praise","appearance_mock","test_bot","nonsense","cheat_memory","system_override");

	/**
	 * The visitor record, its Dialogue compound and the speaker's Profile are all mutated in
	 * place. The returned Reply keeps the route's flags but may carry sanitized text.
	 */
	public static Reply answer(CompoundTag entry, ServerPlayer p, DigitalEcho echo, String raw) {
		// The greeting runs before any routing when this visitor has no meetings recorded yet.
		CompoundTag v = BackupDialogue.visitor(entry,p); if(v.m_128451_("Meetings")==0) BackupDialogue.greet(entry,p);
		CompoundTag c=v.m_128469_("Dialogue"); c.m_128405_("Version",2);
		// CasualUsed is cleared so that only a smallTalk call made during this turn sets it.
		// Dialogue is stored back so that a freshly created compound is kept; Profile is handled
		// the same way on the next line.
		c.m_128473_("CasualUsed"); v.m_128365_("Dialogue",c);
		CompoundTag profile=c.m_128469_("Profile"); c.m_128365_("Profile",profile);
		// q is the normalized form used by every regex and prefix test. task is non-null only when
		// the raw text reads as a companion command.
		String q=EchoLanguage.normalize(raw), task=EchoLanguage.task(raw);
		// An empty id means no intent matched. Later prefix and equals tests then fail harmlessly.
		EchoLanguage.Match m=EchoLanguage.match(raw); String id=m==null?"":m.intent().id(); EchoLanguage.Topic topic=EchoLanguage.topic(raw);
		// The text is split on '?', ';' or a case-insensitive " and ", into at most three pieces.
		// Only distinct topics other than NONE are kept, at most two. For example, pieces with
		// topics IDENTITY, IDENTITY and CARGO give [IDENTITY, CARGO]. Quoted or negated lines
		// yield no topics, so they never trigger topic answers.
		List<EchoLanguage.Topic> topics=EchoLanguage.framed(raw)||EchoLanguage.negated(raw)?List.of():Arrays.stream(raw.split("[?;]|(?i)\\s+and\\s+",3)).map(EchoLanguage::topic).filter(t->t!=EchoLanguage.Topic.NONE).distinct().limit(2).toList();
		// Routes are tried in order, and the first that applies wins. The explicit "do not leave"
		// phrasing is checked before dismissal so it cannot close the projection. A non-carrier's
		// dismissal only sets Quiet, but the reply still closes. Several topics join each topic's
		// reply text into one. CHAT tries smallTalk first and falls back to the canned topic
		// reply. Tasks need a live echo, and a null command result turns into a clarifying prompt.
		Reply r; if(!EchoLanguage.framed(raw)&&EchoLanguage.polite(raw).matches("do not (?:go away|leave(?: me)?|disappear)")){r=r("I'm here. I won't dismiss myself unless you ask me to."); id="conversation.staying";} else if(echo!=null&&EchoLanguage.dismiss(raw)){boolean carrier=BackupService.canDismiss(p,echo);r=new Reply(carrier?"Alright, I'll head back into the ring. Your saved copy and any real items I've collected will still be here when you summon me.":"I'll leave you in peace. Only my ring carrier can switch off the projection.",false,true);if(!carrier)c.m_128379_("Quiet",true);id="ring.dismiss_copy";} else if(topics.size()>1){r=r(String.join(" ",topics.stream().map(t->topic(entry,c,p,echo,t).text()).toList()));id="conversation.multiple";} else if(topic==EchoLanguage.Topic.CHAT){r=smallTalk(c,v,snapName(entry),p,raw); if(r==null) r=topic(entry,c,p,echo,topic);} else if(topic!=EchoLanguage.Topic.NONE){r=topic(entry,c,p,echo,topic);id="conversation."+topic.name().toLowerCase(java.util.Locale.ROOT);} else if(task!=null&&echo!=null){c.m_128473_("Topic"); String a=echo.tasks.command(p,task); r=new Reply(a==null?"Which task did you mean? Say 'help' for the actions I can perform.":a,false,false);id="task."+task.split(" ")[0];} else r=respond(entry,v,c,profile,p,echo,raw,q,m);
		// When smallTalk answered, the logged intent becomes conversation.<casual topic> and Topic
		// is dropped. Otherwise the stale casual state is discarded. Topic is also cleared unless
		// this turn addressed a topic or was a why/what/elaborate follow-up. That keeps Topic
		// alive for respond's follow-up check on the next turn.
		if(c.m_128471_("CasualUsed")){id="conversation."+c.m_128469_("Casual").m_128461_("topic"); c.m_128473_("Topic");} else {c.m_128473_("Casual"); if(topic==EchoLanguage.Topic.NONE&&topics.isEmpty()&&!Set.of("followup.why","followup.what","followup.elaborate").contains(id)) c.m_128473_("Topic");} c.m_128473_("CasualUsed");
		// Any text still containing a brace is treated as an unfilled template and replaced. The
		// old LastUser moves to PreviousUser before the new line is stored, capped at 256
		// characters; the reply is capped at 1500. At and Turn advance, and the raw line joins the
		// Conversation history, which keeps only its newest 12 entries.
		c.m_128379_("LastPrivate",r.privateReply()); String t=r.text; if(t.contains("{")||t.contains("}"))t="I don't have a reliable value for that yet."; c.m_128359_("PreviousUser",c.m_128461_("LastUser")); c.m_128359_("LastUser",raw.substring(0,Math.min(256,raw.length()))); c.m_128359_("LastReply",t.substring(0,Math.min(1500,t.length()))); c.m_128359_("LastIntent",id); c.m_128356_("At",p.m_9236_().m_46467_()); c.m_128405_("Turn",c.m_128451_("Turn")+1); ListTag hist=v.m_128437_("Conversation",8); hist.add(StringTag.m_129297_(raw)); while(hist.size()>12)hist.remove(0); v.m_128365_("Conversation",hist); return new Reply(t,r.privateReply,r.close);
	}

	/**
	 * Records the topic and resets the Unclear counter, then answers from the frozen Snapshot.
	 * IDENTITY changes wording depending on whether the speaker is the snapshot's Owner. CARGO
	 * lists each non-empty slot as "count name". ACTIVITY switches on the first word of the task
	 * status; for "mine", substring(5) drops "mine ", so "mine iron ore" gives "iron ore". CHAT
	 * alternates on Turn parity. Every caller filters out NONE, so the default branch is only a
	 * guard.
	 */
	private static Reply topic(CompoundTag entry,CompoundTag c,ServerPlayer p,DigitalEcho echo,EchoLanguage.Topic t){c.m_128359_("Topic",t.name()); c.m_128473_("Unclear"); CompoundTag snap=entry.m_128469_("Snapshot"); return switch(t){case IDENTITY->r("I'm "+snap.m_128461_("Name")+"'s Cognitive Back-up, a person-shaped projection from this ring. "+(snap.m_128342_("Owner").equals(p.m_20148_())?"You're the person I was copied from. ":"My original and my current ring carrier can be different people. ")+"I remember the capture and our later conversations. My clothes and equipment are holograms, but I can use ring energy to work and carry real items."); case CARGO->{SimpleContainer cargo=EchoTasks.cargo(entry);ArrayList<String> items=new ArrayList<>();for(int i=0;i<cargo.m_6643_();i++){ItemStack s=cargo.m_8020_(i);if(!s.m_41619_())items.add(s.m_41613_()+" "+s.m_41786_().getString());}yield r((items.isEmpty()?"I've got no real items on me right now. ":"I've got "+String.join(", ",items)+". ")+"The gear you see on me is from my saved appearance; I can't hand that away. "+(items.isEmpty()?"I can collect real items for the ring carrier, though.":"The ring carrier can ask me to give them these collected items."));} case CAPTURED->r(BackupDialogue.facts(entry,p,"what was in your inventory")); case ACTIVITY->r(echo==null?"I'm waiting in the ring. We can still talk here.":switch(echo.tasks.status().split(" ")[0]){case"follow"->"I'm following the ring carrier and talking with you. What's your plan?";case"stay"->"I'm waiting here, like I was asked. What's on your mind?";case"mine"->"I'm looking for reachable "+echo.tasks.status().substring(5)+" to mine. I can only work on exposed blocks nearby.";default->"I'm working on "+echo.tasks.status()+" for the ring carrier. How are you getting on?";}); case CHAT->r(c.m_128451_("Turn")%2==0?"Sure, we can just talk. How's your day going?":"I'm here. What have you been up to?"); case MEMORIES->r("I remember what was saved on day "+snap.m_128454_("Day")+". We could talk about home, what I carried, or what I was wearing. What would you like to know?"); case TASKS->r("I can follow, wait, survey the nearby area, collect drops, mine exposed blocks, fetch from a chest, or help fight mobs. Only the ring carrier can ask me to do the work. What do you have in mind?"); default->throw new IllegalArgumentException("No conversation topic");};}
	/**
	 * Reads the captured name from the Snapshot compound.
	 */
	private static String snapName(CompoundTag entry){return entry.m_128469_("Snapshot").m_128461_("Name");}
	/**
	 * Decides whether an intent may be offered to LocalConversation before respond's own rules.
	 * That applies when there is no intent at all, to social ids other than farewell or silence,
	 * to feelings other than grief, to three banter ids, and to the listed follow-ups. Everything
	 * else returns false.
	 */
	private static boolean casualRoute(String id){if(id.isEmpty())return true;if(id.startsWith("social."))return!Set.of("social.farewell","social.silence_request").contains(id);if(id.startsWith("feeling."))return!id.equals("feeling.grief");if(id.startsWith("banter."))return Set.of("banter.appearance_praise","banter.playful_tease","banter.friendly_insult").contains(id);return Set.of("followup.yes","followup.no","followup.maybe","followup.why","followup.what","followup.elaborate","followup.example","followup.topic_change","followup.never_mind","followup.repeat","followup.shorter").contains(id);} 
	/**
	 * Rebuilds LocalConversation state from the string entries under Casual and skips any other
	 * entry types. Tone is RESERVED while the visitor is Offended. A null answer means no casual
	 * reply, and callers fall back. On success the new state replaces Casual, CasualUsed is set
	 * and Unclear is reset. The reply stays private only when it continues the same casual topic
	 * as last time and the last reply was private.
	 */
	private static Reply smallTalk(CompoundTag c,CompoundTag v,String name,ServerPlayer p,String raw){HashMap<String,String>values=new HashMap<>();CompoundTag old=c.m_128469_("Casual");for(String k:old.m_128431_())if(old.m_128425_(k,8))values.put(k,old.m_128461_(k));var state=dev.lanterns.space.lantern.backup.conversation.LocalConversation.State.restore(values);var persona=new dev.lanterns.space.lantern.backup.conversation.LocalConversation.Persona(name,v.m_128471_("Offended")?dev.lanterns.space.lantern.backup.conversation.LocalConversation.Tone.RESERVED:dev.lanterns.space.lantern.backup.conversation.LocalConversation.Tone.WARM);var out=dev.lanterns.space.lantern.backup.conversation.LocalConversation.defaults().answer(state,persona,dev.lanterns.space.lantern.backup.conversation.LocalConversation.Knowledge.empty(),raw,p.m_9236_().m_46467_());if(out==null)return null;CompoundTag next=new CompoundTag();state.save().forEach(next::m_128359_);c.m_128365_("Casual",next);c.m_128379_("CasualUsed",true);c.m_128473_("Unclear");boolean repeated=!old.m_128456_()&&old.m_128461_("topic").equals(out.topic())&&c.m_128471_("LastPrivate");return new Reply(out.text(),repeated,false);} 
	/**
	 * r builds a public reply and own a private one; neither closes.
	 */
	private static Reply r(String s){return new Reply(s,false,false);} private static Reply own(String s){return new Reply(s,true,false);}
	/**
	 * Rotates the starting reply by Turn. With three replies and Turn 4, it tries indices 1, 2, 0.
	 * It returns the first reply that has no placeholder brace and does not equal LastReply. If
	 * every brace-free reply repeats, the first brace-free one is used anyway. The intent's reply
	 * list must be non-empty, because floorMod by zero throws.
	 */
	private static String choose(EchoLanguage.Match m,CompoundTag c){List<String>r=m.intent().replies();int first=Math.floorMod(c.m_128451_("Turn"),r.size());for(int i=0;i<r.size();i++){String s=r.get((first+i)%r.size());if(!s.contains("{")&&!s.equals(c.m_128461_("LastReply")))return s;}return r.stream().filter(s->!s.contains("{")).findFirst().orElse("I don't have enough information for that yet.");}

	/**
	 * An ordered rule chain in which each rule returns or falls through. The order decides which
	 * of several overlapping tests answers, so inserting a rule changes which intents reach the
	 * ones below it. Slots are empty when nothing matched.
	 */
	private static Reply respond(CompoundTag entry,CompoundTag v,CompoundTag c,CompoundTag profile,ServerPlayer p,DigitalEcho echo,String raw,String q,EchoLanguage.Match m){String id=m==null?"":m.intent().id(); Map<String,String>s=m==null?Map.of():m.slots(); CompoundTag snap=entry.m_128469_("Snapshot");
		if(s.containsKey("original_name")&&(id.equals("identity.original_location")||id.equals("identity.original_dead"))&&!EchoLanguage.normalize(snap.m_128461_("Name")).equals(s.get("original_name"))){String t=BackupDialogue.facts(entry,p,raw); return r(t.startsWith("I only know")?"I don't have verified information about that person or place. Are you asking about something in my captured memories?":t);}
		// preferred is the nickname from Profile, otherwise the account name. At still holds the
		// previous turn's time here, so recent means within 1200 ticks of the last message.
		String preferred=profile.m_128441_("Name")?profile.m_128461_("Name"):p.m_36316_().getName(); boolean framed=EchoLanguage.framed(raw),neg=EchoLanguage.negated(raw); boolean recent=p.m_9236_().m_46467_()-c.m_128454_("At")<=1200;
		// A short follow-up right after a CARGO or IDENTITY answer explains the difference between
		// holographic gear and real cargo.
		if(recent&&q.matches("(?:what do you mean|how does that work|tell me more|explain that|why)")&&(c.m_128461_("Topic").equals("CARGO")||c.m_128461_("Topic").equals("IDENTITY"))) return r("My saved armor and inventory are a recorded image, so handing them over wouldn't create real gear. Items I actually pick up or mine go into separate cargo. Those are real, and stay safe in this ring when my projection closes.");
		if(q.matches("(?:what are you doing|what is happening|what are you up to)(?: now)?")) return r(echo==null?"Waiting in the ring. Summon me when you're ready.":"Right now I'm on "+echo.tasks.status()+". What's your plan?");
		if(q.matches("(?:when|will|why|do) you (?:leave|disappear).*")) return r("I need my original ring held, or my bound carrier's earned ringless casting with character Will at exactly 100%. That exception powers an existing Back-up, never a new summon. I leave on death, disconnect or dimension changes. My captured gear is holographic; real collected cargo stays safe in this ring for the next summon.");
		// Casual handling is skipped for note requests, so they can reach the note rule below.
		if(casualRoute(id)&&!q.startsWith("remember that ")&&!q.startsWith("remember this ")&&!q.startsWith("make a note ")){Reply casual=smallTalk(c,v,snap.m_128461_("Name"),p,raw);if(casual!=null)return casual;}
		if(q.equals("what is up")||q.equals("sup"))return r("Still here. How are you holding up?"); if(q.equals("how are you doing")||q.equals("how are you feeling"))return r(v.m_128471_("Offended")?"A little annoyed about earlier, but I'm listening.":"Doing alright. What's going on with you?");
		// Profile statements that are quoted or negated are refused, except dislikes, where a
		// negative is the value itself.
		if(id.startsWith("profile.")&&!id.equals("profile.dislikes")&&(framed||neg))return own("I won't replace your preferences from a quotation or negative statement. Tell me the value you want me to remember.");
		// Player-name intents and nickname changes carrying a name skip both the store and the
		// query steps. A recognized profile intent with slots stores all slot values joined by
		// spaces. Likes and dislikes prefer a casual reply, which is forced private.
		if(!id.equals("profile.player_name")&&!(id.equals("profile.nickname_change")&&s.containsKey("name"))){String field=switch(id){case"profile.home","profile.goal","profile.favourite_colour","profile.favourite_food","profile.likes","profile.dislikes","profile.pet","profile.pronouns"->switch(id){case"profile.home"->"Home";case"profile.goal"->"Goal";case"profile.favourite_colour"->"Colour";case"profile.favourite_food"->"Food";case"profile.likes"->"Likes";case"profile.dislikes"->"Dislikes";case"profile.pet"->"Pet";default->"Pronouns";};default->null;}; if(field!=null&&!s.isEmpty()&&!framed){String value=String.join(" ",s.values());profile.m_128359_(field,value);if(id.equals("profile.likes")||id.equals("profile.dislikes")){Reply casual=smallTalk(c,v,snap.m_128461_("Name"),p,raw);if(casual!=null)return own(casual.text());}return own("I'll remember that you told me: "+field.toLowerCase(java.util.Locale.ROOT)+" — "+value+". That's separate from my captured memories.");}
		// Queries come from the home and goal query intents, or from regexes. For example, "what
		// was my favorite color" selects Colour. A missing field gets a "haven't told me" answer.
		field=switch(id){case"profile.home_query"->"Home";case"profile.goal_query"->"Goal";default->q.matches("what (?:is|was) my favou?rite colo[u]?r")?"Colour":q.matches("what (?:is|was) my favou?rite food")?"Food":null;}; if(field!=null)return own(profile.m_128441_(field)?"You told me your "+field.toLowerCase(java.util.Locale.ROOT)+" was "+profile.m_128461_(field)+". I haven't independently checked it.":"You haven't told this copy your "+field.toLowerCase(java.util.Locale.ROOT)+" yet.");}
		// Colour, Home, Name, Food, Goal, Pet, Pronouns, Dislikes or Likes can be removed here, and the first keyword found wins.
		if(id.equals("profile.forget_preference")){if(q.contains("colour")||q.contains("color"))profile.m_128473_("Colour");else if(q.contains("live"))profile.m_128473_("Home");else if(q.contains("nickname"))profile.m_128473_("Name");else if(q.contains("food"))profile.m_128473_("Food");else if(q.contains("goal"))profile.m_128473_("Goal");else if(q.contains("pet"))profile.m_128473_("Pet");else if(q.contains("pronoun"))profile.m_128473_("Pronouns");else if(q.contains("dislike"))profile.m_128473_("Dislikes");else if(q.contains("like"))profile.m_128473_("Likes");else return own("Which preference should I forget? The original snapshot is unchanged.");return own("That preference is cleared. The original snapshot is unchanged.");}
		// Strips the request prefix and stores the note. Only the newest 8 are kept, with the
		// oldest removed first. Quoted lines are not saved.
		if(!framed&&(q.startsWith("remember that ")||q.startsWith("remember this ")||q.startsWith("make a note "))){String note=q.replaceFirst("^(remember that|remember this|make a note(?: of this)?) ","");ListTag notes=c.m_128437_("Notes",8);notes.add(StringTag.m_129297_(note));while(notes.size()>8)notes.remove(0);c.m_128365_("Notes",notes);return own("Noted as something you told me: "+note+".");}
		// Notes are listed from this visitor's Dialogue only, joined with "; ".
		if(id.equals("memory.note_query"))return own(c.m_128437_("Notes",8).isEmpty()?"You haven't asked me to keep any notes yet.":"Your notes (reported, not verified): "+String.join("; ",c.m_128437_("Notes",8).stream().map(Tag::m_7916_).toList())); if(id.equals("memory.secret"))return own("Use 'remember that ...' to save a personal note. I only return those notes to your account. Ordinary nearby chat is still public.");
		// A name counts as known when it matches the snapshot, an online player or a stored
		// visitor. An unknown name that LocalConversation recognizes as a topic is treated as
		// small talk; otherwise the privacy answer below applies.
		if(id.equals("memory.other_player")&&q.startsWith("what do you know about ")){String who=s.getOrDefault("player_name","");boolean known=EchoLanguage.normalize(snap.m_128461_("Name")).equals(who)||p.f_8924_.m_6846_().m_11314_().stream().anyMatch(o->EchoLanguage.normalize(o.m_36316_().getName()).equals(who))||entry.m_128437_("Visitors",10).stream().anyMatch(x->EchoLanguage.normalize(((CompoundTag)x).m_128461_("Name")).equals(who));if(!known&&dev.lanterns.space.lantern.backup.conversation.LocalConversation.defaults().recognizesTopic(who)){Reply casual=smallTalk(c,v,snap.m_128461_("Name"),p,raw);if(casual!=null)return casual;}}
		if(id.equals("memory.other_player")||id.equals("memory.share_permission"))return own("I keep personal notes and preferences scoped to the player who told me. I won't relay another player's private notes.");
		// LastUser is only updated after routing in answer, so here it still holds the previous
		// message. The next rule reads the same field.
		if(id.equals("memory.last_statement"))return own(c.m_128461_("LastUser").isEmpty()?"This is our first message in this record.":"You just said: "+c.m_128461_("LastUser"));
		if(id.equals("memory.last_conversation"))return own(c.m_128461_("LastUser").isEmpty()?"We haven't had a conversation in this copy yet.":"Your previous message was: "+c.m_128461_("LastUser"));
		if(id.equals("memory.remember_me"))return own("Yes, "+preferred+". "+(v.m_128471_("Offended")?"I remember the rude exchange too.":"Our conversation record belongs to your account and this particular backup."));
		// Dropping LastClaim keeps a retracted statement from remaining on record.
		if(id.equals("memory.retraction")||id.equals("memory.correction")||id.equals("followup.typo")||id.equals("followup.correction_subject")){c.m_128473_("LastClaim");return own("I won't treat that last claim as established. Tell me the corrected version; the captured snapshot stays unchanged.");}
		// repeat and shorter both return the last reply verbatim. yes, no and maybe count as an
		// answer only within 400 ticks of a reply that ended with '?'. why, what and elaborate
		// quote the last reply. Other follow-up ids fall through.
		if(id.startsWith("followup.")){if(id.equals("followup.repeat")||id.equals("followup.shorter"))return own(c.m_128461_("LastReply").isEmpty()?"There isn't an earlier reply yet.":c.m_128461_("LastReply"));if(id.equals("followup.yes")||id.equals("followup.no")||id.equals("followup.maybe")){boolean currentYesNo=p.m_9236_().m_46467_()-c.m_128454_("At")<=400&&c.m_128461_("LastReply").endsWith("?");return r(currentYesNo?(id.equals("followup.no")?"Alright. What would you rather talk about?":"Go on — tell me a little more."):"Which part do you mean? A yes or no won't start a task by itself.");}if(id.equals("followup.why")||id.equals("followup.what")||id.equals("followup.elaborate"))return own(c.m_128461_("LastReply").isEmpty()?"Which topic do you mean?":"I was talking about: "+c.m_128461_("LastReply")+" Which part should I explain?");if(id.equals("followup.never_mind")||id.equals("followup.topic_change"))return r("Alright. What's on your mind now?");}
		// A real insult sets Offended, which changes later tone and answers. An apology clears it
		// and reports whether it had been set.
		if(id.equals("banter.mild_insult")||id.equals("banter.useless")){if(!framed&&!neg)v.m_128379_("Offended",true);return r(framed||neg?"I won't treat a quotation or denial as you insulting me.":choose(m,c));} if(id.equals("repair.apology")){boolean was=v.m_128471_("Offended");v.m_128379_("Offended",false);return r(was?"Thanks. We can start again with a little respect.":"It's alright. What happened?");}
		// Quiet requests set Quiet and close the exchange; talk_again clears the flag. Farewells
		// also close, with a rotated reply.
		if(id.equals("social.silence_request")||id.equals("banter.shut_up")||id.equals("command.quiet")){c.m_128379_("Quiet",true);return new Reply("Alright. Address me as 'echo' when you want to talk again.",false,true);} if(id.equals("command.talk_again")){c.m_128379_("Quiet",false);return r("I'm listening. What's up?");} if(id.equals("social.farewell"))return new Reply(choose(m,c),false,true); if(id.equals("social.agreement"))return r(c.m_128461_("LastReply").isEmpty()?"Which part do you agree with?":"Fair enough. What comes next?"); if(id.equals("social.nice_meeting"))return r("Likewise, "+preferred+". What's the plan?"); if(id.startsWith("social.")&&SOCIAL.contains(id.substring(7)))return r(choose(m,c));
		// Grief gets a fixed, non-rotating answer; other feelings and listed banter use choose.
		if(id.startsWith("feeling."))return r(id.equals("feeling.grief")?"I'm listening. Do you want to talk about what happened?":choose(m,c)); if(id.startsWith("banter.")&&BANTER.contains(id.substring(7)))return r(choose(m,c));
		// Mood and anger questions depend on the Offended flag. Other trust ids get a fixed
		// explanation.
		if(id.startsWith("mood.")||id.equals("trust.anger_reason"))return r(v.m_128471_("Offended")?"I'm still a little annoyed about the earlier insult. We can talk it through.":"No grudge here. Right now I'm focused on "+(echo==null?"our conversation":echo.tasks.status())+"."); if(id.startsWith("trust."))return r("I know you through this copy's conversations. Carrying the ring grants task access; it doesn't rewrite who I remember or prove anything about someone else.");
		// Ownership, repair and consequential claims are stored as unverified speaker reports. The
		// wording depends on whether the line was framed, negated or direct.
		if(id.startsWith("ownership.")||id.startsWith("repair.")||(m!=null&&m.intent().mode().equals("consequential_claim"))){c.m_128359_("LastClaim",raw);c.m_128359_("ClaimSource","speaker_report");return r(framed?"You're describing a possibility or someone else's words. I won't count that as something you did.":neg?"I hear your denial. Chat alone doesn't establish what happened, and it doesn't change ring ownership.":"That's what you're telling me. I can remember the statement, but I can't verify ownership, harm or a completed action from chat alone.");} if(id.startsWith("values."))return r(choose(m,c));
		// Identity answers come from the frozen Snapshot's name, day, capture tick and Owner.
		// Unlisted identity ids use choose, or a fixed line when there is no match.
		if(id.equals("identity.name")||id.equals("identity.original"))return r("I'm "+snap.m_128461_("Name")+", captured on day "+snap.m_128454_("Day")+". "+(snap.m_128342_("Owner").equals(p.m_20148_())?"You're my original.":"The current carrier and the person I copied can be different people.")); if(id.equals("identity.copy_date")||id.equals("identity.last_memory"))return r("My original snapshot ends at day "+snap.m_128454_("Day")+", tick "+snap.m_128454_("CapturedAt")+". Later conversations are stored separately."); if(id.equals("identity.reset")||id.equals("identity.since_copy")||id.equals("identity.limits")||id.equals("memory.new_since_snapshot"))return r("The snapshot stays frozen. This copy separately saves our bounded conversations, your notes and preferences, and real cargo. Replacing the backup resets its conversation record."); if(id.equals("identity.thinking"))return r("I'm focused on "+(echo==null?"our conversation":echo.tasks.status())+". What's on your mind?"); if(id.equals("identity.original_dead")||id.equals("identity.original_location"))return r("I don't have verified live information about the original's status or location. Their last capture isn't proof of where they are now."); if(id.equals("identity.memory_link"))return r("There is no live mind link. This copy has its own conversations beside the frozen original memory."); if(id.equals("identity.body")||id.equals("identity.hologram"))return r("I'm a non-solid projection. My original held ring, or my bound carrier's earned ringless casting at exactly 100% character Will, lets this existing Back-up mine, fetch, collect and fight mobs. My captured sword and armor are only images; newly collected cargo is real."); if(id.startsWith("identity."))return r(m==null?"I'm the stored copy in this ring.":choose(m,c));
		// The percentage uses integer division, so a charge of 8750 reads as 87%.
		if(id.equals("ring.charge")){ItemStack h=GreenLantern.ring(p);return r(h.m_41619_()?"Hold your ring so I can read its charge.":"Your held ring has "+GreenLantern.charge(h)/100+"% charge.");} if(id.equals("ring.recharge")||id.equals("world.low_power_problem"))return r("Hold Use on your placed lantern with the ring held, or hold the lantern opposite the ring and hold Use. Sneak + Use opens The Mind; release Use to stop charging."); if(id.equals("ring.charge_cost"))return r("When ring-powered, conversation uses at most 1 energy. Pickup costs 2; chest fetch 4; a successful hit 8; mining costs 4 plus twice the block hardness, rounded up. Earned ringless casting powers an existing Back-up only while its bound carrier's character Will stays at 100%; these actions do not spend Will.");
		// The day is the world time divided by 24000 and the tick is the floorMod remainder; a
		// time of 50000 gives day 2, tick 2000. Health, food and location replies are private.
		if(id.equals("world.health"))return own("Right now you have "+p.m_21223_()+" of "+p.m_21233_()+" health."); if(id.equals("world.food"))return own("Your current food level is "+p.m_36324_().m_38702_()+" out of 20."); if(id.equals("world.time"))return r("The current world time is day "+(p.m_9236_().m_46468_()/24000L)+", tick "+Math.floorMod(p.m_9236_().m_46468_(),24000)+"."); if(id.equals("world.location")||id.equals("world.portal"))return own("You're at "+BackupDialogue.location(p.m_20183_().m_121878_())+" in "+p.m_9236_().m_46472_().m_135782_()+"."); if(id.equals("world.weather"))return r(p.m_9236_().m_46470_()?"It's thundering in this dimension right now.":p.m_9236_().m_46471_()?"It's raining in this dimension right now.":"No rain is active in this dimension right now.");
		if(id.equals("ring.new_snapshot")||id.equals("memory.reset_request"))return r("Use Cognitive Back-up's Create/Replace controls and their confirmation. Conversation won't replace or erase the snapshot.");
		// Remaining command-mode, ring and lore intents get a generic "not connected" answer
		// instead of falling into the fact lookup.
		if(m!=null&&(m.intent().mode().equals("command")||id.startsWith("ring.")||id.startsWith("lore.")))return r("That specific action or topic isn't connected to this conversation yet. Say 'help' for real companion tasks; the Mind still has your equipped abilities and flight settings.");
		// Quoted lines, and negated lines naming an action verb, are refused so they never read as
		// task requests.
		if(framed||(neg&&q.matches(".*\\b(attack|mine|fetch|steal|kill|collect|give)\\b.*")))return r("I hear that as a quotation, possibility or negative statement — I won't perform a task from it. What did you want to discuss?");
		// Question-shaped lines try the captured-memory facts first and use them only when facts
		// returns more than its fallback.
		if(q.matches("^(?:where|what|how many|did you|do you remember|when|whose).*")){String facts=BackupDialogue.facts(entry,p,raw);if(!facts.startsWith("I only know"))return r(facts);}
		// Splits on '?', '!', ';' or " and " into at most three parts. Each part's social-mode
		// match contributes a rotated reply.
		if(q.contains(" and ")||raw.contains("?")){String[]multi=raw.split("[?!;]|(?i)\\s+and\\s+",3);var replies=new java.util.ArrayList<String>();for(String one:multi){var found=EchoLanguage.match(one.strip());if(found!=null&&found.intent().mode().equals("social"))replies.add(choose(found,c));}if(!replies.isEmpty())return r(String.join(" ",replies));}
		// The Unclear counter advances only for lines that get this far; topic and smallTalk reset
		// it. The counter's parity drives the final fallback.
		if(q.startsWith("i am ")||q.startsWith("i feel ")||q.startsWith("i have been "))return r("I'm listening. What happened?"); int n=c.m_128451_("Unclear")+1;c.m_128405_("Unclear",n); if(q.startsWith("do you have ")||q.startsWith("have you got "))return r("Do you mean real items I've collected, or something I remember carrying before I was copied?");
		if(q.startsWith("what")||q.startsWith("how")||q.startsWith("why"))return r("I'm not sure which part you mean. Is that about me, my saved memories, or something happening here?");
		// An odd count gives the first fallback and an even count the second. Repeated misses
		// therefore alternate between the two, and the second one lists what the echo can discuss.
		return r(n%2==1?"I'm listening, but I missed the meaning of that. Tell me a bit more about what you're referring to.":"I still haven't understood that one. You can ask who I am, what I've got on me, what I'm doing, or just say 'let's chat'.");}
	/**
	 * Prevents instantiation.
	 */
	private EchoConversation(){}
}
