// Stand-in for Brigadier (Suggestion), not the library: written for Cynemex's build and example.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() { return start; }

    public String getText() { return text; }

    @Override public String toString() { return text; }
}
