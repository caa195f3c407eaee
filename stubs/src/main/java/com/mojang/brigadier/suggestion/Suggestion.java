// Stand-in for Brigadier (Suggestion), not the library: written for Cynemex's build and example.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(int start, String text) {
        this.text = text;
    }

    public String getText() { return text; }

    @Override public String toString() { return text; }
}
