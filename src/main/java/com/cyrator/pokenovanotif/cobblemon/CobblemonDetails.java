/*
 * Copies a Cobblemon Pokemon's details into a NotificationContext builder: species name and slug,
 * level, shiny and alpha flags, rarity labels, and the world and position when a live entity
 * exists. The same builder is returned for chaining, and a null builder or pokemon leaves it
 * untouched. Alpha status is checked against three sources in turn, with errors from each
 * swallowed.
 */
package com.cyrator.pokenovanotif.cobblemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cyrator.pokenovanotif.model.NotificationContext;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2487;
import net.minecraft.class_3218;

public final class CobblemonDetails {
    private CobblemonDetails() {
    }

    public static NotificationContext.Builder apply(NotificationContext.Builder builder, Pokemon pokemon) {
        if (builder == null || pokemon == null)
            return builder;

        // Falls back to the display name when the species or its name is missing.
        String speciesName = pokemon.getSpecies() != null && pokemon.getSpecies().getName() != null
                ? pokemon.getSpecies().getName()
                : pokemon.getDisplayName(false).getString();
        // The slug stays empty without a species. It prefers the resource identifier's path;
        // otherwise it is derived from the name, so "Mr. Mime" becomes "mr.-mime".
        String speciesSlug = "";
        if (pokemon.getSpecies() != null) {
            if (pokemon.getSpecies().getResourceIdentifier() != null) {
                speciesSlug = pokemon.getSpecies().getResourceIdentifier().method_12832();
            } else {
                speciesSlug = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT).replace(" ", "-");
            }
        }
        builder.pokemonName(speciesName)
                .pokemonSlug(speciesSlug)
                .pokemonLevel(pokemon.getLevel())
                .shiny(pokemon.getShiny())
                .alpha(isAlpha(pokemon));

        if (pokemon.getSpecies() != null) {
            // Labels are normalized to lowercase with hyphens and spaces turned into underscores,
            // so "Ultra-Beast" and "ultra beast" both match "ultra_beast".
            Set<String> labels = pokemon.getSpecies().getLabels().stream()
                    .map(value -> value.toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_'))
                    .collect(Collectors.toSet());
            builder.legendary(labels.contains("legendary"))
                    .mythical(labels.contains("mythical"))
                    .ultraBeast(labels.contains("ultra_beast") || labels.contains("ultrabeast"))
                    .paradox(labels.contains("paradox"));
        }

        // World and position are set only when the Pokemon has an entity, and the world is cast to
        // the server world type.
        if (pokemon.getEntity() != null) {
            builder.world((class_3218) pokemon.getEntity().method_37908())
                    .position(pokemon.getEntity().method_19538());
        }
        return builder;
    }

    /**
     * Checks in order: a persistent-data IS_ALPHA flag that is present and true, then an "alpha"
     * entry in the aspects, then one in the forced aspects, all case-insensitive. Each check has
     * its own try, so a failure falls through to the next, and only a failure in the last returns
     * false.
     */
    private static boolean isAlpha(Pokemon pokemon) {
        try {
            class_2487 data = pokemon.getPersistentData();
            if (data != null && data.method_10545("IS_ALPHA") && data.method_10577("IS_ALPHA")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Set<String> aspects = pokemon.getAspects().stream()
                    .map(value -> value == null ? "" : value.toLowerCase(Locale.ROOT))
                    .collect(Collectors.toSet());
            if (aspects.contains("alpha")) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            Set<String> forcedAspects = pokemon.getForcedAspects().stream()
                    .map(value -> value == null ? "" : value.toLowerCase(Locale.ROOT))
                    .collect(Collectors.toSet());
            return forcedAspects.contains("alpha");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
