// Stand-in for Cobblemon's Pokemon: species, level, shiny, owner (null = wild), aspects, persistent data, entity.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

public class Pokemon {
    private final Species species;
    private final int level;
    private final boolean shiny;
    private final Set<String> aspects = ConcurrentHashMap.newKeySet();
    private final Set<String> forcedAspects = ConcurrentHashMap.newKeySet();
    private final class_2487 persistentData = new class_2487();
    private volatile class_3222 ownerPlayer;
    private volatile PokemonEntity entity;

    public Pokemon(Species species, int level, boolean shiny) {
        this.species = species;
        this.level = level;
        this.shiny = shiny;
    }

    public Species getSpecies() { return species; }
    /**
     * showTitle is ignored and only the literal species name is given; Cobblemon can give a
     * nickname or a translated name.
     */
    public class_5250 getDisplayName(boolean showTitle) { return class_2561.method_43470(species.getName()); }
    public int getLevel() { return level; }
    public boolean getShiny() { return shiny; }
    public class_2487 getPersistentData() { return persistentData; }
    public Set<String> getAspects() { return aspects; }
    public Set<String> getForcedAspects() { return forcedAspects; }
    public PokemonEntity getEntity() { return entity; }
    public void setEntity(PokemonEntity entity) { this.entity = entity; }
    public boolean isWild() { return ownerPlayer == null; }
    public class_3222 getOwnerPlayer() { return ownerPlayer; }
    public void setOwnerPlayer(class_3222 ownerPlayer) { this.ownerPlayer = ownerPlayer; }
}
