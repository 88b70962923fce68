// Stand-in for Brigadier's ArgumentBuilder: children, requirement and command of the node it builds.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /**
     * Children are built at build() here, so later edits to a child builder count; Brigadier
     * builds it inside then().
     */
    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Predicate<S> getRequirement() { return requirement; }
    public Command<S> getCommand() { return command; }

    protected <N extends CommandNode<S>> N withChildren(N node) {
        children.forEach(child -> node.addChild(child.build()));
        return node;
    }
}
