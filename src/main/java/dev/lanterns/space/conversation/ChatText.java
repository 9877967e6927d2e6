/*
 * Canonical form of free chat text for matching. normalize and grammar both lower-case the text,
 * expand contractions and shorthand, turn punctuation into spaces and collapse whitespace; grammar
 * also keeps _ : { } so placeholders survive. Contractions are expanded while their apostrophes
 * are present; apostrophes are then stripped and the apostrophe-free forms expanded, so "don't"
 * and "dont" both give "do not". A whole sentence of the form "your <trait>" is finally rewritten
 * to "you are <trait>". quoted is a separate check used on raw input.
 */
package dev.lanterns.space.conversation;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/** Normalizes chat text: expands contractions, turns punctuation into spaces and collapses whitespace. */
public final class ChatText {
    /**
     * Contractions whose apostrophe-free spelling is a real word (we'll/well, she'll/shell,
     * we're/were, i'd/id), so they must be expanded before apostrophes are removed.
     */
    private static final Map<String, String> MARKED = Map.ofEntries(
            Map.entry("i'll", "i will"), Map.entry("we'll", "we will"), Map.entry("he'll", "he will"), Map.entry("she'll", "she will"),
            Map.entry("we're", "we are"), Map.entry("i'd", "i would"), Map.entry("he'd", "he would"), Map.entry("she'd", "she would"),
            Map.entry("we'd", "we would"), Map.entry("they'd", "they would"), Map.entry("you'd", "you would"), Map.entry("it'd", "it would"));
    /**
     * Apostrophe-free forms and chat shorthand, matched only after apostrophes and punctuation are
     * gone; e.g. "u r" becomes "you are".
     */
    private static final Map<String, String> FORMS = Map.ofEntries(
            Map.entry("dont", "do not"), Map.entry("doesnt", "does not"), Map.entry("didnt", "did not"), Map.entry("cant", "cannot"),
            Map.entry("wont", "will not"), Map.entry("isnt", "is not"), Map.entry("arent", "are not"), Map.entry("wasnt", "was not"),
            Map.entry("werent", "were not"), Map.entry("hasnt", "has not"), Map.entry("havent", "have not"), Map.entry("hadnt", "had not"),
            Map.entry("wouldnt", "would not"), Map.entry("couldnt", "could not"), Map.entry("shouldnt", "should not"),
            Map.entry("mustnt", "must not"), Map.entry("neednt", "need not"), Map.entry("shant", "shall not"), Map.entry("aint", "is not"),
            Map.entry("im", "i am"), Map.entry("ive", "i have"), Map.entry("youre", "you are"), Map.entry("youve", "you have"),
            Map.entry("weve", "we have"), Map.entry("theyve", "they have"), Map.entry("theyre", "they are"), Map.entry("hes", "he is"),
            Map.entry("shes", "she is"), Map.entry("its", "it is"), Map.entry("thats", "that is"), Map.entry("theres", "there is"),
            Map.entry("heres", "here is"), Map.entry("whats", "what is"), Map.entry("hows", "how is"), Map.entry("wheres", "where is"),
            Map.entry("whos", "who is"), Map.entry("whens", "when is"), Map.entry("whys", "why is"), Map.entry("lets", "let us"),
            Map.entry("youll", "you will"), Map.entry("theyll", "they will"), Map.entry("itll", "it will"),
            Map.entry("couldve", "could have"), Map.entry("wouldve", "would have"), Map.entry("shouldve", "should have"),
            Map.entry("mustve", "must have"), Map.entry("mightve", "might have"), Map.entry("u", "you"), Map.entry("ur", "you are"), Map.entry("r", "are"));
    private static final Pattern MARKED_WORDS = words(MARKED);
    private static final Pattern SHORT_WORDS = words(FORMS);
    /**
     * Drops an apostrophe only between two letters, so "it's" becomes "its" while quote marks
     * around words are left for the punctuation step.
     */
    private static final Pattern APOSTROPHE = Pattern.compile("(?<=[a-z])['`‘’ʼ](?=[a-z])");
    private static final Pattern PUNCTUATION = Pattern.compile("[^a-z0-9 ]");
    // Keeps the grammar placeholder characters (_ : { }) while turning other punctuation into spaces.
    private static final Pattern GRAMMAR_PUNCTUATION = Pattern.compile("[^a-z0-9_:{} ]");
    private static final Pattern SPACE = Pattern.compile("\\s+");
    // "your <trait>" used for "you're"; group 1 keeps leading greetings, group 2 is the trait with its modifiers.
    private static final Pattern YOUR_DESCRIPTION = Pattern.compile("^((?:(?:hey|hello|hi|yo|echo|mate|bro|dude|please|so|well|okay|ok|honestly|actually) )*)your ((?:(?:really|very|so|pretty|quite|actually|honestly|not) )*(?:hot|cute|handsome|beautiful|gorgeous|attractive|sexy|ugly|awesome|great|amazing|cool|funny|friendly|helpful|lonely|afraid|scared|ready|busy|right|wrong|okay|ok|the best|a good friend|my friend)(?: (?:please|mate|bro|dude|haha+|lol|lmao))?)$");

    private static Pattern words(Map<String, String> forms) {
        // Keys match only as whole words: no letter, digit or placeholder character may touch
        // either side, so the "r" in "car" or "{r}" is not expanded. Keys are quoted and sorted so
        // the pattern is the same on every run.
        return Pattern.compile("(?<![\\p{L}\\p{N}_:{}])(?:" + String.join("|", forms.keySet().stream().sorted().map(Pattern::quote).toList())
                + ")(?![\\p{L}\\p{N}_:{}])");
    }

    private static String expand(String text, Pattern pattern, Map<String, String> forms) {
        return pattern.matcher(text).replaceAll(m -> forms.get(m.group()));
    }

    public static String normalize(String text) {
        return normalize(text, false);
    }

    /** Whether the text contains double quotes or is wrapped in single quotes or backticks. */
    public static boolean quoted(String text) {
        if (text == null) return false;
        String q = text.strip();
        // A double quote anywhere counts. Single quotes and backticks count only when they both
        // open and close the stripped text, so the apostrophe in "it's" does not.
        return q.indexOf('"') >= 0 || q.indexOf('“') >= 0 || q.indexOf('”') >= 0
                || q.startsWith("'") && q.endsWith("'") || q.startsWith("‘") && q.endsWith("’") || q.startsWith("`") && q.endsWith("`");
    }

    public static String grammar(String text) {
        return normalize(text, true);
    }

    private static String normalize(String text, boolean grammar) {
        if (text == null) return "";
        // NFKC folds compatibility characters such as full-width letters to plain ones. Curly and
        // modifier apostrophes and backticks become ' so MARKED_WORDS and APOSTROPHE only see one
        // form.
        String q = Normalizer.normalize(text, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT)
                .replace('‘', '\'').replace('’', '\'').replace('ʼ', '\'').replace('`', '\'');
        q = expand(q, MARKED_WORDS, MARKED);
        q = APOSTROPHE.matcher(q).replaceAll("");
        // Everything outside a-z, digits and space, including accented letters and tabs, becomes a
        // space.
        q = (grammar ? GRAMMAR_PUNCTUATION : PUNCTUATION).matcher(q).replaceAll(" ");
        q = expand(q, SHORT_WORDS, FORMS);
        q = SPACE.matcher(q).replaceAll(" ").strip();
        // Only a whole sentence matches, so "hey your really cute lol" becomes "hey you are really
        // cute lol" while "your car" is left alone.
        return YOUR_DESCRIPTION.matcher(q).replaceFirst("$1you are $2");
    }

    private ChatText() {}
}
