// Stand-in for Cobblemon's FossilRevivedEvent: the revived Pokémon and the player (may be null).
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_3222;

public class FossilRevivedEvent {
    private final Pokemon pokemon;
    private final class_3222 player;

    public FossilRevivedEvent(Pokemon pokemon, class_3222 player) {
        this.pokemon = pokemon;
        this.player = player;
    }

    public Pokemon getPokemon() { return pokemon; }
    public class_3222 getPlayer() { return player; }
}
