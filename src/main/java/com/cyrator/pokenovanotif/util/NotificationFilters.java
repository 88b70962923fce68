/*
 * Decides whether a notification context may be broadcast, reading PokeNovaNotifConfig afresh on
 * each call. shouldAnnounce applies the per-kind enable switch first. Non-Pokémon kinds pass once
 * enabled, while Pokémon kinds then run the tag, level, dimension, biome and distance checks in
 * that order. The first failing check stops evaluation and is reported through DebugLogger.filter,
 * so later checks, including the distance check's player scan, are skipped.
 */
package com.cyrator.pokenovanotif.util;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.model.NotificationKind;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class NotificationFilters {
   private NotificationFilters() {
   }

   public static boolean shouldAnnounce(MinecraftServer server, NotificationContext ctx) {
      PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
      if (!isEventEnabled(config, ctx.kind())) {
         DebugLogger.filter("Disabled event: " + ctx.kind());
         return false;
      } else if (ctx.isPokemonEvent()) {
         if (!passesTagFilter(config, ctx)) {
            DebugLogger.filter("Tag filter rejected " + ctx.pokemonName() + " for " + ctx.kind());
            return false;
         } else if (!passesLevelFilter(config, ctx)) {
            DebugLogger.filter("Level filter rejected " + ctx.pokemonName() + " level=" + ctx.pokemonLevel());
            return false;
         } else if (!passesDimensionFilter(config, ctx)) {
            DebugLogger.filter("Dimension filter rejected dimension=" + ctx.dimensionId());
            return false;
         } else if (!passesBiomeFilter(config, ctx)) {
            DebugLogger.filter("Biome filter rejected biome=" + ctx.biomeId());
            return false;
         } else if (!passesDistanceFilter(config, server, ctx)) {
            DebugLogger.filter("Distance filter rejected coords=" + ctx.coords());
            return false;
         } else {
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * The switch lists every kind, so a new NotificationKind constant needs a case here. DESPAWNED
    * and FAINTED are off unless configured, and ANNOUNCE and TEST cannot be disabled.
    */
   private static boolean isEventEnabled(PokeNovaNotifConfig config, NotificationKind kind) {
      return switch (kind) {
         case PLAYER_JOIN -> config.getBoolean("notifications.player_join.enabled", true);
         case PLAYER_QUIT -> config.getBoolean("notifications.player_quit.enabled", true);
         case PLAYER_DEATH -> config.getBoolean("notifications.player_death.enabled", true);
         case SERVER_STARTED -> config.getBoolean("notifications.server_started.enabled", true);
         case SERVER_STOPPING -> config.getBoolean("notifications.server_stopping.enabled", true);
         case SPAWNED -> config.getBoolean("notifications.spawn.enabled", true);
         case DESPAWNED -> config.getBoolean("notifications.despawn.enabled", false);
         case CAPTURED -> config.getBoolean("notifications.capture.enabled", true);
         case HATCHED -> config.getBoolean("notifications.hatch.enabled", true);
         case RESURRECTED -> config.getBoolean("notifications.resurrect.enabled", true);
         case FAINTED -> config.getBoolean("notifications.battle_faint.enabled", false);
         case ANNOUNCE, TEST -> true;
      };
   }

   /**
    * Capture and spawn get extra gates first; then every Pokémon kind faces the final label check,
    * where unlabelled Pokémon pass and labelled ones need at least one allowed label.
    */
   private static boolean passesTagFilter(PokeNovaNotifConfig config, NotificationContext ctx) {
      if (ctx.kind() == NotificationKind.CAPTURED) {
         // Capture gates test raw labels, so tag switches do not affect them. With normal=false or
         // special_only=true an unlabelled capture is dropped, and shiny_only demands the shiny
         // flag.
         if (!config.getBoolean("notifications.capture.normal", true) && !ctx.hasAnyLabels()) {
            return false;
         }

         if (config.getBoolean("notifications.capture.special_only", false) && !ctx.hasAnyLabels()) {
            return false;
         }

         if (config.getBoolean("notifications.capture.shiny_only", false) && !ctx.shiny()) {
            return false;
         }
      }

      if (ctx.kind() == NotificationKind.SPAWNED) {
         if (config.getBoolean("notifications.spawn.shiny_only", false) && !ctx.shiny()) {
            return false;
         }

         // special_only defaults to true here, so by default an unlabelled spawn is rejected.
         if (config.getBoolean("notifications.spawn.special_only", true) && !ctx.hasAnyAllowedLabels(config)) {
            return false;
         }
      }

      // e.g. a shiny capture with notifications.tags.shiny false and no other label clears the
      // capture gates yet is rejected here.
      if (!ctx.hasAnyLabels()) {
         return true;
      } else {
         return ctx.hasAnyAllowedLabels(config);
      }
   }

   private static boolean passesLevelFilter(PokeNovaNotifConfig config, NotificationContext ctx) {
      if (!config.getBoolean("filters.min_level.enabled", false)) {
         return true;
      } else {
         // With the filter on and value 5, level 4 is rejected and level 5 passes.
         return ctx.pokemonLevel() >= config.getInt("filters.min_level.value", 1);
      }
   }

   private static boolean passesDimensionFilter(PokeNovaNotifConfig config, NotificationContext ctx) {
      // Skipped when the context has no dimension id. A non-empty whitelist must contain the
      // lowercased id, and the blacklist applies afterwards, so an id in both lists is rejected.
      if (config.getBoolean("filters.dimension.enabled", false) && ctx.hasDimension()) {
         Set<String> whitelist = csv(config.getString("filters.dimension.whitelist", ""));
         Set<String> blacklist = csv(config.getString("filters.dimension.blacklist", ""));
         String value = ctx.dimensionId().toLowerCase(Locale.ROOT);
         if (!whitelist.isEmpty() && !whitelist.contains(value)) {
            return false;
         } else {
            return !blacklist.contains(value);
         }
      } else {
         return true;
      }
   }

   private static boolean passesBiomeFilter(PokeNovaNotifConfig config, NotificationContext ctx) {
      // Uses the same whitelist-then-blacklist rule on the lowercased biome id, and is skipped
      // when no biome was resolved.
      if (config.getBoolean("filters.biome.enabled", false) && ctx.hasBiome()) {
         Set<String> whitelist = csv(config.getString("filters.biome.whitelist", ""));
         Set<String> blacklist = csv(config.getString("filters.biome.blacklist", ""));
         String value = ctx.biomeId().toLowerCase(Locale.ROOT);
         if (!whitelist.isEmpty() && !whitelist.contains(value)) {
            return false;
         } else {
            return !blacklist.contains(value);
         }
      } else {
         return true;
      }
   }

   private static boolean passesDistanceFilter(PokeNovaNotifConfig config, MinecraftServer server, NotificationContext ctx) {
      if (!config.getBoolean("filters.distance_from_players.enabled", false)) {
         return true;
      } else if (server != null && ctx.world() != null && ctx.blockPos() != null) {
         int max = config.getInt("filters.distance_from_players.max_blocks", 128);
         // Squaring in double keeps large limits from overflowing int; the default 128 gives
         // 16384.
         double maxSq = (double)max * max;

         for(class_3222 player : server.method_3760().method_14571()) {
            // Only players in the very same world instance count. The first one within range
            // accepts, and if none qualifies the context is rejected.
            if (player.method_51469() == ctx.world() && player.method_24515().method_10262(ctx.blockPos()) <= maxSq) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Splits on commas, trims, lowercases and drops blanks, e.g. " A , ,b" becomes {"a", "b"}; null
    * or blank input gives an empty set, which callers read as no whitelist.
    */
   private static Set<String> csv(String raw) {
      if (raw != null && !raw.isBlank()) {
         return Arrays.stream(raw.split(",")).map(v -> v.trim().toLowerCase(Locale.ROOT)).filter(v -> !v.isBlank()).collect(Collectors.toCollection(HashSet::new));
      } else {
         return Set.of();
      }
   }
}
