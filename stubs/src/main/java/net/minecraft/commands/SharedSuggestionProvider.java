// Stand-in for Minecraft 1.20.1 (SharedSuggestionProvider), not the library: written for Cynemex's build and example.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest: offers each candidate that the typed text starts (or starts a _ . / separated part of). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String s : candidates) {
            if (m_82954_(typed, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        }
        return builder.buildFuture();
    }

    /** matchesSubStr: the input starts the text or one of its parts after '_', '.' or '/'. */
    static boolean m_82954_(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            int next = -1;
            for (char sep : new char[] { '_', '.', '/' }) {
                int j = text.indexOf(sep, i);
                if (j >= 0 && (next < 0 || j < next)) next = j;
            }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }
}
