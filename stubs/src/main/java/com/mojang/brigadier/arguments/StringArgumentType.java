// Stand-in for Brigadier's StringArgumentType: the greedy string (the rest of the line) only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType implements ArgumentType<String> {
    /**
     * Only greedyString exists here; Brigadier also offers word and string.
     */
    public static StringArgumentType greedyString() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override public String parse(String token) { return token; }
    @Override public boolean isGreedy() { return true; }
}
