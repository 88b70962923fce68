/*
 * Turns Fabric server events into notifications and keeps a Discord bot presence current.
 * onInitialize loads the config, creates the shared DiscordDispatcher and registers the handlers.
 * Player join and quit, player death, server start and stop, and Pokémon entity load and unload
 * each build a NotificationContext, gated by a boolean config key, and pass it to
 * NotificationService.emit; chat text goes to ChatBridgeService. Death causes and chat text are
 * found through chains of fallbacks, much of it reflective. Two timestamp maps suppress repeated
 * spawn notices and despawn notices for Pokémon marked as consumed, and presence is refreshed on a
 * tick counter and after a delay.
 */
package com.cyrator.pokenovanotif;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cyrator.pokenovanotif.bridge.ChatBridgeService;
import com.cyrator.pokenovanotif.cobblemon.CobblemonDetails;
import com.cyrator.pokenovanotif.cobblemon.CobblemonEventBridge;
import com.cyrator.pokenovanotif.cobblemon.SpawnBucketTracker;
import com.cyrator.pokenovanotif.command.DiscordCommands;
import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.discord.DiscordDispatcher;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.model.NotificationKind;
import com.cyrator.pokenovanotif.util.DebugLogger;
import com.cyrator.pokenovanotif.util.NotificationService;
import com.cyrator.pokenovanotif.util.OptionalAlphaSupport;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7471;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;

public final class PokeNovaNotifMod implements ModInitializer {
    /**
     * Shared dispatcher assigned once in onInitialize; every handler still checks it for null
     * before use, so events that arrive before initialization do nothing on the Discord side.
     */
    public static DiscordDispatcher DISCORD;

    /**
     * Maps a Pokémon entity UUID to the time in milliseconds of its last accepted or repeated
     * load; handlePokemonLoad uses it to drop a second load of the same entity within
     * RECENT_LOAD_TTL_MS.
     */
    private static final Map<UUID, Long> RECENT_POKEMON_LOADS = new ConcurrentHashMap<>();
    /**
     * Maps a Pokémon UUID to the time markPokemonConsumed saw it; handlePokemonUnload skips
     * despawn notices for entries younger than CONSUMED_TTL_MS. Stale entries are only purged when
     * markPokemonConsumed runs.
     */
    private static final Map<UUID, Long> CONSUMED_POKEMON = new ConcurrentHashMap<>();
    private static final long RECENT_LOAD_TTL_MS = 15_000L;
    private static final long CONSUMED_TTL_MS = 30_000L;

    /**
     * Set true by SERVER_STOPPING and back to false by SERVER_STARTED, so unloads during shutdown
     * are not reported as despawns. Volatile because it is written and read from different event
     * callbacks.
     */
    private static volatile boolean serverStopping = false;
    /**
     * Counts server ticks for the periodic presence refresh. It is never reset, so after a server
     * restart the first refresh can come sooner than one full interval.
     */
    private static volatile long presenceTickCounter = 0L;

    @Override
    public void onInitialize() {
        // Config is loaded first because the patch step, the dispatcher and every handler read
        // PokeNovaNotifConfig.get().
        PokeNovaNotifConfig.load();
        OptionalAlphaSupport.applyNativeAnnouncementPatchIfNeeded();
        // The dispatcher is created before the handlers are registered, so it exists by the time
        // any of them fires.
        DISCORD = new DiscordDispatcher();

        registerVanillaEvents();
        DiscordCommands.register();
        CobblemonEventBridge.register();
    }

    private void registerVanillaEvents() {
        // On each join the dispatcher is attached to the current server again, so it holds a
        // server reference even if SERVER_STARTED ran before DISCORD existed.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (DISCORD != null) {
                DISCORD.attachServer(server);
            }
            if (PokeNovaNotifConfig.get().getBoolean("notifications.player_join.enabled", true)) {
                NotificationService.emit(server, NotificationContext.builder(NotificationKind.PLAYER_JOIN)
                        .player(handler.method_32311())
                        .build());
            }

