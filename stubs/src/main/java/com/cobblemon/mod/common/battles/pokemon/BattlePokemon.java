// Stand-in for Cobblemon's BattlePokemon: a Pokémon in battle and the opponents it has faced.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BattlePokemon {
    private final Pokemon effectedPokemon;
    private final Set<BattlePokemon> facedOpponents = new CopyOnWriteArraySet<>();

    public BattlePokemon(Pokemon effectedPokemon) { this.effectedPokemon = effectedPokemon; }

    public Pokemon getEffectedPokemon() { return effectedPokemon; }
    public PokemonEntity getEntity() { return effectedPokemon.getEntity(); }
    public Set<BattlePokemon> getFacedOpponents() { return facedOpponents; }
}
