// Stand-in for Brigadier's CommandDispatcher: a command tree and a parser that walks it word by word. A literal
// child wins over an argument child; a greedy argument takes the rest of the line; a node whose requirement
// refuses the source counts as unknown.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        String rest = input.strip();
        while (!rest.isEmpty()) {
            int space = rest.indexOf(' ');
            String token = space < 0 ? rest : rest.substring(0, space);
            CommandNode<S> next = child(node, token, source, true);
            // Only the first usable argument child is tried, with no backtracking; Brigadier
            // weighs every matching child and keeps the best parse.
            if (next == null && (next = child(node, token, source, false)) != null) {
                if (next.getType().isGreedy()) token = rest;
                arguments.put(next.getName(), next.getType().parse(token));
            }
            if (next == null) {
                throw new CommandSyntaxException("Unknown or incomplete command at '" + rest + "' in: " + input);
            }
            node = next;
            rest = rest.substring(token.length()).stripLeading();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> child(CommandNode<S> node, String token, S source, boolean literal) {
        for (CommandNode<S> child : node.getChildren()) {
            boolean isLiteral = child.getType() == null;
            if (isLiteral == literal && (!literal || child.getName().equals(token)) && child.canUse(source)) {
                return child;
            }
        }
        return null;
    }
}
