// Stand-in for Cobblemon's BattleFaintedEvent: the battle Pokémon that fainted.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class BattleFaintedEvent {
    private final BattlePokemon killed;

    public BattleFaintedEvent(BattlePokemon killed) { this.killed = killed; }

    public BattlePokemon getKilled() { return killed; }
}