            // Presence is refreshed twice: once now and once after the configured delay through
            // schedulePresenceUpdate.
            updatePresence(server);
            schedulePresenceUpdate(server);
        });

        // Mirrors the join handler, minus the attachServer call.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (PokeNovaNotifConfig.get().getBoolean("notifications.player_quit.enabled", true)) {
                NotificationService.emit(server, NotificationContext.builder(NotificationKind.PLAYER_QUIT)
                        .player(handler.method_32311())
                        .build());
            }

            updatePresence(server);
            schedulePresenceUpdate(server);
        });

        // AFTER_DEATH fires for every living entity; only the class_3222 instances, bound here as
        // player, are reported.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            if (!(entity instanceof class_3222 player)) return;
            if (!PokeNovaNotifConfig.get().getBoolean("notifications.player_death.enabled", true)) return;

            // The message is the English phrase from extractDeathCause, which always returns a
            // string and never throws.
            NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.PLAYER_DEATH)
                    .player(player)
                    .message(extractDeathCause(player, damageSource));

            // When the killer is a PokemonEntity, its Pokémon details are added as well, alongside
            // the message that extractDeathCause returns for that case.
            if (damageSource != null && damageSource.method_5529() instanceof PokemonEntity pokemonEntity) {
                CobblemonDetails.apply(builder, pokemonEntity.getPokemon());
            }

            NotificationService.emit(player.method_5682(), builder.build());
        });

        // Clears serverStopping so despawn notices work again after a restart in the same process,
        // then attaches, refreshes presence at once and schedules a delayed refresh before the
        // optional start notice.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            serverStopping = false;
            OptionalAlphaSupport.applyNativeAnnouncementPatchIfNeeded();
            if (DISCORD != null) {
                DISCORD.attachServer(server);
                DISCORD.updatePresence(server);
            }
            schedulePresenceUpdate(server);
            if (PokeNovaNotifConfig.get().getBoolean("notifications.server_started.enabled", true)) {
                NotificationService.emit(server, NotificationContext.builder(NotificationKind.SERVER_STARTED).build());
            }
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Set before the stop notice is emitted, so entity unloads during shutdown are ignored
            // by handlePokemonUnload from this point on.
            serverStopping = true;
            if (PokeNovaNotifConfig.get().getBoolean("notifications.server_stopping.enabled", true)) {
                NotificationService.emit(server, NotificationContext.builder(NotificationKind.SERVER_STOPPING).build());
            }
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            if (DISCORD != null) {
                // Runs only after the server has fully stopped, so the SERVER_STOPPING notice
                // above is emitted before the dispatcher shuts down.
                DISCORD.shutdown();
            }
        });

        // Every entity load reaches this handler; non-Pokémon entities return at once.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(entity instanceof PokemonEntity pokemonEntity)) return;
            handlePokemonLoad(world.method_8503(), pokemonEntity);
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (!(entity instanceof PokemonEntity pokemonEntity)) return;
            handlePokemonUnload(world.method_8503(), pokemonEntity);
        });

        // Each chat message is forwarded with the text chosen by extractChatContent, which may be
        // empty when every source is blank or filtered.
        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) ->
                ChatBridgeService.forwardMinecraftToDiscord(sender, extractChatContent(message))
        );

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The interval is floored at 20 ticks, so a configured 5 still refreshes only every 20
            // ticks; with the default of 40 the presence refreshes every 2 seconds at 20 ticks per
            // second.
            long interval = Math.max(20L, PokeNovaNotifConfig.get().getLong("discord.bot_presence.refresh_interval_ticks", 40L));
            presenceTickCounter++;
            // With an interval of 40, the refresh fires on counter values 40, 80, 120 and so on.
            if (presenceTickCounter % interval == 0L) {
                updatePresence(server);
            }
        });
    }

    /**
     * Tries the text sources in a fixed order and returns the first one that is non-blank after
     * sanitizeChatCandidate. The comp_830 text comes first, then method_46291, then the string
     * from method_44862, and last the reflective search over the whole message. A null message
     * yields an empty string.
     */
    private static String extractChatContent(class_7471 message) {
        if (message == null) {
            return "";
        }

        String unsigned = sanitizeChatCandidate(message.comp_830() == null ? "" : message.comp_830().getString());
        if (!unsigned.isBlank()) {
            return unsigned;
        }

        String contentText = sanitizeChatCandidate(message.method_46291() == null ? "" : message.method_46291().getString());
        if (!contentText.isBlank()) {
            return contentText;
        }

        String signed = sanitizeChatCandidate(message.method_44862());
        if (!signed.isBlank()) {
            return signed;
        }

        return sanitizeChatCandidate(extractTextLike(message, 0));
    }

    // Reflectively digs through methods, record components and fields for readable text, up to a fixed depth.
    private static String extractTextLike(Object value, int depth) {
        // The depth check stops recursion once depth passes 6, so at most seven nested levels are
        // searched. It also stops cycles between objects that refer to each other through fields.
        if (value == null || depth > 6) {
            return "";
        }

        // Numbers are never used as chat text, so ids and counters found in fields are skipped.
        if (value instanceof Number) {
            return "";
        }

        if (value instanceof String text) {
            return sanitizeChatCandidate(text);
        }

        // A public getString() is tried first; its result is used only if it survives
        // sanitizeChatCandidate.
        try {
            java.lang.reflect.Method getString = value.getClass().getMethod("getString");
            Object inner = getString.invoke(value);
            if (inner instanceof String innerText) {
                String sanitized = sanitizeChatCandidate(innerText);
                if (!sanitized.isBlank()) {
                    return sanitized;
                }
            }
        } catch (Throwable ignored) {
        }

        String[] commonMethods = new String[]{
                "content", "getContent", "plain", "getPlain", "string", "getString",
                "message", "getMessage", "signedContent", "getSignedContent",
                "unsignedContent", "getUnsignedContent", "contentText", "getContentText",
                "raw", "getRaw", "body", "getBody"
        };

        // For each candidate name, the method declared on the exact class is tried first, made
        // accessible, then any public method, which may be inherited. Each result is searched
        // recursively one level deeper, and the first non-blank result wins.
        for (String methodName : commonMethods) {
            try {
                java.lang.reflect.Method method = value.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                Object inner = method.invoke(value);
                String extracted = extractTextLike(inner, depth + 1);
                if (!extracted.isBlank()) {
                    return extracted;
                }
            } catch (Throwable ignored) {
            }

            try {
                java.lang.reflect.Method method = value.getClass().getMethod(methodName);
                Object inner = method.invoke(value);
                String extracted = extractTextLike(inner, depth + 1);
                if (!extracted.isBlank()) {
                    return extracted;
                }
            } catch (Throwable ignored) {
            }
        }

        try {
            // Record components are read through their accessors. Any failure, including on
            // isRecord itself, is swallowed so the field scan below still runs.
            if (value.getClass().isRecord()) {
                for (var component : value.getClass().getRecordComponents()) {
                    try {
                        Object inner = component.getAccessor().invoke(value);
                        String extracted = extractTextLike(inner, depth + 1);
                        if (!extracted.isBlank()) {
                            return extracted;
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // getDeclaredFields covers only the runtime class itself, not its superclasses; each field
        // value is searched one level deeper.
        for (Field field : value.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Object inner = field.get(value);
                String extracted = extractTextLike(inner, depth + 1);
                if (!extracted.isBlank()) {
                    return extracted;
                }
            } catch (Throwable ignored) {
            }
        }

        // The last resort is toString, which the dump filter in sanitizeChatCandidate usually
        // rejects when it is a generated object description.
        return sanitizeChatCandidate(value.toString());
    }

    /**
     * Returns the trimmed text, or an empty string for null, blank or dump-like input, so callers
     * only need isBlank to test for success.
     */
    private static String sanitizeChatCandidate(String value) {
        if (value == null) {
            return "";
        }

        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return "";
        }

        if (looksLikeInternalMinecraftDump(trimmed)) {
            return "";
        }

        return trimmed;
    }

    /**
     * Rejects whole integers such as -42, canonical UUIDs, strings starting with class_, and
     * strings holding sender=, sessionId=, signature= or link=class_. A chat line made only of
     * digits, such as 42, is therefore turned into an empty string too.
     */
    private static boolean looksLikeInternalMinecraftDump(String value) {
        if (value == null || value.isBlank()) {
            return false;
        }

        String trimmed = value.trim();
        return trimmed.matches("-?\\d+")
                || trimmed.matches("(?i)[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")
                || trimmed.startsWith("class_")
                || trimmed.contains("sender=")
                || trimmed.contains("sessionId=")
                || trimmed.contains("signature=")
                || trimmed.contains("link=class_");
    }

    /**
     * Builds a short English death phrase by trying sources in order. A Pokémon attacker comes
     * first, then any other named attacker that is not the player, then the class_8111 checks,
     * then a reflective death message, then the damage source key. Any result equal to died, in
     * any case, is skipped so a more specific later source can win. A Throwable anywhere in that
     * chain falls through to the player's own death message, and died is the final default.
     */
    private static String extractDeathCause(class_3222 player, class_1282 damageSource) {
        if (player == null) {
            return "";
        }

        try {
            if (damageSource != null) {
                class_1297 attacker = damageSource.method_5529();

                if (attacker instanceof PokemonEntity pokemonEntity) {
                    // The species name is preferred and the entity's own name is the fallback. The
                    // name only decides whether this branch is taken; the returned phrase keeps
                    // the literal %pokemon% token and does not include the name.
                    String pokemonName = pokemonEntity.getPokemon() != null
                            && pokemonEntity.getPokemon().getSpecies() != null
                            && pokemonEntity.getPokemon().getSpecies().getName() != null
                            ? pokemonEntity.getPokemon().getSpecies().getName()
                            : pokemonEntity.method_5477().getString();

                    if (pokemonName != null && !pokemonName.isBlank()) {
                        return "was slain by %pokemon%";
                    }
                }

                // The attacker != player test stops a player who hurt themselves from being
                // reported as slain by their own name.
                if (attacker != null && attacker != player) {
                    String attackerName = attacker.method_5477() == null ? "" : attacker.method_5477().getString();
                    if (attackerName != null && !attackerName.isBlank()) {
                        return "was slain by " + attackerName.trim();
                    }
                }

                String byKnownType = englishDeathCauseFromKnownDamageType(damageSource);
                if (byKnownType != null && !byKnownType.isBlank() && !byKnownType.equalsIgnoreCase("died")) {
                    return byKnownType;
                }

                String fromSourceMessage = extractDeathMessageFromDamageSource(player, damageSource);
                if (fromSourceMessage != null && !fromSourceMessage.isBlank() && !fromSourceMessage.equalsIgnoreCase("died")) {
                    return fromSourceMessage;
                }

                String bySource = englishDeathCauseFromDamageSource(damageSource);
                if (bySource != null && !bySource.isBlank() && !bySource.equalsIgnoreCase("died")) {
                    return bySource;
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached both after the chain above and after any Throwable from it; a blank result here
        // gives died.
        String fromMessage = extractDeathMessage(player);
        if (fromMessage != null && !fromMessage.isBlank()) {
            return fromMessage;
        }

        return "died";
    }

    /**
     * Reads the text from player.method_6066().method_5548() and trims it. A null text or any
     * Throwable gives an empty string.
     */
    private static String extractDeathMessage(class_3222 player) {
        if (player == null) {
            return "";
        }

        try {
            class_2561 deathText = player.method_6066().method_5548();
            if (deathText == null) {
                return "";
            }

            String value = deathText.getString();
            return value == null ? "" : value.trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Finds a one-argument getDeathMessage whose parameter type accepts the player's runtime
     * class. Public methods, including inherited ones, are searched first, and declared methods of
     * the exact class second, made accessible. The first call that returns a class_2561 is used.
     */
    private static String extractDeathMessageFromDamageSource(class_3222 player, class_1282 damageSource) {
        if (player == null || damageSource == null) {
            return "";
        }

        class_2561 deathText = null;

        try {
            for (java.lang.reflect.Method method : damageSource.getClass().getMethods()) {
                if (!method.getName().equals("getDeathMessage") || method.getParameterCount() != 1) {
                    continue;
                }

                Class<?> paramType = method.getParameterTypes()[0];
                if (paramType.isAssignableFrom(player.getClass())) {
                    Object value = method.invoke(damageSource, player);
                    if (value instanceof class_2561 text) {
                        deathText = text;
                        break;
                    }
                }
            }

            if (deathText == null) {
                for (java.lang.reflect.Method method : damageSource.getClass().getDeclaredMethods()) {
                    if (!method.getName().equals("getDeathMessage") || method.getParameterCount() != 1) {
                        continue;
                    }

                    Class<?> paramType = method.getParameterTypes()[0];
                    if (paramType.isAssignableFrom(player.getClass())) {
                        method.setAccessible(true);
                        Object value = method.invoke(damageSource, player);
                        if (value instanceof class_2561 text) {
                            deathText = text;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        if (deathText == null) {
            return "";
        }

        // A translation key mapped to an English phrase is preferred over the rendered string. The
        // mapped phrase can be died, which extractDeathCause then skips.
        String fromKey = englishDeathCauseFromText(deathText, damageSource);
        if (fromKey != null && !fromKey.isBlank()) {
            return fromKey;
        }

        try {
            String value = deathText.getString();
            return value == null ? "" : value.trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Maps the text's translation key to a phrase. Without a key, or with a key not in the table,
     * it falls back to englishDeathCauseFromDamageSource, which may return an empty string.
     */
    private static String englishDeathCauseFromText(class_2561 deathText, class_1282 damageSource) {
        String key = extractTranslatableKey(deathText);
        if (key == null || key.isBlank()) {
            return englishDeathCauseFromDamageSource(damageSource);
        }

        // Only the death.attack. prefix is removed here. So death.attack.drown becomes drown and
        // yields drowned, while a longer key such as death.attack.fall.player becomes fall.player,
        // matches no case and goes to the fallback.
        String normalized = key.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("death.attack.")) {
            normalized = normalized.substring("death.attack.".length());
        }

        return switch (normalized) {
            case "fall", "stalagmite", "falling_stalactite" -> "hit the ground too hard";
            case "fall_from_high_place" -> "fell from a high place";
            case "drown" -> "drowned";
            case "lava" -> "tried to swim in lava";
            case "in_fire", "on_fire", "hot_floor", "unattributed_fireball", "fireball" -> "burned to death";
            case "freeze" -> "froze to death";
            case "starve" -> "starved to death";
            case "in_wall", "cramming" -> "suffocated in a wall";
            case "out_of_world" -> "fell out of the world";
            case "generic_kill", "generic" -> "died";
            case "explosion", "player_explosion", "bad_respawn_point" -> "blew up";
            case "magic", "indirect_magic", "wither" -> "was killed by magic";
            case "lightning_bolt" -> "was struck by lightning";
            case "cactus", "sweet_berry_bush", "sting" -> "was pricked to death";
            case "trident", "arrow", "mob_projectile" -> "was shot by a projectile";
            case "fly_into_wall" -> "experienced kinetic energy";
            default -> englishDeathCauseFromDamageSource(damageSource);
        };
    }

    /**
     * Calls getContent on the text, then getKey or key on the result, public before declared, and
     * returns the first non-blank string. Any failure or a null content gives an empty string.
     */
    private static String extractTranslatableKey(class_2561 text) {
        if (text == null) {
            return "";
        }

        try {
            java.lang.reflect.Method getContent = text.getClass().getMethod("getContent");
            Object content = getContent.invoke(text);
            if (content == null) {
                return "";
            }

            for (String methodName : new String[]{"getKey", "key"}) {
                try {
                    java.lang.reflect.Method method = content.getClass().getMethod(methodName);
                    Object value = method.invoke(content);
                    if (value instanceof String str && !str.isBlank()) {
                        return str;
                    }
                } catch (Throwable ignored) {
                }

                try {
                    java.lang.reflect.Method method = content.getClass().getDeclaredMethod(methodName);
                    method.setAccessible(true);
                    Object value = method.invoke(content);
                    if (value instanceof String str && !str.isBlank()) {
                        return str;
                    }
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Same mapping idea as englishDeathCauseFromText, but the key comes from the damage source
     * itself and an unknown key gives an empty string. This table has no fall_from_high_place
     * case, and lava gives burned to death here instead of tried to swim in lava.
     */
    private static String englishDeathCauseFromDamageSource(class_1282 damageSource) {
        String key = extractDamageSourceKey(damageSource);
        if (key == null || key.isBlank()) {
            return "";
        }

        String normalized = key.trim().toLowerCase(Locale.ROOT);
        // The minecraft: prefix is removed before death.attack., so minecraft:lightning_bolt
        // becomes lightning_bolt and yields was struck by lightning.
        if (normalized.startsWith("minecraft:")) {
            normalized = normalized.substring("minecraft:".length());
        }
        if (normalized.startsWith("death.attack.")) {
            normalized = normalized.substring("death.attack.".length());
        }

        return switch (normalized) {
            case "fall", "stalagmite", "falling_stalactite" -> "hit the ground too hard";
            case "drown" -> "drowned";
            case "lava", "in_fire", "on_fire", "hot_floor", "unattributed_fireball", "fireball" -> "burned to death";
            case "freeze" -> "froze to death";
            case "starve" -> "starved to death";
            case "in_wall", "cramming" -> "suffocated in a wall";
            case "out_of_world" -> "fell out of the world";
            case "generic_kill", "generic" -> "died";
            case "explosion", "player_explosion", "bad_respawn_point" -> "blew up";
            case "magic", "indirect_magic", "wither" -> "was killed by magic";
            case "lightning_bolt" -> "was struck by lightning";
            case "cactus", "sweet_berry_bush", "sting" -> "was pricked to death";
            case "trident", "arrow", "mob_projectile" -> "was shot by a projectile";
            case "fly_into_wall" -> "experienced kinetic energy";
            default -> "";
        };
    }

    /**
     * Tests the source against class_8111 constants with method_49708 in a fixed order, and the
     * first matching group decides the phrase. No match or any Throwable gives an empty string.
     */
    private static String englishDeathCauseFromKnownDamageType(class_1282 damageSource) {
        if (damageSource == null) {
            return "";
        }

        try {
            if (damageSource.method_49708(class_8111.field_42345)
                    || damageSource.method_49708(class_8111.field_42355)
                    || damageSource.method_49708(class_8111.field_42358)) {
                return "hit the ground too hard";
            }
            if (damageSource.method_49708(class_8111.field_42342)) {
                return "drowned";
            }
            if (damageSource.method_49708(class_8111.field_42338)) {
                return "tried to swim in lava";
            }
            if (damageSource.method_49708(class_8111.field_42335)
                    || damageSource.method_49708(class_8111.field_42337)
                    || damageSource.method_49708(class_8111.field_42339)) {
                return "burned to death";
            }
            if (damageSource.method_49708(class_8111.field_42344)
                    || damageSource.method_49708(class_8111.field_42353)
                    || damageSource.method_49708(class_8111.field_42359)) {
                return "was pricked to death";
            }
            if (damageSource.method_49708(class_8111.field_42343)) {
                return "starved to death";
            }
            if (damageSource.method_49708(class_8111.field_42354)) {
                return "froze to death";
            }
            if (damageSource.method_49708(class_8111.field_42340)
                    || damageSource.method_49708(class_8111.field_42341)) {
                return "suffocated in a wall";
            }
            if (damageSource.method_49708(class_8111.field_42347)) {
                return "fell out of the world";
            }
            if (damageSource.method_49708(class_8111.field_42336)) {
                return "was struck by lightning";
            }
            if (damageSource.method_49708(class_8111.field_42331)
                    || damageSource.method_49708(class_8111.field_42332)
                    || damageSource.method_49708(class_8111.field_42334)) {
                return "blew up";
            }
            if (damageSource.method_49708(class_8111.field_42349)
                    || damageSource.method_49708(class_8111.field_42329)
                    || damageSource.method_49708(class_8111.field_42350)) {
                return "was killed by magic";
            }
            if (damageSource.method_49708(class_8111.field_42346)) {
                return "experienced kinetic energy";
            }
        } catch (Throwable ignored) {
        }

        return "";
    }

    /**
     * Looks for a non-blank string from getName, name, msgId or getMsgId, public before declared.
     * Failing that, it takes the object from getType or type and reads a name from it with
     * extractNamedKey.
     */
    private static String extractDamageSourceKey(class_1282 damageSource) {
        if (damageSource == null) {
            return "";
        }

        for (String methodName : new String[]{"getName", "name", "msgId", "getMsgId"}) {
            try {
                java.lang.reflect.Method method = damageSource.getClass().getMethod(methodName);
                Object value = method.invoke(damageSource);
                if (value instanceof String str && !str.isBlank()) {
                    return str;
                }
            } catch (Throwable ignored) {
            }

            try {
                java.lang.reflect.Method method = damageSource.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                Object value = method.invoke(damageSource);
                if (value instanceof String str && !str.isBlank()) {
                    return str;
                }
            } catch (Throwable ignored) {
            }
        }

        for (String methodName : new String[]{"getType", "type"}) {
            try {
                java.lang.reflect.Method method = damageSource.getClass().getMethod(methodName);
                Object type = method.invoke(damageSource);
                String nested = extractNamedKey(type);
                if (!nested.isBlank()) {
                    return nested;
                }
            } catch (Throwable ignored) {
            }

            try {
                java.lang.reflect.Method method = damageSource.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                Object type = method.invoke(damageSource);
                String nested = extractNamedKey(type);
                if (!nested.isBlank()) {
                    return nested;
                }
            } catch (Throwable ignored) {
            }
        }

        return "";
    }

    /**
     * Tries each name with the public method first and then the declared one. toString comes last,
     * and Object.toString is public on every class, so any non-null value usually yields its
     * string form unless that is null or blank.
     */
    private static String extractNamedKey(Object value) {
        if (value == null) {
            return "";
        }

        for (String methodName : new String[]{"msgId", "getMsgId", "getName", "name", "asString", "toString"}) {
            try {
                java.lang.reflect.Method method = value.getClass().getMethod(methodName);
                Object out = method.invoke(value);
                if (out instanceof String str && !str.isBlank()) {
                    return str;
                }
            } catch (Throwable ignored) {
            }

            try {
                java.lang.reflect.Method method = value.getClass().getDeclaredMethod(methodName);
                method.setAccessible(true);
                Object out = method.invoke(value);
                if (out instanceof String str && !str.isBlank()) {
                    return str;
                }
            } catch (Throwable ignored) {
            }
        }

        return "";
    }

    /**
     * Each call starts a new daemon thread that sleeps and then hands the refresh back to the
     * server thread with server.execute. The delay is floored at one tick and counted as 50 ms per
     * tick, so the default 10 ticks waits 500 ms and a configured 0 waits 50 ms. Being daemon
     * threads, they do not keep the JVM alive at shutdown.
     */
    private void schedulePresenceUpdate(MinecraftServer server) {
        if (server == null) {
            return;
        }

        long delayTicks = PokeNovaNotifConfig.get().getLong("discord.bot_presence.update_delay_ticks", 10L);
        long delayMs = Math.max(1L, delayTicks) * 50L;

        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
                // The interrupt flag is restored and the refresh is skipped.
                Thread.currentThread().interrupt();
                return;
            }

            server.execute(() -> updatePresence(server));
        }, "pokenova-presence-refresh");

        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Emits a spawn notice only for a Pokémon that passes every filter in turn. The spawn notice
     * must be enabled, the Pokémon wild unless wild_only is off, field_6012 no greater than
     * max_entity_age_ticks, and the UUID not loaded within the last 15 seconds.
     */
    private void handlePokemonLoad(MinecraftServer server, PokemonEntity entity) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("notifications.spawn.enabled", true)) {
            return;
        }

        Pokemon pokemon = entity.getPokemon();

        if (config.getBoolean("notifications.spawn.wild_only", true) && !pokemon.isWild()) {
            DebugLogger.filter("Ignored non-wild spawn for " + pokemon.getDisplayName(false).getString());
            return;
        }

        int maxAge = config.getInt("notifications.spawn.max_entity_age_ticks", 5);
        // With the default limit of 5, field_6012 values up to 5 pass and 6 or more are skipped.
        if (entity.field_6012 > maxAge) {
            DebugLogger.filter("Ignored spawn due to age=" + entity.field_6012 + " for " + pokemon.getDisplayName(false).getString());
            return;
        }

        long now = System.currentTimeMillis();
        // Expired entries are purged first, so any previous value that is still present is younger
        // than the TTL.
        RECENT_POKEMON_LOADS.values().removeIf(loadedAt -> now - loadedAt >= RECENT_LOAD_TTL_MS);
        // put runs even for a duplicate, refreshing its timestamp. Loads at 0, 10 and 20 seconds
        // are all suppressed after the first, because each one is under 15 seconds after the one
        // before it.
        Long previous = RECENT_POKEMON_LOADS.put(entity.method_5667(), now);
        if (previous != null && now - previous < RECENT_LOAD_TTL_MS) {
            DebugLogger.filter("Ignored duplicate spawn for uuid=" + entity.method_5667());
            return;
        }

        NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.SPAWNED)
                .world((class_3218) entity.method_37908())
                .position(entity.method_19538());

        CobblemonDetails.apply(builder, pokemon);
        SpawnBucketTracker.applyKnownSpawnMeta(builder, entity);

        NotificationService.emit(server, builder.build());
    }

    /**
     * Despawn notices are off by default. They also skip server shutdown, the unload case
     * described below, non-wild Pokémon regardless of config, and Pokémon marked consumed less
     * than 30 seconds ago.
     */
    private void handlePokemonUnload(MinecraftServer server, PokemonEntity entity) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("notifications.despawn.enabled", false)) {
            return;
        }
        if (serverStopping) {
            return;
        }
        // A Pokémon whose chunk unloads is saved with it and comes back when the chunk loads again.
        if (entity.method_35049() == class_1297.class_5529.field_27000) {
            return;
        }

        Pokemon pokemon = entity.getPokemon();
        if (!pokemon.isWild()) {
            return;
        }

        Long consumedAt = CONSUMED_POKEMON.get(entity.method_5667());
        // An entry 30 seconds old or more no longer blocks the notice, even though it may stay in
        // the map until the next markPokemonConsumed purge.
        if (consumedAt != null && System.currentTimeMillis() - consumedAt < CONSUMED_TTL_MS) {
            return;
        }

        NotificationContext.Builder builder = NotificationContext.builder(NotificationKind.DESPAWNED)
                .world((class_3218) entity.method_37908())
                .position(entity.method_19538());

        CobblemonDetails.apply(builder, pokemon);
        SpawnBucketTracker.applyKnownSpawnMeta(builder, entity);

        NotificationService.emit(server, builder.build());
    }

    /**
     * Records the UUID so a despawn within CONSUMED_TTL_MS is not reported, and drops its spawn
     * metadata from SpawnBucketTracker. A null UUID is ignored.
     */
    public static void markPokemonConsumed(UUID pokemonUuid) {
        if (pokemonUuid == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Old entries are purged before the put, which keeps the map from growing with UUIDs that
        // no longer suppress anything.
        CONSUMED_POKEMON.values().removeIf(consumedAt -> now - consumedAt >= CONSUMED_TTL_MS);
        CONSUMED_POKEMON.put(pokemonUuid, now);
        SpawnBucketTracker.forget(pokemonUuid);
    }

    /**
     * Public so code outside this class can refresh presence; it does nothing until DISCORD is
     * set.
     */
    public static void updatePresence(MinecraftServer server) {
        if (DISCORD != null) {
            DISCORD.updatePresence(server);
        }
    }
}
