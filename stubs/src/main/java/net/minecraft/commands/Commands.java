// Stand-in for Minecraft 1.20.1 (Commands), not the library: written for Cynemex's build and example.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;

public class Commands {
    private Commands() {}

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Glue: runs one chat command line (leading '/' optional) as the game does; a syntax error is sent
     * to the source as its message plus the input up to the error and "<--[HERE]"; any other failure
     * as "An unexpected error occurred trying to execute that command". Returns the result, 0 on failure.
     */
    public static int runGlue(CommandDispatcher<CommandSourceStack> dispatcher, CommandSourceStack source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                String shown = (cursor > CommandSyntaxException.CONTEXT_AMOUNT ? "..." : "")
                        + e.getInput().substring(Math.max(0, cursor - CommandSyntaxException.CONTEXT_AMOUNT), cursor)
                        + e.getInput().substring(cursor) + "<--[HERE]";
                source.m_81352_(Component.m_237113_(shown));
            }
            return 0;
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Command exception: /{}", input, e);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
