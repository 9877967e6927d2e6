// Stand-in for Mojang's com.mojang.brigadier.suggestion.Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = List.copyOf(list); }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** Joins several suggestion lists, dropping repeated texts and sorting them. */
    public static Suggestions merge(List<Suggestions> all) {
        Map<String, Suggestion> texts = new LinkedHashMap<>();
        for (Suggestions s : all) for (Suggestion one : s.list) texts.putIfAbsent(one.getStart() + ":" + one.getText(), one);
        List<Suggestion> merged = new ArrayList<>(texts.values());
        // Sorted without regard to case, as in Brigadier, but each suggestion keeps its own start,
        // whereas Brigadier widens all of them to one shared range.
        merged.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(merged);
    }

    @Override public String toString() { return list.toString(); }
}
