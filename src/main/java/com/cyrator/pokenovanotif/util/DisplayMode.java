/*
 * Says where an optional detail such as coordinates, biome or dimension is shown: in game, in
 * Discord, both or nowhere.
 */
package com.cyrator.pokenovanotif.util;

public enum DisplayMode {
   NEVER,
   INGAME_ONLY,
   DISCORD_ONLY,
   EVERYWHERE;

   public static DisplayMode fromConfig(String raw, DisplayMode fallback) {
      if (raw != null && !raw.isBlank()) {
         // Input is trimmed and lowercased, so " Both " gives EVERYWHERE; unrecognized, null or
         // blank input returns the fallback.
         return switch (raw.trim().toLowerCase()) {
            case "everywhere", "both", "all", "true" -> EVERYWHERE;
            case "ingame_only", "ingame", "game" -> INGAME_ONLY;
            case "discord_only", "discord" -> DISCORD_ONLY;
            case "never", "off", "false" -> NEVER;
            default -> fallback;
         };
      } else {
         return fallback;
      }
   }

   public boolean showInGame() {
      return this == INGAME_ONLY || this == EVERYWHERE;
   }

   public boolean showInDiscord() {
      return this == DISCORD_ONLY || this == EVERYWHERE;
   }
}
