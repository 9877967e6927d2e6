// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** getOnlinePlayerNames */
    Collection<String> m_5982_();

    /** hasPermission */
    boolean m_6761_(int level);

    /** suggest: offers each candidate whose text, or a word of it after '_', '-', '.', ':' or ' ', starts with what is typed. */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        candidates.filter(c -> matchesSubStr(typed, c.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; i >= 0; i = nextWord(candidate, i)) if (candidate.startsWith(typed, i)) return true;
        return false;
    }

    private static int nextWord(String text, int from) {
        for (int i = from; i < text.length(); i++) if ("_-.: ".indexOf(text.charAt(i)) >= 0) return i + 1;
        return -1;
    }
}
