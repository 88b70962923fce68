// Stand-in for Cobblemon's HatchEggEvent; Post carries the player and the Pokémon hatched.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_3222;

public final class HatchEggEvent {
    public static class Post {
        private final class_3222 player;
        private final Pokemon pokemon;

        public Post(class_3222 player, Pokemon pokemon) {
            this.player = player;
            this.pokemon = pokemon;
        }

        public class_3222 getPlayer() { return player; }
        public Pokemon getPokemon() { return pokemon; }
    }
}
