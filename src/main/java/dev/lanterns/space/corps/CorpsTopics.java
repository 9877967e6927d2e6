/*
 * Decides whether a normalized chat line mentions an assignment-related keyword.
 */
package dev.lanterns.space.corps;

import java.util.regex.Pattern;

/** Keyword match for assignment-related conversation topics. */
public final class CorpsTopics {
    /**
     * Whole-word, case-sensitive match anywhere in the line; since . skips line terminators,
     * multi-line input fails to match.
     */
    private static final Pattern ASSIGNMENT_TOPIC = Pattern.compile(
        ".*\\b(?:assignments?|what do you need|relief|help|herbs?|grow|trades?|"
            + "aster vale|rewards?|requisitions?|standing|membership|join|patients?|"
            + "archives?|records?|training|practice|prisoners?|battery)\\b.*");

    public static boolean assignmentTopic(String normalized) {
        return normalized != null && ASSIGNMENT_TOPIC.matcher(normalized).matches();
    }

    private CorpsTopics() {}
}
