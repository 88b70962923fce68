// Stand-in for Brigadier's ArgumentType: turns the token it is given (one word, or the rest of the line when
// greedy) into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;

    default boolean isGreedy() { return false; }
}
