/*
 * Subscribes handlers to six Cobblemon events. Two of them feed SpawnBucketTracker with bucket
 * choices and entity spawns, so later capture and faint notifications can carry rarity, block
 * position and biome. The other four build a NotificationContext of the matching kind, fill it
 * through CobblemonDetails and emit it through NotificationService. Each notification handler
 * checks its own enable flag first: battle faints default to off, the rest to on.
 */
package com.cyrator.pokenovanotif.cobblemon;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cyrator.pokenovanotif.PokeNovaNotifMod;
import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.model.NotificationKind;
import com.cyrator.pokenovanotif.util.NotificationService;

import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class CobblemonEventBridge {
    private CobblemonEventBridge() {
    }

    public static void register() {
        // The bucket choice must be recorded before the entity spawn event, which looks it up by
        // the same spawner. Every listener returns kotlin.Unit.INSTANCE because Cobblemon's
        // subscribe takes a Kotlin function returning Unit.
        CobblemonEvents.SPAWN_BUCKET_CHOSEN.subscribe(Priority.NORMAL, evt -> {
            SpawnBucketTracker.rememberChosenBucket(evt);
            return kotlin.Unit.INSTANCE;
        });

        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.NORMAL, evt -> {
            SpawnBucketTracker.rememberEntitySpawn(evt);
            return kotlin.Unit.INSTANCE;
        });

        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, evt -> {
            handleCaptured(evt);
            return kotlin.Unit.INSTANCE;
        });

        CobblemonEvents.HATCH_EGG_POST.subscribe(Priority.NORMAL, evt -> {
            handleHatched(evt);
            return kotlin.Unit.INSTANCE;
        });

        CobblemonEvents.FOSSIL_REVIVED.subscribe(Priority.NORMAL, evt -> {
            handleResurrected(evt);
            return kotlin.Unit.INSTANCE;
        });

        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, evt -> {
            handleBattleFainted(evt);
            return kotlin.Unit.INSTANCE;
        });
    }

    private static void handleCaptured(PokemonCapturedEvent evt) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("notifications.capture.enabled", true)) return;

        Pokemon pokemon = evt.getPokemon();
        // With shiny_only on, non-shiny captures are dropped before any notification work.
        if (config.getBoolean("notifications.capture.shiny_only", false) && !pokemon.getShiny()) return;

        class_3222 player = evt.getPlayer();

        NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.CAPTURED)
                .player(player);
        CobblemonDetails.apply(builder, pokemon);
        // Spawn meta exists only for a captured Pokemon that still has an entity, keyed by that
        // entity's UUID.
        if (pokemon.getEntity() != null) {
            SpawnBucketTracker.applyKnownSpawnMeta(builder, pokemon.getEntity());
            // Marks the entity as consumed once its spawn meta is read, since marking forgets it.
            PokeNovaNotifMod.markPokemonConsumed(pokemon.getEntity().method_5667());
        }
        NotificationService.emit(player.method_5682(), builder.build());
    }

    /**
     * Hatches carry no spawn meta and always use the event's player.
     */
    private static void handleHatched(HatchEggEvent.Post evt) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("notifications.hatch.enabled", true)) return;

        class_3222 player = evt.getPlayer();
        Pokemon pokemon = evt.getPokemon();

        NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.HATCHED)
                .player(player);
        CobblemonDetails.apply(builder, pokemon);
        NotificationService.emit(player.method_5682(), builder.build());
    }

    private static void handleResurrected(FossilRevivedEvent evt) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("notifications.resurrect.enabled", true)) return;

        class_3222 player = evt.getPlayer();
        Pokemon pokemon = evt.getPokemon();

        // The player is attached only when the event has one.
        NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.RESURRECTED);
        CobblemonDetails.apply(builder, pokemon);
        if (player != null) {
            builder.player(player);
            NotificationService.emit(player.method_5682(), builder.build());
            return;
        }

        // Without a player, the revived entity's world and position stand in. If there is no
        // entity, or its server lookup returns null, nothing is emitted.
        PokemonEntity entity = pokemon.getEntity();
        if (entity == null || entity.method_5682() == null) return;
        builder.world((class_3218) entity.method_37908()).position(entity.method_19538());
        NotificationService.emit(entity.method_5682(), builder.build());
    }

    /**
     * Only wild Pokemon with an entity are reported.
     */
    private static void handleBattleFainted(BattleFaintedEvent evt) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("notifications.battle_faint.enabled", false)) return;

        BattlePokemon killed = evt.getKilled();
        Pokemon pokemon = killed.getEffectedPokemon();
        if (!pokemon.isWild()) return;

        PokemonEntity entity = killed.getEntity();
        if (entity == null || entity.method_5682() == null) return;

        // The trigger player is the owner of the first faced opponent that has an owner player. If
        // none is found, the notification is emitted with no player.
        class_3222 triggerPlayer = null;
        for (BattlePokemon opponent : killed.getFacedOpponents()) {
            Pokemon opponentPokemon = opponent.getEffectedPokemon();
            if (opponentPokemon != null && opponentPokemon.getOwnerPlayer() != null) {
                triggerPlayer = opponentPokemon.getOwnerPlayer();
                break;
            }
        }

        NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.FAINTED)
                .world((class_3218) entity.method_37908())
                .position(entity.method_19538());
        CobblemonDetails.apply(builder, pokemon);
        SpawnBucketTracker.applyKnownSpawnMeta(builder, entity);
        // Consumed only after the spawn meta is read, the same order as in handleCaptured.
        PokeNovaNotifMod.markPokemonConsumed(entity.method_5667());
        if (triggerPlayer != null) builder.player(triggerPlayer);
        NotificationService.emit(entity.method_5682(), builder.build());
    }
}
