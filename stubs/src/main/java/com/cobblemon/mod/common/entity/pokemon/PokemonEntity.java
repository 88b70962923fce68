// Stand-in for Cobblemon's PokemonEntity: a living entity named after its Pokémon's species, linked to it.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;

    public PokemonEntity(class_3218 world, class_243 pos, Pokemon pokemon) {
        super(world, pos, pokemon.getSpecies().getName());
        this.pokemon = pokemon;
        pokemon.setEntity(this);
    }

    public Pokemon getPokemon() { return pokemon; }
}
