// Stand-in for Brigadier (LiteralCommandNode), not the library: written for Cynemex's build and example.
package com.mojang.brigadier.tree;

import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        String s = reader.getString();
        int start = reader.getCursor();
        int end = start + literal.length();
        if (s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ')) {
            reader.setCursor(end);
            // Brigadier's own literal node also records the matched node and its range in a
            // context builder; this stub only moves the cursor.
            return null;
        }
        throw reader.error("Expected literal " + literal);
    }

    @Override public String toString() { return "<literal " + literal + ">"; }
}
