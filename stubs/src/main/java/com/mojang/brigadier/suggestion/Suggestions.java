// Stand-in for Brigadier (Suggestions), not the library: written for Cynemex's build and example.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    public Suggestions(List<Suggestion> list) { }
}
