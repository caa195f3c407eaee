// Stand-in for Brigadier (CommandDispatcher), not the library: written for Cynemex's build and example.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Parses a command line depth-first down the registered tree: it tries each usable child at the
 * cursor and recurses after a following space. It keeps the branch that reads to the end without
 * errors. Otherwise it throws the single branch error or a generic one, and on success it runs the
 * matched node's command. Unlike Brigadier, it has no redirects, forks, suggestions or reusable
 * parse results.
 */
public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String UNKNOWN_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {}

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the tree; a root literal of the same name merges into the existing one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** A parse: how far it read, the last node matched, the arguments, and the errors at the point it stopped. */
    private record Parse<S>(int cursor, CommandNode<S> node, Map<String, Object> args,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {}

    private Parse<S> parseNodes(CommandNode<S> node, String input, int start, Map<String, Object> args, S source,
                                CommandNode<S> matched) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(input, start)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ')
                    throw new CommandSyntaxException(EXPECTED_SEPARATOR, input, reader.getCursor());
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            Map<String, Object> childArgs = args;
            if (child instanceof ArgumentCommandNode<S, ?>) {
                childArgs = new HashMap<>(args);
                childArgs.put(child.getName(), value);
            }
            if (reader.canRead(2)) {
                potentials.add(parseNodes(child, input, reader.getCursor() + 1, childArgs, source, child));
            } else {
                potentials.add(new Parse<>(reader.getCursor(), child, childArgs, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            Parse<S> best = null;
            for (Parse<S> p : potentials) if (best == null || rank(p, input) < rank(best, input)) best = p;
            return best;
        }
        return new Parse<>(start, matched, args, errors);
    }

    private static int rank(Parse<?> p, String input) {
        return (p.cursor() >= input.length() ? 0 : 2) + (p.errors().isEmpty() ? 0 : 1);
    }

    /** Parses and runs a command line (without the leading slash); returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, input, 0, Map.of(), source, null);
        if (parse.cursor() < input.length()) {
            if (parse.errors().size() == 1) throw parse.errors().values().iterator().next();
            throw new CommandSyntaxException(parse.node() == null ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, input, parse.cursor());
        }
        Command<S> command = parse.node() == null ? null : parse.node().getCommand();
        if (command == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, input, parse.cursor());
        return command.run(new CommandContext<>(source, input, parse.args()));
    }
}
